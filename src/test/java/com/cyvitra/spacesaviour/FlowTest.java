/*
 * Drives the headless game through its screens with simulated clicks, drags and frame steps, and
 * checks what the player sees and what the save records. It covers the menu's play routing and
 * social links, and the map's tiles, stars, hearts, gears, shop and banner. It also covers the
 * level preview, the in-level menu, winning and failing, and the save read back after a reload.
 * Most tests begin with TestGame.resetSave, build state through SaveManager, LivesManager and
 * PurchaseGroup, switch screens with SS.switchScreen and wait on conditions with until. Ads,
 * Gdx.net and the save's preferences are swapped for recorders, and each is restored in a finally
 * block.
 */
package com.cyvitra.spacesaviour;

import static com.cyvitra.spacesaviour.TestGame.all;
import static com.cyvitra.spacesaviour.TestGame.pass;
import static com.cyvitra.spacesaviour.TestGame.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.lib.AdmobResolver;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.screens.MenuScreen;
import com.cyvitra.spacesaviour.ui.actors.Star;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.groups.MapGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.LevelMenuGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.LivesGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.AbstractBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.MissileBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.window.LevelFailedGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelPreviewGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelSuccessGroup;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Menu, map, level preview, level menu, success, failure and the save, through the running game. */
public class FlowTest {

    /** A plain turns level with no tutorial and no booster unlock. */
    private static int LEVEL;

    @BeforeClass
    public static void startGame() {
        TestGame.start();
        // Finds the first level from 7 upward that is a turns level and is not 10, 13, 16, 17 or
        // 22. The loop body is empty because the condition and the increment do all the work. If
        // level 7 is a turns level, LEVEL stays 7.
        for (LEVEL = 7; load(LEVEL).getType() != LevelInterface.Type.turns
                || LEVEL == 10 || LEVEL == 13 || LEVEL == 16 || LEVEL == 17 || LEVEL == 22; LEVEL++) {
        }
    }

    @Test
    public void menuPlayOpensLevelOneWhileItsTutorialIsPendingElseTheMapAtProgress() {
        TestGame.resetSave();
        // The screen switched away from disposes its batch, and with it the batch's shader.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        SS.switchScreen(new MenuScreen());
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
        // On a fresh save the menu's play button goes straight into level 1, because that level's
        // matching tutorial is still pending.
        TestGame.click(TestGame.find(MenuButton.class));
        assertEquals(1, level().getNumber());
        playable();

        // With level 1's tutorial turned off and progress saved at 5, the same button opens the
        // map instead. The map's position is read from MapScreen's private levelNumber field.
        SaveManager.disableMatchingTutorial(1, false);
        SaveManager.saveLevelProgress(5);
        SS.switchScreen(new MenuScreen());
        TestGame.click(TestGame.find(MenuButton.class));
        assertTrue(screen() instanceof MapScreen);
        assertEquals(5, (int) (Integer) field(screen(), "levelNumber"));

        final List<String> opened = new ArrayList<>();
        Net net = Gdx.net;
        // Gdx.net is replaced by a headless Net that records each URI instead of opening it, so
        // the social icons can be clicked without leaving the test.
        Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration()) {
            @Override
            public boolean openURI(String uri) {
                opened.add(uri);
                return true;
            }
        };
        try {
            SS.switchScreen(new MenuScreen());
            List<String> icons = new ArrayList<>();
            Image icon = null;
            // Any image whose atlas region starts with "social/" counts as a social icon. Its name
            // after that 7-character prefix is kept, it is clicked once, and the last one found is
            // held for the drag check.
            for (Image image : all(TestGame.stage().getRoot(), Image.class)) {
                String name = name(image);
                if (name.startsWith("social/")) {
                    icons.add(name.substring(7));
                    TestGame.click(image);
                    icon = image;
                }
            }
            assertEquals(5, icons.size());
            assertEquals(5, opened.size());
            for (int i = 0; i < 5; i++) {
                // Icons and opened URIs are paired in click order, and each URI must contain its
                // icon's name. An icon on region "social/x" must open a URI containing "x".
                assertTrue(opened.get(i), opened.get(i).contains(icons.get(i)));
            }
            // A press dragged off an icon and let go there opens nothing.
            TestGame.touch(icon, InputEvent.Type.touchDown, icon.getX(Align.center), icon.getY(Align.center));
            // The drag and the release land 200 px left of the icon's left edge, outside it, so
            // the URI count stays at 5.
            TestGame.touch(icon, InputEvent.Type.touchDragged, icon.getX() - 200, icon.getY());
            TestGame.touch(icon, InputEvent.Type.touchUp, icon.getX() - 200, icon.getY());
            assertEquals(5, opened.size());
        } finally {
            Gdx.net = net;
        }
    }

    @Test
    public void mapShowsTilesToProgressStarsHeartsGearsShopAndBanner() {
        // Sets up a known state. Progress is 4. Level 1 holds its top target, level 2 its lowest
        // and level 3 its middle. One life is spent and 5 gears are added.
        TestGame.resetSave();
        SaveManager.saveLevelProgress(4);
        SaveManager.saveLevelScore(1, targets(1)[2]);
        SaveManager.saveLevelScore(2, targets(2)[0]);
        SaveManager.saveLevelScore(3, targets(3)[1]);
        LivesManager.decreaseLivesByOne();
        PurchaseGroup.addGears(5);
        // The Ads recorder replaces SS.ADMOB_RESOLVER so banner shows and hides can be counted.
        // The finally block puts the previous resolver back.
        Ads ads = new Ads();
        AdmobResolver resolver = SS.ADMOB_RESOLVER;
        SS.ADMOB_RESOLVER = ads;
        try {
            SS.switchScreen(new MapScreen(4, false));
            TestGame.run(0.1f);
            // A tenth of a second after the map opens, exactly one banner has been requested.
            assertEquals(1, ads.banners);

            Array<MapGroup> tiles = all(TestGame.stage().getRoot(), MapGroup.class);
            // The map holds 25 tiles, the same count per world that load uses to split levels
            // across world files.
            assertEquals(25, tiles.size);
            int[] stars = new int[6];
            int tappable = 0;
            MapGroup locked = null;
            for (MapGroup tile : tiles) {
                Label label = TestGame.find(tile, Label.class);
                // A tile without a number label counts as locked and must carry no listener. Each
                // numbered tile adds its listener count to tappable and has its star images
                // tallied under its number.
                if (label == null) {
                    assertEquals(0, tile.getListeners().size);
                    locked = tile;
                    continue;
                }
                tappable += tile.getListeners().size;
                int number = Integer.parseInt(label.getText().toString());
                for (Image image : all(tile, Image.class)) {
                    if (name(image).equals("ui/star")) stars[number]++;
                }
            }
            // With progress saved at 4, the listeners on numbered tiles total 4.
            assertEquals(4, tappable);
            // Stars are indexed by tile number, and index 0 is never used. Tile 1, at its top
            // score, shows 3 stars. Tile 2, at its lowest, shows 1. Tile 3, at its middle, shows
            // 2. Tiles 4 and 5 show none.
            assertEquals("stars of tiles 1 to 5", "[0, 3, 1, 2, 0, 0]", java.util.Arrays.toString(stars));
            // Clicking the last locked tile found must open no level preview.
            TestGame.click(locked);
            assertNull(TestGame.find(LevelPreviewGroup.class));

            int pink = 0;
            for (Image image : all(TestGame.stage().getRoot(), Image.class)) {
                if (name(image).equals("ui/heart") && sameRgb(Color.PINK, image.getColor())) pink++;
            }
            // Two pink hearts match the two lives left after one is spent.
            assertEquals(2, pink);

            // One of the gear group's labels must read the current gear count.
            assertTrue(texts(PurchaseGroup.GEAR_MENU_GROUP).contains("" + SaveManager.getGearsRemaining()));

            // The gear group's text button opens the shop. Half a second later its close button is
            // clicked, and the shop must leave the stage within 3 seconds.
            TestGame.click(TestGame.find(PurchaseGroup.GEAR_MENU_GROUP, TextButton.class));
            PurchaseGroup shop = TestGame.find(PurchaseGroup.class);
            assertNotNull(shop);
            TestGame.run(0.5f);
            TestGame.click(TestGame.find(shop, MenuButton.class));
            until(() -> shop.getStage() == null, 3);

            SS.switchScreen(new MenuScreen());
            // Leaving the map for the menu must hide the banner exactly once.
            assertEquals(1, ads.bannersHidden);
        } finally {
            SS.ADMOB_RESOLVER = resolver;
        }
    }

    @Test
    public void mapCentresTheChosenLevelAndItsTilesFollowADrag() {
        // The map is opened at level 10 with progress 10. After one frame step, the vertical
        // middle of tile 10 must lie within half a tile height of the screen's vertical centre.
        TestGame.resetSave();
        SaveManager.saveLevelProgress(10);
        SS.switchScreen(new MapScreen(10, false));
        TestGame.step(TestGame.FRAME);
        MapGroup tile = tile(10);
        float y = tile.localToStageCoordinates(new Vector2(0, tile.getHeight() / 2)).y;
        assertEquals(SS.HEIGHT / 2, y, tile.getHeight() / 2);

        // A finger 100 px down the screen, in two moves, takes the tiles 100 px down with it.
        ScrollPane pane = TestGame.find(ScrollPane.class);
        // The press goes from y 480 to y 380 in two 50 px steps. After one more frame the tile
        // must sit within 1 px of its old y minus 100.
        TestGame.touch(pane, InputEvent.Type.touchDown, 320, 480);
        TestGame.touch(pane, InputEvent.Type.touchDragged, 320, 430);
        TestGame.touch(pane, InputEvent.Type.touchDragged, 320, 380);
        TestGame.touch(pane, InputEvent.Type.touchUp, 320, 380);
        TestGame.step(TestGame.FRAME);
        assertEquals(y - 100, tile.localToStageCoordinates(new Vector2(0, tile.getHeight() / 2)).y, 1);
    }

    @Test
    public void previewShowsTargetAndStarsAndPlayTakesALifeOrOpensTheLivesWindow() {
        TestGame.resetSave();
        int[] targets = targets(LEVEL);
        SaveManager.saveLevelProgress(LEVEL);
        // Only the first target's score is held, so by the target rule the preview must show
        // targets[1] as the target.
        SaveManager.saveLevelScore(LEVEL, targets[0]);
        SS.switchScreen(new MapScreen(LEVEL, false));
        TestGame.step(TestGame.FRAME);
        TestGame.click(tile(LEVEL));
        LevelPreviewGroup preview = TestGame.find(LevelPreviewGroup.class);
        assertTrue(texts(preview).contains("Level " + LEVEL));
        assertTrue(texts(preview).contains("" + targets[1]));
        List<Color> starColors = new ArrayList<>();
        for (Image image : all(preview, Image.class)) {
            // Only star images that are direct children of the preview are collected.
            if (name(image).equals("ui/star") && image.getParent() == preview) starColors.add(image.getColor());
        }
        // high, low and medium, in the order the preview adds them
        assertTrue(sameRgb(Star.getColor(null), starColors.get(0)));
        assertTrue(sameRgb(Star.getColor(Star.Type.low), starColors.get(1)));
        assertTrue(sameRgb(Star.getColor(null), starColors.get(2)));

        // The click is sent only once the play button is touchable, with up to 3 seconds of
        // waiting.
        clickWhenTouchable(button(preview, "play"));
        // The second tap of a double tap starts nothing more.
        WorldsTest.tap(button(preview, "play"));
        until(() -> screen() instanceof LevelScreen, 3);
        pass(0.2f);
        assertEquals(LEVEL, level().getNumber());
        // Only one life is taken, so 2 remain after the level starts.
        assertEquals(2, SaveManager.getLivesRemaining());
        playable();

        // Spending two more lives leaves none. The map opened with true shows the preview without
        // a tile tap, and play must then open the lives window. After 1.5 seconds the map and its
        // preview must still be shown.
        LivesManager.decreaseLivesByOne();
        LivesManager.decreaseLivesByOne();
        SS.switchScreen(new MapScreen(LEVEL, true));
        TestGame.step(TestGame.FRAME);
        preview = TestGame.find(LevelPreviewGroup.class);
        clickWhenTouchable(button(preview, "play"));
        assertNotNull(TestGame.find(LivesGroup.class));
        pass(1.5f);
        assertTrue(screen() instanceof MapScreen);
        assertNotNull(preview.getStage());
    }

    @Test
    public void levelMenuAsksBeforeRetryOrQuitAndNoKeepsPlaying() {
        TestGame.resetSave();
        LevelInterface level = startLevel(LEVEL);
        TestGame.click(TestGame.find(MenuButton.class));
        LevelMenuGroup menu = TestGame.find(LevelMenuGroup.class);
        TextButton retry = button(menu, "retry");
        float retryX = retry.getX();
        // Retry opens a confirmation. Each step waits 0.6 s for the menu to move. Answering no
        // must put retry back at its old x within 0.01, keep the level screen and leave the grid
        // touchable.
        TestGame.click(retry);
        TestGame.run(0.6f);
        TestGame.click(button(menu, "no"));
        TestGame.run(0.6f);
        assertEquals(retryX, retry.getX(), 0.01f);
        assertTrue(screen() instanceof LevelScreen);
        assertTrue(level.getGrid().isTouchable());

        // Quit confirmed with yes goes to the map with no preview open.
        TestGame.click(button(menu, "quit"));
        TestGame.run(0.6f);
        TestGame.click(button(menu, "yes"));
        assertTrue(screen() instanceof MapScreen);
        TestGame.step(TestGame.FRAME);
        assertNull(TestGame.find(LevelPreviewGroup.class));

        startLevel(LEVEL);
        TestGame.click(TestGame.find(MenuButton.class));
        menu = TestGame.find(LevelMenuGroup.class);
        // Retry confirmed with yes also goes to the map, but with this level's preview open so it
        // can be played again.
        TestGame.click(button(menu, "retry"));
        TestGame.run(0.6f);
        TestGame.click(button(menu, "yes"));
        assertTrue(screen() instanceof MapScreen);
        TestGame.step(TestGame.FRAME);
        assertTrue(texts(TestGame.find(LevelPreviewGroup.class)).contains("Level " + LEVEL));
    }

    @Test
    public void wonLevelSavesProgressScoreStarsGearsAndTheLifeThenNextGoesOn() {
        TestGame.resetSave();
        SaveManager.saveLevelProgress(LEVEL);
        PurchaseGroup.addGears(0);
        int gears = SaveManager.getGearsRemaining();
        LevelInterface level = startLevel(LEVEL);
        // Starting the level takes one of the fresh save's lives, so 2 remain.
        assertEquals(2, SaveManager.getLivesRemaining());
        // Scoring the top target and using every turn ends the level as a win. The success window
        // must appear within 8 seconds.
        level.addScore(level.getTargets()[2]);
        level.getGrid().setTurnsTaken(level.getTurnsTime());
        until(() -> TestGame.find(LevelSuccessGroup.class) != null, 8);

        // The win moves progress to the next level and saves the score. It adds 3 world stars and
        // 3 gears, and gives back the life taken at the start, bringing lives to 3.
        assertEquals(LEVEL + 1, SaveManager.getLevelProgress());
        assertEquals(level.getTargets()[2], SaveManager.getLevelScore(LEVEL));
        assertEquals(3, SaveManager.getWorldStars(0));
        assertEquals(gears + 3, SaveManager.getGearsRemaining());
        assertEquals(3, SaveManager.getLivesRemaining());

        // Next goes to the map with the following level's preview open.
        clickWhenTouchable(button(TestGame.find(LevelSuccessGroup.class), "next"));
        until(() -> screen() instanceof MapScreen, 3);
        TestGame.step(TestGame.FRAME);
        assertTrue(texts(TestGame.find(LevelPreviewGroup.class)).contains("Level " + (LEVEL + 1)));
    }

    @Test
    public void failedLevelRetriesOrClosesAfterAnInterstitial() {
        TestGame.resetSave();
        Ads ads = new Ads();
        AdmobResolver resolver = SS.ADMOB_RESOLVER;
        SS.ADMOB_RESOLVER = ads;
        try {
            LevelInterface level = startLevel(LEVEL);
            // Using every turn with no score ends the level as a failure.
            level.getGrid().setTurnsTaken(level.getTurnsTime());
            until(() -> TestGame.find(LevelFailedGroup.class) != null, 3);
            clickWhenTouchable(button(TestGame.find(LevelFailedGroup.class), "retry"));
            until(() -> screen() instanceof MapScreen, 3);
            // Retry from the failure window shows one interstitial before the map. The map's
            // preview then starts the level again.
            assertEquals(1, ads.interstitials);
            TestGame.step(TestGame.FRAME);
            clickWhenTouchable(button(TestGame.find(LevelPreviewGroup.class), "play"));
            until(() -> screen() instanceof LevelScreen, 3);

            level = level();
            playable();
            // A second failure is closed with the window's menu button after 1.1 s. That must show
            // a second interstitial and return to the map with no preview, and progress stays at 1
            // because nothing was won.
            level.getGrid().setTurnsTaken(level.getTurnsTime());
            until(() -> TestGame.find(LevelFailedGroup.class) != null, 3);
            LevelFailedGroup failed = TestGame.find(LevelFailedGroup.class);
            pass(1.1f);
            TestGame.click(TestGame.find(failed, MenuButton.class));
            until(() -> screen() instanceof MapScreen, 3);
            assertEquals(2, ads.interstitials);
            TestGame.step(TestGame.FRAME);
            assertNull(TestGame.find(LevelPreviewGroup.class));
            assertEquals(1, SaveManager.getLevelProgress());
        } finally {
            SS.ADMOB_RESOLVER = resolver;
        }
    }

    @Test
    public void progressScoresStarsLivesGearsBoostersAndTutorialsSurviveARestart() throws Exception {
        TestGame.resetSave();
        SaveManager.saveLevelProgress(9);
        SaveManager.saveLevelScore(8, 1234);
        SaveManager.increaseWorldStars(0);
        SaveManager.increaseWorldStars(0);
        LivesManager.decreaseLivesByOne();
        PurchaseGroup.addGears(0);
        PurchaseGroup.addGears(7);
        int gears = SaveManager.getGearsRemaining();
        SaveManager.unlockBooster(BoosterButton.Type.line);
        SaveManager.saveBoosterRemaining(BoosterButton.Type.line, 4);
        SaveManager.disableMatchingTutorial(2, false);

        // SaveManager's private static preferences field is swapped for a new HeadlessPreferences
        // on the same "save" name. That forces every read below to come from the file rather than
        // from memory.
        Field field = SaveManager.class.getDeclaredField("preferences");
        field.setAccessible(true);
        Preferences preferences = (Preferences) field.get(null);
        // As after a restart: the save read again from its file.
        field.set(null, new HeadlessPreferences("save", Paths.get(System.getProperty("user.home"))
                .relativize(Paths.get("target/prefs").toAbsolutePath()) + "/"));
        try {
            assertEquals(9, SaveManager.getLevelProgress());
            assertEquals(1234, SaveManager.getLevelScore(8));
            assertEquals(2, SaveManager.getWorldStars(0));
            assertEquals(2, SaveManager.getLivesRemaining());
            int seconds = LivesManager.getSecondsUntilNextLife();
            // A life was spent moments earlier, so the wait for the next one must lie just under
            // 1800 seconds. The 100 s margin covers the time the test itself takes.
            assertTrue("" + seconds, seconds > 1700 && seconds <= 1800);
            assertEquals(gears, SaveManager.getGearsRemaining());
            assertFalse(SaveManager.boosterLocked(BoosterButton.Type.line));
            // Bomb was never unlocked, so it stays locked. Level 3's tutorial still shows because
            // only level 2's was turned off.
            assertTrue(SaveManager.boosterLocked(BoosterButton.Type.bomb));
            assertEquals(4, SaveManager.getBoosterRemaining(BoosterButton.Type.line));
            assertFalse(SaveManager.showMatchingTutorial(2));
            assertTrue(SaveManager.showMatchingTutorial(3));
        } finally {
            // The original preferences object goes back so later tests use the in-memory save
            // again.
            field.set(null, preferences);
        }
    }

    // Rules the jobs rest on

    @Test
    public void targetIsTheFirstStarNotYetHeldThenTheBestScore() {
        TestGame.resetSave();
        int[] targets = targets(LEVEL);
        // The best scores tried are none, exactly the first target, one over the second and five
        // over the third. The expected target is the first star score not yet reached. Once all
        // three are passed, the target is the best score itself and getTargets grows to four
        // entries. With a best of targets[1] + 1 the target is targets[2]. With targets[2] + 5 it
        // is targets[2] + 5, in an array of 4.
        int[] best = {0, targets[0], targets[1] + 1, targets[2] + 5};
        int[] expected = {targets[0], targets[1], targets[2], targets[2] + 5};
        for (int i = 0; i < best.length; i++) {
            SaveManager.saveLevelScore(LEVEL, best[i]);
            // The level is loaded again after each save, so its target reflects the best score
            // just stored.
            LevelInterface level = load(LEVEL);
            assertEquals(expected[i], level.getCurrentTargetScore());
            assertEquals(i < 3 ? 3 : 4, level.getTargets().length);
        }
    }

    @Test
    public void successEarnsOnlyNewStarsKeepsProgressAndShowsTheUnlockOnce() {
        TestGame.resetSave();
        // Progress is already at 10, beyond level 6, so winning level 6 must leave progress where
        // it is.
        SaveManager.saveLevelProgress(10);
        int[] targets = targets(6);
        PurchaseGroup.addGears(0);
        int gears = SaveManager.getGearsRemaining();

        // Winning level 6 at its first target gives 1 star and 1 gear. The missile booster
        // tutorial must appear in the window within 4 s, and the booster stays locked until that
        // tutorial is clicked half a second later.
        LevelSuccessGroup success = succeed(6, targets[0]);
        assertEquals(10, SaveManager.getLevelProgress());
        assertEquals(1, SaveManager.getWorldStars(0));
        assertEquals(gears + 1, SaveManager.getGearsRemaining());
        until(() -> TestGame.find(success, MissileBoosterTutorial.class) != null, 4);
        assertTrue(SaveManager.boosterLocked(BoosterButton.Type.missile));
        pass(0.5f);
        TestGame.click(TestGame.find(success, MissileBoosterTutorial.class));
        assertFalse(SaveManager.boosterLocked(BoosterButton.Type.missile));

        // A replay at the top target adds only the two missing stars and two gears. The tutorial
        // must not appear again by the time next becomes touchable.
        LevelSuccessGroup replay = succeed(6, targets[2]);
        assertEquals(3, SaveManager.getWorldStars(0));
        assertEquals(gears + 3, SaveManager.getGearsRemaining());
        until(() -> button(replay, "next").isTouchable(), 4);
        assertNull(TestGame.find(replay, AbstractBoosterTutorial.class));

        // With every star held the best score is the target: beating it earns one gear, no star.
        succeed(6, targets[2] + 1);
        // The higher score is saved as the new best even though it earns no star.
        assertEquals(targets[2] + 1, SaveManager.getLevelScore(6));
        assertEquals(3, SaveManager.getWorldStars(0));
        assertEquals(gears + 4, SaveManager.getGearsRemaining());
    }

    // Helpers

    private static Object screen() {
        // Reads the game's current screen through the object TestGame.start returns.
        return TestGame.start().getScreen();
    }

    private static LevelInterface level() {
        // Reads the current screen's private levelInterface field. It fails the test if the shown
        // screen has no such field, as on the map.
        return (LevelInterface) field(screen(), "levelInterface");
    }

    private static Object field(Object object, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses. Any
            // reflection error becomes an AssertionError so the test fails.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Level n read and set up as MapScreen does. */
    private static LevelInterface load(int number) {
        // World files hold 25 levels each, so level n is entry (n−1) % 25 of world (n−1) / 25. For
        // example, level 27 is entry 1 of worlds/1.json. The level is then set up with its number,
        // 2500 and an empty booster list.
        int world = (number - 1) / 25;
        Array<LevelInterface> levels = SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/" + world + ".json"));
        LevelInterface level = levels.get((number - 1) % 25);
        level.init(number, 2500);
        level.setBoosters(new Array<BoosterButton.Type>());
        return level;
    }

    private static int[] targets(int number) {
        // Returns a copy of the loaded level's targets, in the order its stars are earned.
        return load(number).getTargets().clone();
    }

    /** Starts level n and waits until it takes input. */
    private static LevelInterface startLevel(int number) {
        LevelInterface level = load(number);
        SS.switchScreen(new LevelScreen(level));
        playable();
        return level;
    }

    private static void playable() {
        // A level counts as playable once the first MenuButton on the stage becomes touchable,
        // within 6 seconds.
        until(() -> TestGame.find(MenuButton.class).isTouchable(), 6);
    }

    /** The success window of level n won with the score, on the shown stage. */
    private static LevelSuccessGroup succeed(int number, int score) {
        // Builds the level's grid and adds the score without playing, then puts a success window
        // for it straight on the shown stage. The save checks after each call read what that
        // window recorded.
        LevelInterface level = load(number);
        level.initGrid();
        level.addScore(score);
        LevelSuccessGroup success = new LevelSuccessGroup(level);
        TestGame.stage().addActor(success);
        return success;
    }

    private static void clickWhenTouchable(Actor actor) {
        // Waits up to 3 seconds for the actor to accept touches, then clicks it.
        until(() -> actor.isTouchable(), 3);
        TestGame.click(actor);
    }

    private static MapGroup tile(int number) {
        for (MapGroup tile : all(TestGame.stage().getRoot(), MapGroup.class)) {
            Label label = TestGame.find(tile, Label.class);
            // Tiles are matched by label text equal to the number. Locked tiles have no label, so
            // they are never returned.
            if (label != null && label.getText().toString().equals("" + number)) return tile;
        }
        throw new AssertionError("no tile " + number);
    }

    private static TextButton button(Group group, String text) {
        for (TextButton button : all(group, TextButton.class)) {
            // The first label inside each TextButton must equal the text exactly, with no
            // trimming. When no button matches, the test fails.
            if (TestGame.find(button, Label.class).getText().toString().equals(text)) return button;
        }
        throw new AssertionError("no button " + text);
    }

    private static List<String> texts(Group group) {
        List<String> texts = new ArrayList<>();
        for (Label label : all(group, Label.class)) texts.add(label.getText().toString());
        return texts;
    }

    /** The atlas region an image shows, "" for other drawables. */
    private static String name(Image image) {
        // The "" result makes the callers' startsWith and equals checks fail for images that do
        // not show an atlas region.
        if (!(image.getDrawable() instanceof TextureRegionDrawable)) return "";
        Object region = ((TextureRegionDrawable) image.getDrawable()).getRegion();
        return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).name : "";
    }

    private static boolean sameRgb(Color a, Color b) {
        // Red, green and blue are compared exactly and alpha is ignored, so a tint with a
        // different alpha still matches.
        return a.r == b.r && a.g == b.g && a.b == b.b;
    }

    /** Counts the ads the game asks for. */
    private static final class Ads implements AdmobResolver {
        /**
         * Counters the tests read after the game asks for ads. interstitialLoaded always reports
         * true. The video-reward calls do nothing, and videoRewardAdLoaded always reports false.
         */
        int banners, bannersHidden, interstitials;

        public void showInterstitial() {
            interstitials++;
        }

        public boolean interstitialLoaded() {
            return true;
        }

        public void showBannerAd() {
            banners++;
        }

        public void hideBannerAd() {
            bannersHidden++;
        }

        public void showVideoRewardAd() {
        }

        public void loadRewardedVideoAd() {
        }

        public boolean videoRewardAdLoaded() {
            return false;
        }
    }
}
