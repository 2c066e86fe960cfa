/*
 * Runs a turn-limited goal in which colored items ride on typeless pieces and must reach exit
 * cells. initGrid sets up three counters: required counts down items still to deliver, available
 * counts down items not yet spawned, and labelAmounts counts up deliveries shown on screen. It
 * then marks the exits and turns one source-cell piece into the first item. Each turn,
 * processMatchedForLevelGenerators may flag a drop and carry it out on the following call by
 * converting one newly generated piece. A typeless piece matched on an exit is counted, flown to
 * its target icon and scored. getLevelTargetGroup fills the icon and label maps that the counting
 * and update steps read.
 */
package com.cyvitra.spacesaviour.levels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Generator;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;

public class ItemLevel extends TurnsLevel {

    /**
     * Score added to the exit cell for each item taken off the board.
     */
    private static final int ITEM_MATCHED_SCORE = 1000;

    public enum ItemType {green, blue, red}

    /**
     * Item types in display order; index i lines up with amounts, required, available and
     * labelAmounts.
     */
    private Array<ItemType> itemTypes;
    private int[] amounts;
    private Array<Vector2> exits;
    /**
     * Deliveries still needed per type, lowered when an item reaches an exit.
     */
    private int[] required;
    /**
     * Items of each type not yet placed on the board, lowered in initSpecialMatchable.
     */
    private int[] available;

    private ObjectMap<ItemType, Label> labelMap;
    private ObjectMap<ItemType, Image> itemImages;
    /**
     * Item image attached to the cell of each item-carrying piece, kept so it can be removed when
     * the item leaves.
     */
    private ObjectMap<Matchable, Image> matchableImages;
    private ObjectMap<ItemType, Vector2> itemCoords;
    /**
     * Item type carried by each piece currently on the board; its size is the number of live
     * items.
     */
    private ObjectMap<Matchable, ItemType> itemTypesMatchables;

    /**
     * Turns budgeted per item, used to judge whether drops are falling behind.
     */
    private int turnsPerItem;

    private Group levelTargetGroup;

    /**
     * Delivered count shown on screen, starting at zero and rising when each flying item lands.
     */
    private int[] labelAmounts;

    /**
     * Set on one call of processMatchedForLevelGenerators and consumed on the next, splitting each
     * drop across two calls.
     */
    private boolean dropItemMatchableNextTurn;

    @Override
    public LevelInterface.Type getType() {
        return LevelInterface.Type.item;
    }

    @Override
    public void initGrid() {
        required = this.amounts.clone();
        available = this.amounts.clone();
        labelAmounts = this.amounts.clone();

        // Sums all targets and zeroes the display counters in the same pass.
        int count = 0;
        for (int i = 0; i < labelAmounts.length; i++) {
            count += labelAmounts[i];
            labelAmounts[i] = 0;
        }

        // Integer division: turns 30 with amounts {2, 1, 3} gives 6 items and 5 turns each;
        // amounts must total more than zero or this throws ArithmeticException.
        turnsPerItem = turns / count;

        labelMap = new ObjectMap<ItemType, Label>();
        itemImages = new ObjectMap<ItemType, Image>();
        itemCoords = new ObjectMap<ItemType, Vector2>();
        itemTypesMatchables = new ObjectMap<Matchable, ItemType>();
        matchableImages = new ObjectMap<Matchable, Image>();

        super.initGrid();

        // Places a pulsing arrow at each exit, rotated to point down, offset by (-20, -55), with
        // alpha fading between 0.5 and 1 over one second each way.
        for (int i = 0; i < exits.size; i++) {
            Cell cell = grid.getCell(exits.get(i));

            Image image = new Image(SS.ATLAS.findRegion("buttons/menu/icons/play"));
            image.setScale(0.4f);
            image.setOrigin(Align.center);
            image.rotateBy(-90f);
            image.setPosition(cell.getX(), cell.getY());
            image.moveBy(-20, -55);

            image.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 1f),
                    Actions.alpha(1f, 1f))));

            grid.addActor(image);
        }

        // Retries random generators until one that generates typeless pieces sits on a source
        // cell, then turns that cell's piece into the first item; the loop ends only by returning,
        // so such a generator must exist.
        while (true) {
            Generator generator = generators.random();

            if (!generator.hasMatchableType(null)) {
                continue;
            }

            Cell startCell = grid.getCell(generator.getPos());

            if (startCell.isSourceCell()) {
                initSpecialMatchable(startCell.getMatchable());

                return;
            }
        }
    }

    @Override
    public Color getColor() {
        return Color.PURPLE;
    }

    /**
     * Turns a piece into an item by clearing its type and color and putting the item image on its
     * cell.
     */
    private void initSpecialMatchable(Matchable matchable) {
        ItemType type;

        // Re-draws random types until one still has stock left; callers ensure some type does.
        while (true) {
            type = itemTypes.random();

            if (available[itemTypes.indexOf(type, false)] != 0) {

                break;
            }
        }

        available[itemTypes.indexOf(type, false)]--;

        itemTypesMatchables.put(matchable, type);

        // A null type marks the piece as an item, and a transparent color hides its normal look so
        // only the item image shows.
        matchable.setType(null, false);
        matchable.setColor(0f, 0f, 0f, 0f);

        Image item = new Image(SS.ATLAS.findRegion("grid/items/" + type.name()));
        // Insets the image 5 px on every side of the cell.
        item.setSize(Cell.WIDTH - 10, Cell.HEIGHT - 10);
        item.moveBy((Cell.WIDTH - item.getWidth()) / 2, (Cell.HEIGHT - item.getHeight()) / 2);
        // The image takes no touches, so input still reaches the cell below it.
        item.setTouchable(Touchable.disabled);

        matchable.getCell().addActor(item);
        matchableImages.put(matchable, item);
    }

    /**
     * True when the cell's grid index equals any exit index in both x and y.
     */
    public boolean matchableIsAtExitCell(Cell cell) {
        Vector2 index = cell.getIndex();

        for (int i = 0; i < exits.size; i++) {
            Vector2 exitIndex = exits.get(i);

            if (exitIndex.x == index.x && exitIndex.y == index.y) {
                return true;
            }
        }

        return false;
    }

    //Turns one newly generated matchable into an item when an item drop is due
    @Override
    public void processMatchedForLevelGenerators(Array<Cell> startCells) {
        // Once the level is won or over, no more items are dropped.
        if (isComplete() || hasEnded()) {
            super.processMatchedForLevelGenerators(startCells);

            return;
        }

        // Total items still unspawned across all types.
        int available = 0;
        for (int i = 0; i < this.available.length; i++) {
            available += this.available[i];
        }

        // Schedules a drop only while stock remains and fewer than 3 items are on the board, and
        // then only if none is on the board or spawning is behind. For example, turnsPerItem 5 and
        // turnsLeft 12 give 2, so 3 unspawned items trigger a drop.
        if (!dropItemMatchableNextTurn && (available > 0 && itemTypesMatchables.size < 3)) {
            if (itemTypesMatchables.size == 0 || available > (turnsLeft / (turnsPerItem))) {
                dropItemMatchableNextTurn = true;

                super.processMatchedForLevelGenerators(startCells);

                return;
            }
        }

        if (dropItemMatchableNextTurn) {
            dropItemMatchableNextTurn = false;

            // Collects pieces in start cells made by generators of typeless pieces; a cell matched
            // by several generators is added once per generator, raising its odds.
            Array<Matchable> possibleMatchables = new Array<Matchable>();

            for (Cell cell : startCells) {
                for (Generator generator : generators) {
                    if (generator.doesGenerate(cell, null)) {
                        possibleMatchables.add(cell.getMatchable());
                    }
                }
            }

            Matchable changingMatchable = possibleMatchables.random();

            // Array.random gives null on an empty array; the flag is already cleared, so this drop
            // is skipped until one is scheduled again.
            if (changingMatchable == null) {
                super.processMatchedForLevelGenerators(startCells);

                return;
            }

            initSpecialMatchable(changingMatchable);

            // Removes the converted cell so the superclass call below does not handle it.
            startCells.removeValue(changingMatchable.getCell(), true);
        }

        super.processMatchedForLevelGenerators(startCells);
    }

    @Override
    public void processMatchableAsMatched(Matchable matchable) {
        // Only a typeless piece on an exit counts as a delivery; every other piece goes through
        // the superclass.
        if (matchable.hasType(null) && matchableIsAtExitCell(matchable.getCell())) {
            final ItemType finalType = itemTypesMatchables.get(matchable);

            // Removing the mapping frees a slot under the three-item limit on live items.
            itemTypesMatchables.remove(matchable);

            final int index = itemTypes.indexOf(finalType, false);

            // Counts only while the goal for this type is open; once it reaches 0, the item is
            // still removed and scored but not animated.
            if (required[index] - 1 >= 0) {
                required[index]--;

                // Target icon's stage position, computed on first use and cached per type.
                Vector2 targetPos = itemCoords.get(finalType);
                if (targetPos == null) {
                    targetPos = itemImages.get(finalType).localToStageCoordinates(new Vector2());
                    itemCoords.put(finalType, targetPos);
                }

                // The copy is placed on the stage so it can fly from the cell to the target panel
                // in one coordinate space.
                Vector2 screenPos = matchable.localToStageCoordinates(new Vector2());

                Image image = new Image(SS.ATLAS.findRegion("grid/items/" + finalType.name()));
                image.setOrigin(Align.center);
                image.setPosition(screenPos.x, screenPos.y);
                getGrid().getStage().addActor(image);

                // Endless spin of one full turn in a random direction, every 0.25 to 1.25 seconds,
                // which ends when the sequence removes the image.
                image.addAction(Actions.forever(Actions.rotateBy((MathUtils.randomSign() * 360), MathUtils.random(0.25f, 1.25f), Interpolation.sine)));
                image.addAction(Actions.sequence(Actions.moveTo(targetPos.x, targetPos.y, MathUtils.random(0.5f, 1f), Interpolation.sine), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.play("sounds/grid/obstacleAchieve.mp3");

                        // For example, amounts 2 with labelAmounts 1 becomes 2 and adds a tick
                        // offset (25, 5) from the icon.
                        labelAmounts[index]++;

                        if (labelAmounts[index] == amounts[index]) {
                            Image targetImage = itemImages.get(finalType);

                            addCompletedTick(levelTargetGroup, targetImage.getX() + 25, targetImage.getY() + 5, Align.bottomLeft);
                        }
                    }
                }), Actions.removeActor()));
            }

            Cell matchableCell = matchable.getCell();

            // Takes the item image off the cell, since it is attached to the cell and not to the
            // piece.
            matchableCell.removeActor(matchableImages.get(matchable));
            matchableCell.addScore(ITEM_MATCHED_SCORE);
        } else {
            super.processMatchableAsMatched(matchable);
        }
    }

    /**
     * True when no entry is above zero; an empty array also gives true.
     */
    private boolean allItemsCollected() {
        for (int i = 0; i < required.length; i++) {
            if (required[i] > 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean hasEnded() {
        // Ends early once every delivery is made, otherwise uses the superclass rule.
        return allItemsCollected() || super.hasEnded();
    }

    @Override
    public boolean isComplete() {
        // A win needs both the deliveries here and the superclass condition.
        return allItemsCollected() && super.isComplete();
    }

    @Override
    public void update(Grid grid) {
        super.update(grid);

        //Update labels with correct number
        for (int i = 0; i < itemTypes.size; i++) {
            // labelMap is filled in getLevelTargetGroup, which must have run first; shows
            // delivered over total, such as "1/3".
            Label label = labelMap.get(itemTypes.get(i));
            label.setText(labelAmounts[i] + "/" + amounts[i]);
        }
    }

    @Override
    public Group getLevelStartGroup() {
        Group group = new Group();

        Label label = new Label("save the spaceships", SS.SKIN);
        label.setFontScale(0.7f);
        label.setX(((SS.WIDTH / 2) - (label.getPrefWidth() / 2)));

        group.addActor(label);

        // Gives the group a height equal to its single label.
        group.setHeight(label.getHeight());

        return group;
    }

    @Override
    public Group getLevelCompleteGroup() {
        Group group = new Group();

        Label label = new Label("spaceships saved", SS.SKIN);
        label.setFontScale(0.7f);
        label.setX(((SS.WIDTH / 2) - (label.getPrefWidth() / 2)));

        group.addActor(label);

        group.setHeight(label.getHeight());

        return group;
    }

    @Override
    public Group getLevelTargetGroup() {
        levelTargetGroup = new Group();

        float lastX = 0;

        // Lays icons left to right: each label sits 25 px past the scaled icon and the next icon
        // 15 px past the label, with group width tracking the last edge.
        for (int i = 0; i < itemTypes.size; i++) {
            ItemType type = itemTypes.get(i);

            Image image = new Image(SS.ATLAS.findRegion("grid/items/" + type.name()));
            image.setOrigin(Align.center);
            image.setScale(0.7f);
            image.setX(lastX);
            image.moveBy(0, -7);
            levelTargetGroup.addActor(image);
            itemImages.put(type, image);

            Label label = new Label("0/" + required[i], SS.SKIN);
            label.setFontScale(0.6f);
            label.setX(image.getX() + ((image.getWidth() * image.getScaleX())) + 25);
            levelTargetGroup.addActor(label);
            labelMap.put(type, label);

            lastX = 15 + (label.getX() + label.getPrefWidth());
            levelTargetGroup.setWidth(lastX);
        }

        // Centers the group horizontally in targetPanel at height 28.
        levelTargetGroup.setPosition(targetPanel.getWidth() / 2, 28, Align.center);

        return levelTargetGroup;
    }

    @Override
    public Group getPreviewTargetGroup() {
        Label label = new Label("save the spaceships", SS.SKIN);
        label.setFontScale(0.7f);

        // Panel is 70 px wider than the label and 90 high, with the label centered in it.
        previewTargetPanel.setSize(label.getPrefWidth() + 70, 90);
        previewTargetPanel.setColor(Color.BLACK, getColor());
        label.setPosition((previewTargetPanel.getWidth() / 2) - (label.getPrefWidth() / 2),
                ((previewTargetPanel.getHeight() / 2) - (label.getHeight() / 2)));
        previewTargetPanel.addActor(label);

        // Blue item image centered on the panel's left edge at mid-height, shrunk by 0.25.
        Image image = new Image(SS.ATLAS.findRegion("grid/items/blue"));
        image.setPosition(0, previewTargetPanel.getHeight() / 2, Align.center);
        image.setOrigin(Align.center);
        image.scaleBy(-0.25f);
        previewTargetPanel.addActor(image);
        previewTargetPanel.addActor(image);

        return previewTargetPanel;
    }

    @Override
    public Group getFailedTargetGroup() {
        // A new panel is built on each call.
        failedTargetPanel = new PanelGroup();

        if (!allItemsCollected()) {
            Label label = new Label("spaceships not saved", SS.SKIN);
            label.setFontScale(0.7f);

            failedTargetPanel.setSize(label.getPrefWidth() + 70, 90);
            failedTargetPanel.setColor(Color.BLACK, getColor());
            label.setPosition((failedTargetPanel.getWidth() / 2) - (label.getPrefWidth() / 2),
                    ((failedTargetPanel.getHeight() / 2) - (label.getHeight() / 2)));
            failedTargetPanel.addActor(label);

            int xAdd = 0;
            int xStart = 0;

            // Spacing by goal count: three types sit at offsets -125, 0 and 125, two at -75 and
            // 75, and any other count stacks at offset 0.
            if (this.amounts.length == 3) {
                xAdd = 125;
                xStart = -125;
            } else if (this.amounts.length == 2) {
                xAdd = 150;
                xStart = -75;
            }

            for (int i = 0; i < itemTypes.size; i++) {
                ItemType type = itemTypes.get(i);

                Image image = new Image(SS.ATLAS.findRegion("grid/items/" + type.name()));
                image.setScale(0.8f);
                image.setOrigin(Align.center);
                image.setPosition(failedTargetPanel.getWidth() / 2 - image.getWidth() / 2 + xStart, -75);
                failedTargetPanel.addActor(image);

                // Enables color markup on the default font's shared data so the [LIGHT_GRAY] tag
                // colors the slash.
                SS.SKIN.getFont("default").getData().markupEnabled = true;

                // Shows delivered over total: amounts 3 with required 1 renders as "2 / 3".
                Label labelFraction = new Label((amounts[i] - required[i]) + " [LIGHT_GRAY]/[] " + amounts[i], SS.SKIN);
                labelFraction.setFontScale(0.5f);
                labelFraction.setPosition(failedTargetPanel.getWidth() / 2 - (labelFraction.getPrefWidth() * labelFraction.getScaleX()) / 2 + xStart, image.getY() - 45);
                failedTargetPanel.addActor(labelFraction);

                xStart += xAdd;
            }

            return failedTargetPanel;
        } else {
            // When every delivery was made, the failure must have another cause, so the superclass
            // panel is used.
            return super.getFailedTargetGroup();
        }
    }
}
