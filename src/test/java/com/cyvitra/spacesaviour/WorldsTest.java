package com.cyvitra.spacesaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.groups.MapGroup;
import com.cyvitra.spacesaviour.ui.groups.window.WorldGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5: the worlds window the map's menu button opens, and the unlock of the next world. Its taps
 * and waits, and its level loading, serve the other test classes too.
 */
public class WorldsTest {

    // Where the window puts its arrows and its travel button.
    private static final float ARROW_Y = SS.HEIGHT / 2 + 100, LEFT_X = 100, RIGHT_X = SS.WIDTH - 100;
    private static final float TRAVEL_X = SS.WIDTH / 2, TRAVEL_Y = 360;

    @BeforeClass
    public static void startGame() {
        TestGame.start();
    }

    @Test
    public void windowShowsStarsAndTravelsOnlyToAnUnlockedWorld() {
        TestGame.resetSave();
        SaveManager.increaseWorldStars(0);
        SaveManager.increaseWorldStars(0);
        Screen map = openMap(1);

        WorldGroup window = openWorlds();
        assertNotNull(label(window, "2 / 75"));
        // No travel to the world the player is in, nor to world 1 while it is locked; no arrow past the ends.
        tap(TRAVEL_X, TRAVEL_Y);
        tap(LEFT_X, ARROW_Y);
        tap(RIGHT_X, ARROW_Y);
        TestGame.run(0.6f);
        assertNotNull(label(window, "0 / 75"));
        tap(RIGHT_X, ARROW_Y);
        tap(TRAVEL_X, TRAVEL_Y);
        assertSame(map, TestGame.start().getScreen());

        // Once world 1 is unlocked, travel opens its map.
        SaveManager.saveLevelProgress(26);
        SaveManager.setWorldUnlocked(1);
        map = openMap(1);
        openWorlds();
        tap(RIGHT_X, ARROW_Y);
        TestGame.run(0.6f);
        tap(TRAVEL_X, TRAVEL_Y);
        assertNotSame(map, TestGame.start().getScreen());
        TestGame.step(TestGame.FRAME);
        assertNotNull(tile(26));
        assertNull(tile(1));

        // Back to world 0 with the left arrow.
        openWorlds();
        tap(LEFT_X, ARROW_Y);
        TestGame.run(0.6f);
        tap(TRAVEL_X, TRAVEL_Y);
        TestGame.step(TestGame.FRAME);
        assertNotNull(tile(1));
    }

    @Test
    public void reachingALevelOfTheNextWorldUnlocksIt() {
        TestGame.resetSave();
        SaveManager.saveLevelProgress(26);
        // As LevelSuccessGroup's next does after level 25.
        openMap(26);
        WorldGroup window = TestGame.find(WorldGroup.class);
        assertNotNull(window);
        assertEquals(1, SaveManager.getWorldUnlocked());
        // The lock drops after half a second, then travel grows in.
        TextButton travel = TestGame.find(window, TextButton.class);
        TestGame.until(() -> travel.getScaleX() == 1, 10);
        tap(TRAVEL_X, TRAVEL_Y);
        TestGame.step(TestGame.FRAME);
        assertNotNull(tile(26));
        assertNull(TestGame.find(WorldGroup.class));

        // An arrow pressed before the lock drops: the pending reveal is dropped with its world.
        SaveManager.setWorldUnlocked(0);
        openMap(26);
        TestGame.run(0.45f);
        tap(LEFT_X, ARROW_Y);
        TestGame.pass(1);
        assertEquals(0, TestGame.find(TestGame.find(WorldGroup.class), TextButton.class).getScaleX(), 0);
    }

    private static Screen openMap(int level) {
        SS.switchScreen(new MapScreen(level, false));
        TestGame.step(TestGame.FRAME);
        return TestGame.start().getScreen();
    }

    private static WorldGroup openWorlds() {
        tap(TestGame.find(MenuButton.class));
        WorldGroup window = TestGame.find(WorldGroup.class);
        assertNotNull(window);
        // Arrows and travel slide in.
        TestGame.run(0.6f);
        return window;
    }

    /** A finger on the screen at the stage point: the stage hits, focuses and releases as on a device. */
    static void tap(float x, float y) {
        Stage stage = TestGame.stage();
        // The headless window has no size: this one maps stage points to screen points one to one.
        stage.getViewport().update(SS.WIDTH, SS.HEIGHT, true);
        Vector2 screen = stage.stageToScreenCoordinates(new Vector2(x, y));
        stage.touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
        stage.touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
    }

    /** A tap on the actor's centre. */
    static void tap(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(centre.x, centre.y);
    }

    private static Label label(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                return (Label) actor;
            }
            Label found = actor instanceof Group ? label((Group) actor, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The map tile of the level, found by its number on the shown map. */
    private static MapGroup tile(int level) {
        return tile(TestGame.stage().getRoot(), level);
    }

    private static MapGroup tile(Group group, int level) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof MapGroup && label((Group) actor, "" + level) != null) {
                return (MapGroup) actor;
            }
            MapGroup found = actor instanceof Group ? tile((Group) actor, level) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
