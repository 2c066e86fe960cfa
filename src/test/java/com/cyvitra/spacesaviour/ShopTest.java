/*
 * Drives the running headless game through TestGame and BoostersTest helpers to check the gear
 * shop, lives and rewarded-video continues. Each test first clears the saved preferences with
 * resetSave, then sets gears, uses or lives and opens a window by tapping real buttons. It then
 * steps frames and checks both SaveManager's values and what the shown actors display. The saved
 * preferences outlive a test, so that reset must come first. Waits that depend on the game's
 * timers use until and pass, which run in wall time, while TestGame.run steps a fixed count of
 * frames.
 */
package com.cyvitra.spacesaviour;

import static com.cyvitra.spacesaviour.BoostersTest.LEVEL;
import static com.cyvitra.spacesaviour.TestGame.all;
import static com.cyvitra.spacesaviour.BoostersTest.booster;
import static com.cyvitra.spacesaviour.TestGame.level;
import static com.cyvitra.spacesaviour.TestGame.pass;
import static com.cyvitra.spacesaviour.BoostersTest.play;
import static com.cyvitra.spacesaviour.BoostersTest.preview;
import static com.cyvitra.spacesaviour.BoostersTest.setGears;
import static com.cyvitra.spacesaviour.BoostersTest.setUses;
import static com.cyvitra.spacesaviour.BoostersTest.shownTypes;
import static com.cyvitra.spacesaviour.BoostersTest.tap;
import static com.cyvitra.spacesaviour.BoostersTest.textButton;
import static com.cyvitra.spacesaviour.TestGame.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.levels.TimedLevel;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton.Type;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.groups.overlay.LivesGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelFailedGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelPreviewGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelSuccessGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Date;

/** Jobs 14, 13 and 12 (continue): the shop, lives and the rewarded videos of the stand-in ad network. */
public class ShopTest {

    /**
     * Milliseconds in a minute, used to shift saved timestamps; -31 * MINUTE is -1,860,000 ms,
     * which puts a time 31 minutes in the past.
     */
    private static final long MINUTE = 60 * 1000;

    @BeforeClass
    public static void startGame() {
        // The game starts once per JVM, so this only makes sure it is up whichever test class runs
        // first.
        TestGame.start();
    }

    @After
    public void restore() {
        // Runs BoostersTest's after-test step on a new instance, so this class ends each test the
        // way BoostersTest does.
        new BoostersTest().restore();
    }

    @Test
    public void buyingABoosterTakesItsGearsAndTooFewOpenTheGearsTab() {
        TestGame.resetSave();
        for (Type type : new Type[]{Type.star, Type.line}) {
            // Both boosters are unlocked at zero uses, so a purchase shows as 0 becoming 1.
            SaveManager.unlockBooster(type);
            setUses(type, 0);
        }
        // 25 gears cover the star at 20 and leave 5, which is short of the line's 10.
        setGears(25);
        PurchaseGroup shop = openShop();
        assertEquals(BoosterButton.PRE_LEVEL_BOOSTERS, shownTypes(shop));

        // The star costs 20: the gears go down at once, then one by one on the counter.
        tap(buy(shop, Type.star));
        // 25 - 20 = 5 is saved before the counter animation has finished.
        assertEquals(5, SaveManager.getGearsRemaining());
        assertEquals(1, SaveManager.getBoosterRemaining(Type.star));
        // Waits up to 5 wall seconds until the line's Buy takes touches again, then steps one more
        // frame before reading the counter label.
        until(() -> buy(shop, Type.line).isTouchable(), 5);
        TestGame.step(TestGame.FRAME);
        assertEquals("5", gearCounter().getText().toString());

        // The line costs 10: too few gears, nothing bought, the gears tab opens.
        tap(buy(shop, Type.line));
        assertEquals(5, SaveManager.getGearsRemaining());
        assertEquals(0, SaveManager.getBoosterRemaining(Type.line));
        // Half a second of frames lets the tab change finish: no booster rows remain, and the play
        // icon's stage x inside the screen shows the gears tab.
        TestGame.run(0.5f);
        assertEquals(0, shownTypes(shop).size);
        assertTrue(onScreen(image(shop, "buttons/menu/icons/play")));
    }

    @Test
    public void freeGearsForARewardedVideoThenAHalfHourWait() {
        TestGame.resetSave();
        setGears(0);
        PurchaseGroup shop = openShop();
        tap(textButton(shop, "gears"));
        Image video = image(shop, "buttons/menu/icons/play");
        assertTrue(video.isVisible());

        // A loaded rewarded video is needed for the tap to pay out; the reward of 10 gears is
        // checked after one frame.
        SS.ADMOB_RESOLVER.loadRewardedVideoAd();
        tap(video);
        TestGame.step(TestGame.FRAME);
        assertEquals(10, SaveManager.getGearsRemaining());
        TestGame.step(TestGame.FRAME);
        assertEquals("10", gearCounter().getText().toString());
        assertFalse(video.isVisible());
        // Straight after the reward the countdown reads one second under the half hour.
        assertTrue(label(shop, "free gears in").getText().toString().endsWith(" 29:59"));

        // The shop opened again offers no video until the half hour has passed.
        assertFalse(image(openShop(), "buttons/menu/icons/play").isVisible());
        // Back-dating the video time by 31 minutes puts it past the half hour, so the next shop
        // shows the video again.
        SaveManager.setFreeGearsVideoTime(new Date().getTime() - 31 * MINUTE);
        assertTrue(image(openShop(), "buttons/menu/icons/play").isVisible());
    }

    @Test
    public void aLifeIsTakenPerStartGivenBackOnSuccessAndRegainedEachHalfHour() {
        TestGame.resetSave();
        LevelInterface level = level(LEVEL);
        play(level);
        // Starting the level takes one of the three lives.
        assertEquals(2, SaveManager.getLivesRemaining());

        // Won with the regeneration started 31 minutes ago: the life given back fills the three.
        moveLifeTime(-31 * MINUTE);
        // Reaching the target score and then using every turn ends the level as a win.
        level.addScore(level.getCurrentTargetScore());
        level.getGrid().setTurnsTaken(level.getTurnsTime());
        until(() -> TestGame.find(LevelSuccessGroup.class) != null, 10);
        // 2 + 1 = 3: the returned life and the regenerated one together would exceed the cap, and
        // the count stays at three.
        assertEquals(3, SaveManager.getLivesRemaining());
        // The next loss starts a new half hour: no life comes back at once.
        play(level(LEVEL));
        assertEquals(2, LivesManager.processLives());
        assertTrue(LivesManager.getSecondsUntilNextLife() > 29 * 60);

        // The map gives a life back for each whole half hour, up to the three.
        setLives(0, -65 * MINUTE);
        SS.switchScreen(new MapScreen(LEVEL, false));
        TestGame.step(TestGame.FRAME);
        assertEquals(2, SaveManager.getLivesRemaining());
        assertEquals(25 * 60, LivesManager.getSecondsUntilNextLife(), 2);

        // With none left Play opens the lives window: the time to the next life, a life for a video.
        setLives(0, -5 * MINUTE);
        LevelPreviewGroup preview = preview();
        // Waits 1.1 s of wall time before tapping Play, as failed() does for its window.
        pass(1.1f);
        tap(textButton(preview, "play"));
        LivesGroup window = TestGame.find(LivesGroup.class);
        assertNotNull(window);
        TestGame.step(TestGame.FRAME);
        assertTrue(label(window, ":").getText().toString().matches("25:00|24:5\\d"));
        SS.ADMOB_RESOLVER.loadRewardedVideoAd();
        tap(image(window, "buttons/menu/icons/play"));
        TestGame.step(TestGame.FRAME);
        // The video gives one life: 0 becomes 1.
        assertEquals(1, SaveManager.getLivesRemaining());
    }

    @Test
    public void aFailedLevelContinuesForARewardedVideoWithTenSecondsOrFiveTurns() {
        TestGame.resetSave();
        SS.ADMOB_RESOLVER.loadRewardedVideoAd();
        // A timed level of one second, read as the level files are.
        LevelInterface timed = SS.JSON.fromJson(TimedLevel.class, "{targets:[100,200,300],x:0,y:0,time:1}");
        timed.init(LEVEL, 0);
        timed.setBoosters(new Array<Type>());
        play(timed);
        LevelFailedGroup failed = failed();
        // For a timed level the +10 continue sets the level's turnsTime to 10.
        tap(textButton(failed, "+10"));
        TestGame.step(TestGame.FRAME);
        assertFalse(timed.hasEnded());
        assertEquals(10, timed.getTurnsTime());
        // The level must unpause and the failed window close before the ten seconds can run out.
        until(() -> !timed.isPaused(), 5);
        until(() -> TestGame.find(LevelFailedGroup.class) == null, 2);
        // The ten seconds run out: one continue per attempt, and closing ends the attempt.
        failed = failed();
        // The second failure of the same attempt offers no continue.
        assertNull(textButton(failed, "+10"));
        leave(failed);

        LevelInterface level = level(LEVEL);
        play(level);
        // Setting the turns taken to the level's limit uses all its turns, which fails a turns
        // level.
        level.getGrid().setTurnsTaken(level.getTurnsTime());
        failed = failed();
        tap(textButton(failed, "+5"));
        TestGame.step(TestGame.FRAME);
        // The +5 continue leaves exactly 5 turns left.
        assertEquals(5, level.getTurnsLeft());
        assertFalse(level.hasEnded());
        until(() -> !level.isPaused(), 5);
        until(() -> TestGame.find(LevelFailedGroup.class) == null, 2);
        // Taking those 5 turns fails the level again before leaving.
        level.getGrid().setTurnsTaken(5);
        leave(failed());
    }

    private static PurchaseGroup openShop() {
        // The shop is reached from the map's gear button, so a new MapScreen is shown first and
        // given one frame to lay out.
        SS.switchScreen(new MapScreen(LEVEL, false));
        TestGame.step(TestGame.FRAME);
        tap(TestGame.find(PurchaseGroup.GEAR_MENU_GROUP, TextButton.class));
        // Half a second of frames lets the shop open before it is looked up.
        TestGame.run(0.5f);
        PurchaseGroup shop = TestGame.find(PurchaseGroup.class);
        assertNotNull(shop);
        return shop;
    }

    /** The Buy button beside the booster. */
    private static TextButton buy(PurchaseGroup shop, Type type) {
        // The Buy button is found in the booster's parent row, not in the booster itself.
        return textButton(booster(shop, type).getParent(), "Buy");
    }

    private static Label gearCounter() {
        // The counter is taken as the last label found depth first in the gear menu group.
        Array<Label> labels = all(PurchaseGroup.GEAR_MENU_GROUP, Label.class);
        return labels.peek();
    }

    private static Image image(Group group, String region) {
        for (Image image : all(group, Image.class)) {
            // Matches by object identity against the atlas region, so only images drawn from that
            // exact region count; returns null when none matches.
            if (image.getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) image.getDrawable()).getRegion() == SS.ATLAS.findRegion(region)) return image;
        }
        return null;
    }

    private static Label label(Group group, String text) {
        // Returns the first label, depth first, whose text contains the given piece, or null.
        for (Label label : all(group, Label.class)) if (label.getText().toString().contains(text)) return label;
        return null;
    }

    private static boolean onScreen(Actor actor) {
        // Only the x of the actor's origin in stage coordinates is checked, which is enough to
        // tell which tab has slid into view.
        float x = actor.localToStageCoordinates(new Vector2()).x;
        return x >= 0 && x < SS.WIDTH;
    }

    private static LevelFailedGroup failed() {
        // Waits up to 15 wall seconds for the failed window, then 1.1 s more before returning it.
        until(() -> TestGame.find(LevelFailedGroup.class) != null, 15);
        pass(1.1f);
        return TestGame.find(LevelFailedGroup.class);
    }

    /** Closes the failed window, which takes the player back to the map. */
    private static void leave(LevelFailedGroup failed) {
        tap(TestGame.find(failed, MenuButton.class));
        // Waits up to 3 wall seconds for the screen change to the map.
        until(() -> ((SS) Gdx.app.getApplicationListener()).getScreen() instanceof MapScreen, 3);
    }

    /** Lives and the regeneration start, through the keys SaveManager keeps them under. */
    private static void setLives(int lives, long lifeTimeFromNow) {
        // Writes the "save" preferences directly; lifeTime is an absolute epoch time in
        // milliseconds, now plus the offset, flushed so SaveManager reads it.
        Preferences save = Gdx.app.getPreferences("save");
        save.putInteger("lives", lives);
        save.putLong("lifeTime", new Date().getTime() + lifeTimeFromNow);
        save.flush();
    }

    private static void moveLifeTime(long by) {
        Preferences save = Gdx.app.getPreferences("save");
        // Shifts the stored regeneration start by the given milliseconds, keeping the life count
        // as it is.
        save.putLong("lifeTime", save.getLong("lifeTime") + by);
        save.flush();
    }
}
