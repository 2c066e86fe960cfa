package com.cyvitra.spacesaviour;

import static com.cyvitra.spacesaviour.TestGame.all;
import static com.cyvitra.spacesaviour.TestGame.level;
import static com.cyvitra.spacesaviour.TestGame.pass;
import static com.cyvitra.spacesaviour.TestGame.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton.Type;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.groups.overlay.LevelBoosterSelectGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelPreviewGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Method;

/** Jobs 9 and 6: in-level boosters on a running level, pre-level boosters in the level preview. */
public class BoostersTest {

    /** A turns level of world 0 with star, line and bomb offered in its preview and no tutorial. */
    static final int LEVEL = 14;

    @BeforeClass
    public static void startGame() {
        TestGame.start();
    }

    /**
     * The booster uses and gears in memory outlive TestGame.resetSave: they go back to a fresh
     * install's (one use each, no gears) for the tests that follow.
     */
    @After
    public void restore() {
        for (Type type : Type.values()) setUses(type, 1);
        setGears(0);
        TestGame.resetSave();
    }

    @Test
    public void inLevelBoostersTakeAUseEachActOnTheGridAndWithNoneLeftOpenTheShop() {
        TestGame.resetSave();
        for (Type type : BoosterButton.LEVEL_BOOSTERS) {
            SaveManager.unlockBooster(type);
            setUses(type, 1);
        }
        LevelInterface level = level(LEVEL);
        // A bomb on the board for matchSpecials, placed as a pre-level booster is.
        level.setBoosters(Array.with(Type.bomb));
        play(level);
        Grid grid = level.getGrid();
        int turns = level.getTurnsLeft();

        // matchSpecials: a tap on a plain asteroid is ignored, a tap on a special fires them all.
        tap(button(Type.matchSpecials));
        assertEquals(Grid.InputMode.matchSpecials, grid.getInputMode());
        tap(cell(grid, false));
        assertEquals(Grid.InputMode.matchSpecials, grid.getInputMode());
        int score = level.getScore();
        tap(cell(grid, true));
        settle(grid);
        assertTrue(level.getScore() > score);

        // missile: closing its panel gives the use back; used, it hits the tapped asteroid.
        tap(button(Type.missile));
        assertEquals(0, SaveManager.getBoosterRemaining(Type.missile));
        LevelBoosterSelectGroup panel = TestGame.find(LevelBoosterSelectGroup.class);
        tap(TestGame.find(panel, MenuButton.class));
        assertEquals(1, SaveManager.getBoosterRemaining(Type.missile));
        assertEquals(Grid.InputMode.normal, grid.getInputMode());
        settle(grid);
        score = level.getScore();
        tap(button(Type.missile));
        tap(grid.getRandomActiveCell());
        settle(grid);
        assertTrue(level.getScore() > score);

        // spaceship: flies over the board and takes the asteroids it visits.
        score = level.getScore();
        tap(button(Type.spaceship));
        tap(grid.getRandomActiveCell());
        settle(grid);
        assertTrue(level.getScore() > score);

        // shuffle: the asteroids change places.
        Array<Cell> cells = all(grid, Cell.class);
        Array<Vector2> places = new Array<>();
        for (Cell cell : cells) places.add(cell.getIndex().cpy());
        tap(button(Type.shuffle));
        tap(grid.getRandomActiveCell());
        settle(grid);
        int moved = 0;
        for (int i = 0; i < cells.size; i++) if (!cells.get(i).getIndex().equals(places.get(i))) moved++;
        assertTrue(moved > 0);

        // swap: a fling swaps two asteroids even when they make no line.
        tap(button(Type.swap));
        assertEquals(Grid.InputMode.swap, grid.getInputMode());
        Cell cell = swappable(grid);
        Vector2 right = cell.getIndex().cpy().add(1, 0);
        TestGame.fling(grid, (int) cell.getIndex().x, (int) cell.getIndex().y, 1, 0);
        settle(grid);
        assertEquals(right, cell.getIndex());

        for (Type type : BoosterButton.LEVEL_BOOSTERS) assertEquals(type.name(), 0, SaveManager.getBoosterRemaining(type));
        level.update(grid);
        assertEquals(turns, level.getTurnsLeft());

        // With no use left the shop opens on its in-game tab and the level waits.
        tap(button(Type.missile));
        PurchaseGroup shop = TestGame.find(PurchaseGroup.class);
        assertNotNull(shop);
        assertTrue(level.isPaused());
        assertEquals(0, SaveManager.getBoosterRemaining(Type.missile));
        TestGame.run(0.5f);
        assertEquals(BoosterButton.LEVEL_BOOSTERS, shownTypes(shop));
    }

    @Test
    public void preLevelBoostersTakeAUseOnSelectGiveItBackAndAppearOnTheGrid() {
        TestGame.resetSave();
        for (Type type : BoosterButton.PRE_LEVEL_BOOSTERS) {
            SaveManager.unlockBooster(type);
            setUses(type, 1);
        }
        setUses(Type.bomb, 0);
        LevelPreviewGroup preview = preview();
        BoosterButton star = booster(preview, Type.star);
        tap(star);
        assertEquals(0, SaveManager.getBoosterRemaining(Type.star));
        tap(star);
        assertEquals(1, SaveManager.getBoosterRemaining(Type.star));
        tap(star);
        assertEquals(0, SaveManager.getBoosterRemaining(Type.star));
        // The bomb has no use left: the shop opens on its pre-level tab.
        tap(booster(preview, Type.bomb));
        PurchaseGroup shop = TestGame.find(PurchaseGroup.class);
        assertNotNull(shop);
        assertEquals(0, SaveManager.getBoosterRemaining(Type.bomb));
        TestGame.run(0.5f);
        assertEquals(BoosterButton.PRE_LEVEL_BOOSTERS, shownTypes(shop));
        // Closing the preview gives the selected star back.
        tap(TestGame.find(preview, MenuButton.class));
        assertEquals(1, SaveManager.getBoosterRemaining(Type.star));

        setUses(Type.bomb, 1);
        preview = preview();
        for (Type type : BoosterButton.PRE_LEVEL_BOOSTERS) tap(booster(preview, type));
        for (Type type : BoosterButton.PRE_LEVEL_BOOSTERS) assertEquals(type.name(), 0, SaveManager.getBoosterRemaining(type));
        pass(1.1f);
        tap(textButton(preview, "play"));
        until(() -> TestGame.find(Grid.class) != null, 5);
        Grid grid = TestGame.find(Grid.class);
        settle(grid);
        int stars = 0, lines = 0, bombs = 0;
        for (Cell cell : all(grid, Cell.class)) {
            if (!plain(cell)) continue;
            Matchable matchable = cell.getMatchable();
            if (matchable.hasSpecial(Matchable.Special.star)) stars++;
            if (matchable.hasSpecial(Matchable.Special.bomb)) bombs++;
            if (matchable.hasSpecial(Matchable.Special.horizontal) || matchable.hasSpecial(Matchable.Special.vertical)) lines++;
        }
        assertEquals(1, stars);
        assertEquals(1, lines);
        assertEquals(1, bombs);
    }

    // ---- helpers, shared with ShopTest ----

    /** Shows the level and waits for its start notice and the first settled board. */
    static LevelScreen play(LevelInterface level) {
        LevelScreen screen = new LevelScreen(level);
        SS.switchScreen(screen);
        until(() -> !level.isPaused(), 6);
        settle(level.getGrid());
        return screen;
    }

    /** The preview of LEVEL as the map opens it when its tile is tapped, ready for Play. */
    static LevelPreviewGroup preview() {
        SS.switchScreen(new MapScreen(LEVEL, true));
        TestGame.step(TestGame.FRAME);
        LevelPreviewGroup preview = TestGame.find(LevelPreviewGroup.class);
        assertNotNull(preview);
        return preview;
    }

    /**
     * TestGame.click, with the touch focus its touch down leaves on the stage taken off before the
     * touch up, as Stage.touchUp does: a focus left there is sent the touch up again when the stage
     * is disposed.
     */
    static void tap(Actor actor) {
        Stage stage = actor.getStage();
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(stage);
            event.setStageX(centre.x);
            event.setStageY(centre.y);
            actor.fire(event);
            for (Actor owner = actor; owner != null; owner = owner.getParent()) {
                for (EventListener listener : owner.getListeners()) stage.removeTouchFocus(listener, owner, actor, 0, 0);
            }
        }
    }

    static void settle(Grid grid) {
        pass(0.1f);
        until(() -> !grid.isBusy() && grid.getInputMode() == Grid.InputMode.normal
                && TestGame.find(LevelBoosterSelectGroup.class) == null, 20);
    }

    /** Sets the uses of a booster, in memory and saved. */
    static void setUses(Type type, int uses) {
        BoosterButton button = new BoosterButton(type);
        button.addUses(0);
        button.addUses(uses - button.getUsesLeft());
    }

    /** Sets the gears, in memory and saved. */
    static void setGears(int gears) {
        PurchaseGroup.addGears(0);
        PurchaseGroup.addGears(gears - SaveManager.getGearsRemaining());
    }

    static BoosterButton booster(Group group, Type type) {
        for (BoosterButton button : all(group, BoosterButton.class)) if (button.getType() == type) return button;
        return null;
    }

    private static BoosterButton button(Type type) {
        return booster(TestGame.stage().getRoot(), type);
    }

    static TextButton textButton(Group group, String text) {
        for (TextButton button : all(group, TextButton.class)) {
            if (TestGame.find(button, Label.class).getText().toString().trim().equals(text)) return button;
        }
        return null;
    }

    /** The booster types of the shop's panels now on screen: the shown tab. */
    static Array<Type> shownTypes(PurchaseGroup shop) {
        Array<Type> types = new Array<>();
        for (BoosterButton button : all(shop, BoosterButton.class)) {
            float x = button.localToStageCoordinates(new Vector2()).x;
            if (x >= 0 && x < SS.WIDTH) types.add(button.getType());
        }
        return types;
    }

    private static Cell cell(Grid grid, boolean special) {
        Cell cell = cellOrNull(grid, special);
        assertNotNull(cell);
        return cell;
    }

    /** An active asteroid with or without a special. */
    private static Cell cellOrNull(Grid grid, boolean special) {
        for (Cell cell : all(grid, Cell.class)) {
            if (plain(cell) && special != cell.getMatchable().hasSpecial(Matchable.Special.none)) return cell;
        }
        return null;
    }

    /** An active asteroid (Cell.hasState is protected), not a blocker. */
    private static boolean plain(Cell cell) {
        try {
            Method hasState = Cell.class.getDeclaredMethod("hasState", Cell.State.class);
            hasState.setAccessible(true);
            Matchable matchable = cell.getMatchable();
            return (Boolean) hasState.invoke(cell, Cell.State.active) && !matchable.hasType(null)
                    && !matchable.hasType(Matchable.Type.blocker);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** An active asteroid with an active asteroid of its colour on its right. */
    private static Cell swappable(Grid grid) {
        for (Cell cell : all(grid, Cell.class)) {
            Vector2 right = cell.getIndex().cpy().add(1, 0);
            if (plain(cell) && right.x < grid.getWidth() / Cell.WIDTH) {
                Cell other = grid.getCell(right);
                // Two of one colour: the swap lines up nothing, so both stay where it puts them.
                if (plain(other) && sameType(cell, other)) return cell;
            }
        }
        throw new AssertionError("no two asteroids of one colour side by side");
    }

    private static boolean sameType(Cell a, Cell b) {
        for (Matchable.Type type : Matchable.Type.values()) {
            if (a.getMatchable().hasType(type)) return b.getMatchable().hasType(type);
        }
        return false;
    }
}
