package com.cyvitra.spacesaviour;

import static com.cyvitra.spacesaviour.GridTest.BOARD;
import static com.cyvitra.spacesaviour.GridTest.REFILL;
import static com.cyvitra.spacesaviour.GridTest.cell;
import static com.cyvitra.spacesaviour.TestGame.fling;
import static com.cyvitra.spacesaviour.GridTest.grid;
import static com.cyvitra.spacesaviour.GridTest.play;
import static com.cyvitra.spacesaviour.GridTest.settle;
import static com.cyvitra.spacesaviour.GridTest.toMenu;
import static com.cyvitra.spacesaviour.GridTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.CollectLevel;
import com.cyvitra.spacesaviour.levels.ItemLevel;
import com.cyvitra.spacesaviour.levels.MatterLevel;
import com.cyvitra.spacesaviour.levels.RemoveLevel;
import com.cyvitra.spacesaviour.levels.TimedLevel;
import com.cyvitra.spacesaviour.levels.TurnsLevel;
import com.cyvitra.spacesaviour.ui.groups.window.LevelFailedGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelSuccessGroup;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Job 8: each level kind through LevelScreen's own update and end checks, on GridTest's board, where red (1,0)
 * flung left clears three reds (one on ice) in column 0 and scores 200.
 */
public class LevelKindsTest {

    @AfterClass
    public static void back() {
        toMenu();
    }

    @Test
    public void turnsLevelIsWonAtItsTargetAndLostWhenItsTurnsRunOutShort() {
        TurnsLevel won = play(TurnsLevel.class, "{targets:[150,300,450],turns:1}", 911, grid(REFILL, BOARD));
        fling(won.getGrid(), 1, 0, -1, 0);
        until(() -> TestGame.find(LevelSuccessGroup.class) != null, 20);
        assertEquals(0, won.getTurnsLeft());

        TurnsLevel lost = play(TurnsLevel.class, "{targets:[1000,2000,3000],turns:1}", 911, grid(REFILL, BOARD));
        fling(lost.getGrid(), 1, 0, -1, 0);
        until(() -> TestGame.find(LevelFailedGroup.class) != null, 20);
        assertNull(TestGame.find(LevelSuccessGroup.class));
    }

    @Test
    public void timedLevelCountsDownGainsTimeFromItsBonusAsteroidsAndIsLostAtZero() throws InterruptedException {
        TimedLevel level = play(TimedLevel.class, "{targets:[1000,2000,3000],time:4}", 912, grid(REFILL, BOARD));
        Grid grid = level.getGrid();
        float start = timeShown();
        Thread.sleep(300);
        // The first match puts a bonus of 1 to 3 seconds on one of its asteroids as they come back in.
        fling(grid, 1, 0, -1, 0);
        settle(grid);
        assertTrue(timeShown() < start);
        Cell bonus = null;
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                if (label(cell(grid, x, y), "+") != null) {
                    bonus = cell(grid, x, y);
                }
            }
        }
        assertNotNull(bonus);
        // A missile on it matches it and its seconds are added.
        float before = timeShown();
        grid.setInputMode(Grid.InputMode.missile);
        TestGame.click(bonus);
        until(grid::isBusy, 1);
        settle(grid);
        assertTrue(timeShown() > before);
        // The clock runs on wall time down to 0, which fails the level.
        until(() -> TestGame.find(LevelFailedGroup.class) != null, 300);
        assertEquals(0, timeShown(), 0);
    }

    @Test
    public void collectLevelEndsWhenItsAsteroidsAreMinedAndSpendsTheTurnsLeftOnSpecials() {
        CollectLevel level = play(CollectLevel.class, "{targets:[150,300,450],turns:4,types:[red],amounts:[3]}", 913,
                grid(REFILL, BOARD));
        mineThenComplete(level, 3);
    }

    @Test
    public void itemLevelEndsWhenItsSpaceshipReachesAnExit() {
        // The spaceship starts at the generator (0,1) and falls to the exit below it when the reds under it clear.
        ItemLevel level = play(ItemLevel.class, "{targets:[150,300,450],turns:3,itemTypes:[green],amounts:[1],"
                + "exits:[{x:0,y:0}],generators:[{pos:{x:0,y:1},matchableTypes:[null]}]}", 914, grid(REFILL,
                "g b g y r b g y g",
                "r r b r g y y b y"));
        assertTrue(cell(level.getGrid(), 0, 1).getMatchable().hasType(null));
        fling(level.getGrid(), 3, 0, -1, 0);
        settle(level.getGrid());
        assertTrue(level.hasEnded());
        assertEquals(2, level.getTurnsLeft());
        until(() -> TestGame.find(LevelSuccessGroup.class) != null, 30);
    }

    @Test
    public void removeLevelEndsWhenItsObstaclesAreRemoved() {
        RemoveLevel level = play(RemoveLevel.class, "{targets:[150,300,450],turns:3,obstacleType:ice}", 915,
                grid(REFILL, BOARD));
        mineThenComplete(level, 2);
        assertNotNull(label(TestGame.stage().getRoot(), "1/1"));
    }

    @Test
    public void matterLevelEndsWhenItsMatterIsCleared() {
        String[] board = BOARD.clone();
        board[3] = "ri yM b y g";
        MatterLevel level = play(MatterLevel.class, "{targets:[150,300,450],turns:3}", 916, grid(REFILL, board));
        mineThenComplete(level, 2);
    }

    /**
     * The turn that meets the level's aim ends it with turns left; completed mode then spends each of them on a
     * special that fires, and the level succeeds.
     */
    private static void mineThenComplete(TurnsLevel level, int turnsLeft) {
        Grid grid = level.getGrid();
        fling(grid, 1, 0, -1, 0);
        settle(grid);
        assertTrue(level.hasEnded());
        assertEquals(turnsLeft, level.getTurnsLeft());
        int score = level.getScore();
        until(() -> TestGame.find(LevelSuccessGroup.class) != null, 60);
        assertEquals(turnsLeft + 1, grid.getTurnsTaken());
        assertTrue(level.getScore() > score);
    }

    /** The time left as the level's panel shows it. */
    private static float timeShown() {
        Label title = label(TestGame.stage().getRoot(), "time");
        for (Actor actor : title.getParent().getChildren()) {
            if (actor instanceof Label && actor != title) {
                return Float.parseFloat(((Label) actor).getText().toString().replace(',', '.'));
            }
        }
        throw new AssertionError("no time shown");
    }

    /** The first label in the group whose text starts with the given text; null if none. */
    private static Label label(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().startsWith(text)) {
                return (Label) actor;
            }
            if (actor instanceof Group) {
                Label found = label((Group) actor, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
