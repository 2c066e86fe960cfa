package com.cyvitra.spacesaviour;

import static com.cyvitra.spacesaviour.TestGame.fling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cyvitra.spacesaviour.api.API;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.buttons.TutorialButton;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.BombBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.MissileBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.AbstractLevelTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.TurnsLevelTutorial;
import com.cyvitra.spacesaviour.ui.groups.window.LevelPreviewGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelSuccessGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15: matching, level-kind and booster tutorials; job 18: no level statistics sent. */
public class TutorialsTest {

    /** Level 13's metal tutorial guides one swap: (2,7) with (3,7). */
    private static final int METAL = 13;
    /** The first level of a kind with a tutorial of its own on first start (a timed level). */
    private static final int KIND = 6;
    /**
     * The save tracks level-kind tutorials by type rather than by level number, so the test asks
     * showLevelTutorial with this type after it taps level KIND's tutorial away.
     */
    private static final LevelInterface.Type KIND_TYPE = LevelInterface.Type.timed;

    /**
     * The game is started once for the whole class; each test resets the save itself before it
     * opens any screen.
     */
    @BeforeClass
    public static void startGame() {
        TestGame.start();
    }

    @Test
    public void matchingTutorialRefusesOtherSwapsAndIsDoneOnceItsSwapIsMade() {
        TestGame.resetSave();
        LevelInterface level = TestGame.level(METAL);
        SS.switchScreen(new LevelScreen(level));
        Group tutorial = level.getTutorialGroup();
        Grid grid = level.getGrid();
        // Flings are only meaningful once the tutorial is attached and the grid is idle and
        // touchable; 10 is the timeout passed to TestGame.until.
        TestGame.until(() -> tutorial.hasParent() && !grid.isBusy() && grid.isTouchable(), 10);

        // Swaps it does not guide start nothing, not even the swap-and-back of a swap without a match.
        fling(grid, 0, 0, 1, 0);
        // A refused swap leaves the grid idle straight after the fling, because no swap animation
        // was started.
        assertFalse(grid.isBusy());
        // The guided asteroid, the wrong way.
        fling(grid, 2, 7, 0, -1);
        assertFalse(grid.isBusy());
        // After both refused swaps, the tutorial is still pending in the save.
        assertTrue(SaveManager.showMatchingTutorial(METAL));

        fling(grid, 2, 7, 1, 0);
        // The guided direction is accepted: the grid is busy as soon as the fling returns.
        assertTrue(grid.isBusy());
        TestGame.until(() -> !grid.isBusy() && !tutorial.hasActions(), 10);
        assertEquals(1, grid.getTurnsTaken());
        // The tutorial is saved as seen once its swap settles, before the closing tap.
        assertFalse(SaveManager.showMatchingTutorial(METAL));
        // A tap takes the last step away.
        WorldsTest.tap(SS.WIDTH / 2, SS.HEIGHT / 2);
        // The 0.6 seconds let the tutorial's exit finish, so hasParent is checked afterwards.
        TestGame.run(0.6f);
        assertFalse(tutorial.hasParent());

        // Done: the level starts without it.
        LevelInterface again = TestGame.level(METAL);
        SS.switchScreen(new LevelScreen(again));
        assertNull(again.getTutorial());
    }

    @Test
    public void levelKindTutorialShowsOnItsFirstPreviewAndOnTheQuestionMark() {
        TestGame.resetSave();
        // Saving progress up to level 6 lets the map open its preview; the true flag brings up the
        // preview, as in the statistics test.
        SaveManager.saveLevelProgress(KIND);
        SS.switchScreen(new MapScreen(KIND, true));
        LevelPreviewGroup preview = TestGame.find(LevelPreviewGroup.class);
        TestGame.until(() -> TestGame.find(preview, AbstractLevelTutorial.class) != null, 10);
        AbstractLevelTutorial tutorial = TestGame.find(preview, AbstractLevelTutorial.class);
        // It takes taps once it has slid up.
        TestGame.until(() -> tutorial.getListeners().size > 0 && !tutorial.hasActions(), 10);
        WorldsTest.tap(SS.WIDTH / 2, SS.HEIGHT / 2);
        // The tap marks the kind as seen right away, while the tutorial is still leaving.
        assertFalse(SaveManager.showLevelTutorial(KIND_TYPE));
        TestGame.until(() -> !tutorial.hasParent(), 10);

        SS.switchScreen(new MapScreen(KIND, true));
        LevelPreviewGroup again = TestGame.find(LevelPreviewGroup.class);
        TextButton play = TestGame.find(again, TextButton.class);
        TestGame.until(() -> play.isTouchable(), 10);
        assertNull(TestGame.find(again, AbstractLevelTutorial.class));
        TestGame.run(0.6f);
        // The "?" is light grey.
        assertEquals(192 / 255f, TestGame.find(again, TutorialButton.class).getColor().r, 0.001f);
        WorldsTest.tap(TestGame.find(again, TutorialButton.class));
        assertNotNull(TestGame.find(again, AbstractLevelTutorial.class));

        // A turns level's first preview shows its tutorial too.
        SS.switchScreen(new MapScreen(2, true));
        TestGame.until(() -> TestGame.find(TurnsLevelTutorial.class) != null, 10);
    }

    @Test
    public void boosterTutorialsOpenFromTheShopAndUnlockTheMissileAfterLevelSix() {
        TestGame.resetSave();
        // Only the bomb is unlocked, so the shop should show exactly one tutorial button.
        SaveManager.unlockBooster(BoosterButton.Type.bomb);
        SS.switchScreen(new MapScreen(1, false));
        // The gear menu in place, as a closed shop leaves it.
        PurchaseGroup.animateInGearMenu();
        TestGame.run(0.6f);
        WorldsTest.tap(TestGame.find(PurchaseGroup.GEAR_MENU_GROUP, TextButton.class));
        PurchaseGroup shop = TestGame.find(PurchaseGroup.class);
        TestGame.run(0.6f);
        // Only the unlocked booster has a "?".
        assertEquals(1, TestGame.all(shop, TutorialButton.class).size);
        WorldsTest.tap(TestGame.find(shop, TutorialButton.class));
        assertNotNull(TestGame.find(BombBoosterTutorial.class));

        LevelInterface six = TestGame.level(6);
        SS.switchScreen(new LevelScreen(six));
        // Adding the success window for level 6 stands in for finishing that level; it brings up
        // the missile tutorial while the missile is still locked.
        TestGame.stage().addActor(new LevelSuccessGroup(six));
        TestGame.until(() -> TestGame.find(MissileBoosterTutorial.class) != null, 10);
        MissileBoosterTutorial tutorial = TestGame.find(MissileBoosterTutorial.class);
        assertTrue(SaveManager.boosterLocked(BoosterButton.Type.missile));
        TestGame.until(() -> tutorial.getListeners().size > 0 && !tutorial.hasActions(), 10);
        WorldsTest.tap(SS.WIDTH / 2, SS.HEIGHT / 2);
        assertFalse(SaveManager.boosterLocked(BoosterButton.Type.missile));
    }

    @Test
    public void levelStatisticsAreNotSent() {
        Net net = Gdx.net;
        int[] sent = {0};
        // Each HTTP request is counted and never sent, so any report the preview or the level's
        // end makes would raise sent[0].
        Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration()) {
            @Override
            public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
                sent[0]++;
            }
        };
        try {
            TestGame.resetSave();
            // The preview reports the level, the level's end its result.
            SS.switchScreen(new MapScreen(1, true));
            assertNotNull(TestGame.find(LevelPreviewGroup.class));
            // Both reporting paths run here, the preview and the level result, and neither may
            // send anything.
            API.levelEnded(1, 10, 1, 1200);
            assertEquals(0, sent[0]);
        } finally {
            Gdx.net = net;
        }
    }
}
