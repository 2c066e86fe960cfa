package com.cyvitra.spacesaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.engine.obstacles.ObstacleInterface;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.screens.MenuScreen;

import org.junit.Before;
import org.junit.Test;

public class LevelsTest {

    /** The game is up (its assets load on a thread, so frames may still be needed), on a fresh save. */
    @Before
    public void start() throws InterruptedException {
        TestGame.start();
        for (int i = 0; i < 1000 && SS.JSON == null; i++) {
            frame();
        }
        TestGame.resetSave();
    }

    /**
     * Each world's map opens; each of its levels is read as MapScreen reads it, then inits and
     * starts its grid as LevelScreen does.
     */
    @Test
    public void everyLevelLoadsInitsAndStartsItsGrid() throws InterruptedException {
        SaveManager.setWorldUnlocked(1);
        Stage stage = new Stage(new ScreenViewport());
        for (int world = 0; world < 2; world++) {
            // show() reads the world's levels and parallax file and lays out its 25 tiles.
            SS.switchScreen(new MapScreen(world * 25 + 1, false));
            SS.switchScreen(new MenuScreen());
            Array<LevelInterface> levels = levels(world);
            assertEquals(25, levels.size);
            for (int i = 0; i < levels.size; i++) {
                LevelInterface level = levels.get(i);
                level.init(world * 25 + i + 1, 2500);
                level.setBoosters(new Array<>());
                level.initGrid();
                stage.addActor(level.getGrid());
                level.setPaused(false);
                level.getGrid().start();
                settle(level, stage);
                level.update(level.getGrid());
                assertFalse("level " + level.getNumber(), level.getGrid().isBusy() || level.hasEnded());
                stage.clear();
            }
        }
    }

    /** The guided swaps of tutorials 26 (matter) and 33 (blockers), each flung through the grid. */
    @Test
    public void tutorialSwapsMakeTheirMatches() throws InterruptedException {
        // Tutorial 26: red line over the matter, which it destroys.
        LevelInterface level = play(26);
        int matter = level.getGrid().getObstacleCount(ObstacleInterface.Type.matter);
        swap(level, 4, 5, 4, 4);
        assertTrue(level.getGrid().getObstacleCount(ObstacleInterface.Type.matter) <= matter - 3);
        assertFalse(level.getTutorial().isValidSwap(new Vector2(4, 4), new Vector2(4, 5)));
        assertFalse(SaveManager.showMatchingTutorial(26));

        // Tutorial 33: two neutrons blast, blockers stop it and fall; then the blocker moves for a purple line.
        level = play(33);
        Grid grid = level.getGrid();
        int blockers = grid.getMatchableTypeCount(Matchable.Type.blocker);
        swap(level, 5, 0, 4, 0);
        assertTrue(grid.getMatchableTypeCount(Matchable.Type.blocker) <= blockers - 4);
        assertTrue(level.getTutorial().isValidSwap(new Vector2(6, 1), new Vector2(7, 1)));
        blockers = grid.getMatchableTypeCount(Matchable.Type.blocker);
        swap(level, 6, 1, 7, 1);
        assertEquals(0, grid.getMatchableTypeCount(Matchable.Type.purple));
        assertTrue(grid.getMatchableTypeCount(Matchable.Type.blocker) < blockers);
        assertFalse(level.getTutorial().isValidSwap(new Vector2(6, 1), new Vector2(7, 1)));
        assertFalse(SaveManager.showMatchingTutorial(33));
    }

    private static Array<LevelInterface> levels(int world) {
        return SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/" + world + ".json"));
    }

    /** Opens the level screen as the preview's play does and waits until the grid and tutorial are up. */
    private static LevelInterface play(int number) throws InterruptedException {
        LevelInterface level = levels((number - 1) / 25).get((number - 1) % 25);
        level.init(number, 2500);
        level.setBoosters(new Array<>());
        SS.switchScreen(new LevelScreen(level));
        for (int i = 0; i < 600 && (level.getGrid().isBusy() || !level.getTutorialGroup().hasParent()); i++) {
            frame();
        }
        return level;
    }

    /** Flings the asteroid at (x, y) towards (toX, toY), then waits for the turn to settle. */
    private static void swap(LevelInterface level, int x, int y, int toX, int toY) throws InterruptedException {
        Grid grid = level.getGrid();
        int turns = grid.getTurnsTaken();
        int score = level.getScore();
        assertTrue(level.getTutorial().isValidSwap(new Vector2(x, y), new Vector2(toX, toY)));
        for (EventListener listener : grid.getCell(new Vector2(x, y)).getMatchable().getListeners()) {
            if (listener instanceof ActorGestureListener) {
                ((ActorGestureListener) listener).fling(new InputEvent(), (toX - x) * 1000, (toY - y) * 1000, 0);
                break;
            }
        }
        settle(level, null);
        assertEquals(turns + 1, grid.getTurnsTaken());
        assertTrue(level.getScore() > score);
    }

    private static void settle(LevelInterface level, Stage stage) throws InterruptedException {
        frame();
        for (int i = 0; i < 1000 && level.getGrid().isBusy(); i++) {
            frame();
            if (stage != null) {
                stage.act(TestGame.FRAME);
                level.update(level.getGrid());
            }
        }
    }

    /** Timers run on the wall clock, so each frame also lets that much time pass. */
    private static void frame() throws InterruptedException {
        Thread.sleep(16);
        TestGame.step(TestGame.FRAME);
    }
}
