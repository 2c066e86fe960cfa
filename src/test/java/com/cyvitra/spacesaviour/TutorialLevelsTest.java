package com.cyvitra.spacesaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.engine.obstacles.ObstacleInterface;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MenuScreen;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.AbstractMatchingTutorial;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each matching tutorial on a fresh save: its guided swaps, flung as its text says, go through
 * Grid and make a match, each leads to the next, and the last one brings the closing step.
 */
@RunWith(Parameterized.class)
public class TutorialLevelsTest {

    /**
     * Level, its guided swaps (the flung cell x, y and the fling's direction dx, dy), and what each
     * swap must also do: a Matchable.Special left where the flung asteroid lands, an
     * ObstacleInterface.Type or Matchable.Type found fewer times on the board, or null for the
     * match alone.
     */
    @Parameters(name = "level {0}")
    public static Object[][] levels() {
        return new Object[][]{
                {1, new int[][]{{1, 6, 0, -1}, {5, 1, 1, 0}, {1, 0, 0, 1}}, new Object[]{null, null, null}},
                {2, new int[][]{{6, 2, -1, 0}, {5, 2, 0, -1}}, new Object[]{Matchable.Special.bomb, null}},
                {3, new int[][]{{1, 2, 0, -1}, {1, 1, 0, -1}}, new Object[]{Matchable.Special.vertical, null}},
                {4, new int[][]{{3, 4, 0, -1}, {3, 3, 0, -1}}, new Object[]{Matchable.Special.star, null}},
                {5, new int[][]{{3, 4, 1, 0}}, new Object[]{null}},
                {13, new int[][]{{2, 7, 1, 0}}, new Object[]{ObstacleInterface.Type.metal}},
                {17, new int[][]{{2, 0, 1, 0}}, new Object[]{ObstacleInterface.Type.wire}},
                {26, new int[][]{{4, 5, 0, -1}}, new Object[]{ObstacleInterface.Type.matter}},
                {33, new int[][]{{5, 0, -1, 0}, {6, 1, 1, 0}}, new Object[]{Matchable.Type.blocker, Matchable.Type.purple}},
        };
    }

    private final int number;
    private final int[][] swaps;
    private final Object[] effects;

    public TutorialLevelsTest(int number, int[][] swaps, Object[] effects) {
        this.number = number;
        this.swaps = swaps;
        this.effects = effects;
    }

    @BeforeClass
    public static void startGame() {
        TestGame.start();
    }

    @Test
    public void guidedSwapsMakeTheirMatchesAndTheTutorialAdvances() {
        TestGame.resetSave();
        open();
        TestGame.until(() -> TestGame.find(AbstractMatchingTutorial.class) != null && !TestGame.find(Grid.class).isBusy(), 30);
        Grid grid = TestGame.find(Grid.class);
        for (int i = 0; i < swaps.length; i++) {
            int[] swap = swaps[i];
            Object effect = effects[i];
            int turns = grid.getTurnsTaken();
            int count = count(grid, effect);
            TestGame.fling(grid, swap[0], swap[1], swap[2], swap[3]);
            // Only a swap the tutorial allows and that makes a line is taken as a turn.
            assertEquals("swap " + i, turns + 1, grid.getTurnsTaken());
            TestGame.until(() -> !grid.isBusy(), 30);
            if (effect instanceof Matchable.Special) {
                Vector2 landed = new Vector2(swap[0] + swap[2], swap[1] + swap[3]);
                assertTrue("swap " + i, grid.getCell(landed).getMatchable().hasSpecial((Matchable.Special) effect));
            } else if (effect != null) {
                assertTrue("swap " + i, count(grid, effect) < count);
            }
        }
        // The step after the last guided swap saves the tutorial as seen.
        TestGame.until(() -> !SaveManager.showMatchingTutorial(number), 30);
    }

    /** Level 1 through the menu's Play, as on a fresh save; the others as the level preview starts them. */
    private void open() {
        if (number == 1) {
            SS.switchScreen(new MenuScreen());
            TestGame.step(TestGame.FRAME);
            TestGame.click(TestGame.find(MenuButton.class));
        } else {
            Array<LevelInterface> levels = SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/" + (number - 1) / 25 + ".json"));
            LevelInterface level = levels.get((number - 1) % 25);
            level.init(number, 2500);
            level.setBoosters(new Array<>());
            SS.switchScreen(new LevelScreen(level));
        }
        assertTrue(TestGame.start().getScreen() instanceof LevelScreen);
    }

    private static int count(Grid grid, Object effect) {
        if (effect instanceof ObstacleInterface.Type) {
            return grid.getObstacleCount((ObstacleInterface.Type) effect);
        }
        return effect instanceof Matchable.Type ? grid.getMatchableTypeCount((Matchable.Type) effect) : 0;
    }
}
