package com.cyvitra.spacesaviour;

import static com.cyvitra.spacesaviour.TestGame.fling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.engine.obstacles.ObstacleInterface;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.levels.TurnsLevel;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MenuScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 7: playing a level, on small grids written here in the grids/N.json form. */
public class GridTest {

    static final String E = "com.cyvitra.spacesaviour.engine.";
    /** Types that refill the boards: none of them is on the boards, so a refill lines up nothing with what is left. */
    static final String REFILL = "orange,pink,purple";
    /** A turns level with targets out of reach, so it goes on. */
    static final String TURNS = "{targets:[1000,2000,3000],turns:9}";

    /** Rows of a small board, top first, with no line; red (1,0) flung left lines up three reds in column 0. */
    static final String[] BOARD = {
            "g y b y g",
            "b g y g b",
            "r b g b y",
            "ri y b y g",
            "b r y g b"};

    @Test
    public void aSwapThatLinesUpThreeClearsThemRefillsScoresAndTakesATurn() {
        TurnsLevel level = play(TurnsLevel.class, TURNS, 901, grid(REFILL, BOARD));
        Grid grid = level.getGrid();
        Cell flung = cell(grid, 1, 0), left = cell(grid, 0, 0), third = cell(grid, 0, 3), top = cell(grid, 0, 4);

        // Green down onto blue makes no line: both slide over and back, and no turn is taken.
        Cell wrong = cell(grid, 4, 4);
        fling(grid, 4, 4, 0, -1);
        assertTrue(grid.isBusy());
        settle(grid);
        assertSame(wrong, cell(grid, 4, 4));
        assertEquals(0, grid.getTurnsTaken());

        // Red left lines up three reds: 25 points each and 125 for the ice under one, which breaks.
        fling(grid, 1, 0, -1, 0);
        assertEquals(3 * 25 + 125, next(level::getScore));
        assertEquals(1, grid.getTurnsTaken());
        assertEquals(0, grid.getObstacleCount(ObstacleInterface.Type.ice));
        settle(grid);
        assertSame(left, cell(grid, 1, 0));
        // The two above fall to the bottom and the cleared cells come back in at the top.
        assertSame(third, cell(grid, 0, 0));
        assertSame(top, cell(grid, 0, 1));
        assertTrue(flung.getIndex().x == 0 && flung.getIndex().y >= 2);
        assertEquals(200, level.getScore());
        assertEquals(8, level.getTurnsLeft());
    }

    @Test
    public void anAsteroidRefilledWhileItsMatchShrinkStillRunsEndsAtFullSize() {
        TurnsLevel level = play(TurnsLevel.class, TURNS, 909, grid(REFILL, BOARD));
        Grid grid = level.getGrid();
        fling(grid, 1, 0, -1, 0);
        next(level::getScore);
        // Frames that come slower than the game's timers: the refill is in before the shrink has run on.
        frame(400, 100, 0);
        frame(400, 100, 0);
        settle(grid);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                assertEquals(1, cell(grid, x, y).getMatchable().getScaleX(), 0);
            }
        }
    }

    @Test
    public void fourInARowMakeALineFiveAStarAndAnLAShapeABomb() {
        // A row of four leaves a vertical line special where the flung asteroid went (Grid.setCellsAsSpecials).
        assertEquals(Matchable.Special.vertical, special(902, 2, 1, 0, 1, "r r b r g", "y g r g b", "b y g b y"));
        assertEquals(Matchable.Special.star, special(902, 2, 1, 0, 1, "r r b r r", "y g r g b", "b y g b y"));
        assertEquals(Matchable.Special.bomb, special(902, 3, 2, -1, 0, "r r b r g", "y g r g b", "b y r b y"));
    }

    @Test
    public void firedSpecialsClearTheirLineAndArea() {
        TurnsLevel level = play(TurnsLevel.class, TURNS, 903, grid(REFILL,
                "bi r-i gi yi bi gi",
                "gi ri yi bi gi yi",
                "yi bi ri gi bi yi",
                "gi yi bi ri gi bi",
                "ri gi yi gi yi b+i"));
        Grid grid = level.getGrid();
        // The horizontal special in a line of three clears its whole row as well: 3 + 5 ices.
        fling(grid, 2, 2, -1, 0);
        assertEquals(30 - 8, next(() -> grid.getObstacleCount(ObstacleInterface.Type.ice)));
        settle(grid);
        // The bomb in a line of three clears the 3x3 square around it, here in a corner: 2x2 and the line's top.
        fling(grid, 4, 2, 1, 0);
        assertEquals(30 - 8 - 5, next(() -> grid.getObstacleCount(ObstacleInterface.Type.ice)));
        settle(grid);
    }

    @Test
    public void swappedSpecialsCombine() {
        // Specials at (0,0) and (0,1) of a 6x6 board of ice; (0,0) flung up, so the combination centres on (0,1).
        assertEquals("line + line: row and column", 6 + 6 - 1, combine("r-", "g|"));
        assertEquals("bomb + line: three columns, one of them off the board", 2 * 6, combine("r+", "g|"));
        assertEquals("bomb + bomb: the 5x5 square, cut by the edges", 3 * 4, combine("r+", "g+"));
        assertEquals("star + asteroid: the star and every asteroid of that type", 1 + 7, combine("r*", "g"));
        assertEquals("star + star: everything", 6 * 6, combine("r*", "g*"));
    }

    @Test
    public void wireHoldsItsAsteroidUntilALineThroughItBreaksTheWire() {
        TurnsLevel level = play(TurnsLevel.class, TURNS, 904, grid(REFILL,
                "r rw b g y",
                "g b r y b",
                "b y g b y"));
        Grid grid = level.getGrid();
        Cell wired = cell(grid, 1, 2);
        fling(grid, 1, 2, 0, -1);
        assertFalse(grid.isBusy());
        // A line through the wired red breaks the wire (100) and clears the other two; the red stays.
        fling(grid, 2, 1, 0, 1);
        assertEquals(2 * 25 + 100, next(level::getScore));
        assertEquals(0, grid.getObstacleCount(ObstacleInterface.Type.wire));
        settle(grid);
        assertSame(wired, cell(grid, 1, 2));
        assertTrue(wired.getMatchable().hasType(Matchable.Type.red));
    }

    @Test
    public void matchesBesideObstaclesHitThemAndMatterSpreadsWhenNoneIsHit() {
        TurnsLevel level = play(TurnsLevel.class, TURNS, 905, grid(REFILL,
                "X r gmm b g y",
                "g r y b y g",
                "yW b r g b y",
                "b gM b y g b",
                "r y g r y bM"));
        Grid grid = level.getGrid();
        Cell wireMetal = cell(grid, 0, 2);
        // Reds in column 1, beside a blocker, two layers of metal, wireMetal and matter.
        fling(grid, 2, 2, -1, 0);
        next(level::getScore);
        assertEquals(1, grid.getObstacleCount(ObstacleInterface.Type.metal));
        assertEquals(0, grid.getObstacleCount(ObstacleInterface.Type.wireMetal));
        assertEquals(1, grid.getObstacleCount(ObstacleInterface.Type.matter));
        settle(grid);
        // The blocker is gone; matter was hit this turn, so none spread; the asteroid under the wireMetal stays.
        assertEquals(0, grid.getMatchableTypeCount(Matchable.Type.blocker));
        assertEquals(1, grid.getObstacleCount(ObstacleInterface.Type.matter));
        assertSame(wireMetal, cell(grid, 0, 2));
        assertTrue(wireMetal.getMatchable().hasType(Matchable.Type.yellow));
        // Blues in column 3 take the last metal layer; no matter was hit, so the other one spreads.
        fling(grid, 4, 2, -1, 0);
        next(level::getScore);
        assertEquals(0, grid.getObstacleCount(ObstacleInterface.Type.metal));
        settle(grid);
        assertEquals(2, grid.getObstacleCount(ObstacleInterface.Type.matter));
    }

    @Test
    public void aPortalHandsAsteroidsOnAndAGeneratorMakesItsTypes() {
        // Column 1 receives from the bottom of column 0 through a portal; column 0 enters at a generator of types
        // that the board does not refill with.
        TurnsLevel level = play(TurnsLevel.class, "{targets:[1000,2000,3000],turns:9,"
                + "generators:[{pos:{x:0,y:2},matchableTypes:[purple,pink],chances:[1,1]}],"
                + "portals:[{alignment:bottom,position:{x:0,y:0}},{alignment:top,position:{x:1,y:2}}]}", 906, grid("orange,red",
                "r r@-1,-2 g b y g",
                "b r y g b y",
                "g b r y y b"));
        Grid grid = level.getGrid();
        Cell bottom = cell(grid, 0, 0);
        fling(grid, 2, 0, -1, 0);
        settle(grid);
        assertEquals(1, (int) bottom.getIndex().x);
        for (int y = 0; y < 3; y++) {
            Matchable matchable = cell(grid, 0, y).getMatchable();
            assertTrue(matchable.hasType(Matchable.Type.purple) || matchable.hasType(Matchable.Type.pink));
        }
    }

    @Test
    public void aBoardWithNoMoveLeftIsShuffled() {
        String[] rows = noLine(4, "");
        TurnsLevel level = play(TurnsLevel.class, TURNS, 907, grid(REFILL, rows));
        Grid grid = level.getGrid();
        int moved = 0;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                Matchable.Type written = type(rows[3 - y].charAt(2 * x));
                moved += cell(grid, x, y).getMatchable().hasType(written) ? 0 : 1;
            }
        }
        assertTrue(moved > 0);
        assertFalse(grid.isMatchInGrid());
        assertEquals(0, grid.getTurnsTaken());
    }

    /** The special left on the asteroid flung from (x, y) towards (dx, dy) on the board. */
    private static Matchable.Special special(int number, int x, int y, int dx, int dy, String... board) {
        Grid grid = play(TurnsLevel.class, TURNS, number, grid(REFILL, board)).getGrid();
        Cell flung = cell(grid, x, y);
        fling(grid, x, y, dx, dy);
        settle(grid);
        for (Matchable.Special special : Matchable.Special.values()) {
            if (flung.getMatchable().hasSpecial(special)) {
                return special;
            }
        }
        return null;
    }

    /** How many ices the first pass breaks when the cells at (0,0) and (0,1) are swapped on a 6x6 board of ice. */
    private static int combine(String at00, String at01) {
        Grid grid = play(TurnsLevel.class, TURNS, 908, grid(null, noLine(6, "i", at00, at01))).getGrid();
        fling(grid, 0, 0, 0, 1);
        int broken = 36 - next(() -> grid.getObstacleCount(ObstacleInterface.Type.ice));
        settle(grid);
        return broken;
    }

    /**
     * Rows of a square board where no two neighbours are alike, so it has no line and no move; each cell takes the
     * marks, and the cells given replace those at (0,0), (0,1), ...
     */
    private static String[] noLine(int size, String marks, String... column0) {
        String[] rows = new String[size];
        for (int y = 0; y < size; y++) {
            rows[size - 1 - y] = "";
            for (int x = 0; x < size; x++) {
                rows[size - 1 - y] += (x == 0 && y < column0.length ? column0[y] : "rbgyo".charAt((x + 2 * y) % 5)) + marks + " ";
            }
        }
        return rows;
    }

    // ---- helpers, also used by LevelKindsTest ----

    /** Back to the menu, where TestGame.start leaves the game (AssetsTest expects it there). */
    @AfterClass
    public static void toMenu() {
        SS.switchScreen(new MenuScreen());
    }

    /** The level from its JSON on the given grid, started on a LevelScreen as the map does, and settled. */
    static <T extends LevelInterface> T play(Class<T> kind, String json, int number, String grid) {
        TestGame.start();
        TestGame.resetSave();
        // Internal files not in the working directory are read from the class path.
        Gdx.files.local("target/test-classes/grids/" + number + ".json").writeString(grid, false);
        T level = SS.JSON.fromJson(kind, json);
        level.init(number, 0);
        level.setBoosters(new Array<>());
        SS.switchScreen(new LevelScreen(level));
        // The start notice shows for LevelOverlayGroup.ANIMATION_TIME before the grid starts.
        until(() -> !level.isPaused() && !level.getGrid().isBusy(), 10);
        return level;
    }

    /**
     * Grid JSON in the grids/N.json form, top row first. A cell is a type letter (r b g y o p u, X a blocker)
     * with marks: * star, - horizontal, | vertical, + bomb, i ice below, w wire, W wireMetal, m a metal layer,
     * M matter, and @dx,dy where it receives from (above if not given).
     */
    static String grid(String matchables, String... rows) {
        List<String> jsonRows = new ArrayList<>();
        for (String row : rows) {
            List<String> cells = new ArrayList<>();
            for (String cell : row.trim().split(" +")) {
                String[] parts = cell.split("@");
                String marks = parts[0].substring(1);
                StringBuilder json = new StringBuilder("{class:" + E + "Cell");
                json.append(",from:{x:").append((parts.length > 1 ? parts[1] : "0,1").replace(",", ",y:"))
                        .append("},matchable:{type:").append(type(cell.charAt(0)));
                for (int i = 0; i < 4; i++) {
                    if (marks.indexOf("*-|+".charAt(i)) >= 0) {
                        json.append(",special:").append(new String[]{"star", "horizontal", "vertical", "bomb"}[i]);
                    }
                }
                json.append('}');
                if (marks.contains("i")) {
                    json.append(",below:[{class:" + E + "obstacles.Ice0}]");
                }
                List<String> above = new ArrayList<>();
                for (char mark : marks.toCharArray()) {
                    String obstacle = mark == 'w' ? "Wire0" : mark == 'W' ? "WireMetal" : mark == 'M' ? "Matter"
                            : mark == 'm' ? "Metal" + above.size() : null;
                    if (obstacle != null) {
                        above.add("{class:" + E + "obstacles." + obstacle + "}");
                    }
                }
                if (!above.isEmpty()) {
                    json.append(",above:[").append(String.join(",", above)).append(']');
                }
                cells.add(json.append('}').toString());
            }
            jsonRows.add("[" + String.join(",", cells) + "]");
        }
        return "{" + (matchables == null ? "" : "matchables:[" + matchables + "],") + "cells:[" + String.join(",", jsonRows) + "]}";
    }

    private static Matchable.Type type(char letter) {
        return Matchable.Type.values()["bgopryuX".indexOf(letter)];
    }

    /** The cell at column x, row y (row 0 at the bottom). */
    static Cell cell(Grid grid, int x, int y) {
        return grid.getCell(new Vector2(x, y));
    }

    static void settle(Grid grid) {
        until(() -> !grid.isBusy(), 20);
    }

    /** Frames until the value changes; the new value, which the first pass of a turn sets before any cascade. */
    static int next(IntSupplier value) {
        int before = value.getAsInt();
        until(() -> value.getAsInt() != before, 10);
        return value.getAsInt();
    }

    /** Frames until done, failing after the given seconds of game time. */
    static void until(BooleanSupplier done, float seconds) {
        for (float t = 0; !done.getAsBoolean(); t += TestGame.FRAME) {
            assertTrue("timed out", t < seconds);
            frame();
        }
    }

    /**
     * One frame of 1/60 s. The game's Timer tasks run on wall time; they are brought forward by as much, and the
     * timer's thread woken (start after stop wakes it), so game time passes at frame speed.
     */
    static void frame() {
        frame(17, 1, TestGame.FRAME);
    }

    /** The game's timers brought forward by millis, a wait of wait ms for the tasks they post, then a frame of delta s. */
    static void frame(long millis, long wait, float delta) {
        Timer timer = Timer.instance();
        timer.stop();
        timer.delay(-millis);
        timer.start();
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        TestGame.step(delta);
    }
}
