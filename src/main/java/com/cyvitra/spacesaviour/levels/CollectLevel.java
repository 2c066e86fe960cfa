/*
 * Runs a turn-limited goal in which matched pieces of each listed type count down toward a target
 * amount. initGrid copies the targets into two countdowns. required drops as soon as a match is
 * handled and decides completion. labelAmounts drops only when the flying copy of the piece
 * reaches its target icon, and update writes it to the labels. getLevelTargetGroup fills the icon
 * and label maps, so it must run before matches are processed or update is called.
 */
package com.cyvitra.spacesaviour.levels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;

public class CollectLevel extends TurnsLevel {

    /**
     * Goal types in display order; index i here lines up with index i of amounts, required and
     * labelAmounts.
     */
    private Array<Matchable.Type> types;
    /**
     * Target count per type; never changed here, so it stays the source for both countdown copies
     * and the total shown in the failure summary.
     */
    private int[] amounts;
    /**
     * Remaining count per type, lowered the moment a match is processed; completion and early
     * ending read only this array.
     */
    private int[] required;
    /**
     * Displayed remaining count, lowered only when an animation lands, so it trails required by
     * however many pieces are still in flight.
     */
    private int[] labelAmounts;
    private ObjectMap<Matchable.Type, Label> labelMap;
    private ObjectMap<Matchable.Type, Image> asteroidImages;
    /**
     * Stage position of each target icon, computed on first use and reused for later pieces of
     * that type.
     */
    private ObjectMap<Matchable.Type, Vector2> asteroidCoords;
    private Group levelTargetGroup;

    private Array<TextureAtlas.AtlasRegion> asteroids = SS.ATLAS.findRegions("asteroids/asteroid");

    @Override
    public LevelInterface.Type getType() {
        return LevelInterface.Type.collect;
    }

    @Override
    public void initGrid() {
        // Clones keep the countdowns separate from amounts and from each other.
        required = this.amounts.clone();

        labelAmounts = this.amounts.clone();

        labelMap = new ObjectMap<Matchable.Type, Label>();
        asteroidImages = new ObjectMap<Matchable.Type, Image>();
        asteroidCoords = new ObjectMap<Matchable.Type, Vector2>();

        super.initGrid();
    }

    @Override
    public Color getColor() {
        return Color.YELLOW;
    }

    @Override
    public void processMatchableAsMatched(Matchable matchable) {
        // Star-special pieces count toward no goal and return before the superclass call, so this
        // method does nothing else with them.
        if (matchable.hasSpecial(Matchable.Special.star)) {
            return;
        }

        Matchable.Type type = null;

        // Takes the first entry of types that the piece has and stops there, so a piece with
        // several types counts only for the earliest one listed.
        for (int i = 0; i < types.size && type == null; i++) {
            if (matchable.hasType(types.get(i))) {
                type = types.get(i);
            }
        }

        // If no type matched, index is -1, but it is read only inside the non-null branch below.
        final int index = types.indexOf(type, false);

        if (type != null) {
            // Counts only while the goal is still open: required 1 becomes 0 and animates, while
            // at 0 a further match skips the count and animation but still reaches the superclass
            // call.
            if (required[index] - 1 >= 0) {
                required[index]--;

                Vector2 targetPos = asteroidCoords.get(type);
                if (targetPos == null) {
                    // Converts the icon's local origin to stage space once, then caches it per
                    // type.
                    targetPos = asteroidImages.get(type).localToStageCoordinates(new Vector2());
                    asteroidCoords.put(type, targetPos);
                }

                // The anonymous Runnable needs a final variable, and type is reassigned above.
                final Matchable.Type finalType = type;

                // The copy lives on the stage rather than the grid so it can fly from the grid
                // cell to the target panel in one coordinate space.
                Vector2 screenPos = matchable.localToStageCoordinates(new Vector2());
                Image image = new Image(matchable.getDrawable());
                image.setOrigin(Align.center);
                image.setColor(matchable.getColor());
                image.setPosition(screenPos.x, screenPos.y);
                getGrid().getStage().addActor(image);

                // Endless spin of one full turn in a random direction, every 0.25 to 1.25 seconds;
                // it stops when removeActor ends the sequence below.
                image.addAction(Actions.forever(Actions.rotateBy((MathUtils.randomSign() * 360), MathUtils.random(0.25f, 1.25f), Interpolation.sine)));
                // Moves for 0.5 to 1 second, then runs the arrival callback, then removes the
                // image from the stage.
                image.addAction(Actions.sequence(Actions.moveTo(targetPos.x, targetPos.y, MathUtils.random(0.5f, 1f), Interpolation.sine), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.play("sounds/grid/obstacleAchieve.mp3");

                        // For example, labelAmounts 1 becomes 0 and a tick is placed at the icon's
                        // position inside levelTargetGroup.
                        labelAmounts[index]--;
                        if (labelAmounts[index] == 0) {
                            Image targetImage = asteroidImages.get(finalType);
                            addCompletedTick(levelTargetGroup, targetImage.getX(), targetImage.getY(), Align.bottomLeft);
                        }
                    }
                }), Actions.removeActor()));
            }
        }

        super.processMatchableAsMatched(matchable);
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
        // Ends early once every goal is met, otherwise falls back to the superclass rule.
        return allItemsCollected() || super.hasEnded();
    }

    @Override
    public boolean isComplete() {
        // A win needs both the goals here and the superclass condition.
        return allItemsCollected() && super.isComplete();
    }

    @Override
    public void update(Grid grid) {
        super.update(grid);

        //Update labels with correct number
        for (int i = 0; i < types.size; i++) {
            // labelMap is filled in getLevelTargetGroup, which must have run before the first
            // update.
            Label label = labelMap.get(types.get(i));
            label.setText("" + labelAmounts[i]);
        }
    }

    @Override
    public Group getLevelStartGroup() {
        Group group = new Group();

        Label label = new Label("mine the asteroids", SS.SKIN);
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

        Label label = new Label("you mined the asteroids", SS.SKIN);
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

        // Lays icons left to right: each label sits 10 px past the scaled icon, the next icon 10
        // px past the label, and the group width tracks the last edge.
        for (int i = 0; i < types.size; i++) {
            Matchable.Type type = types.get(i);

            Image image = new Image(asteroids.random());
            image.setColor(Matchable.getTypeColor(type));
            image.setScale(0.75f);
            image.setX(lastX);
            levelTargetGroup.addActor(image);
            asteroidImages.put(type, image);

            Label label = new Label("" + required[i], SS.SKIN);
            label.setFontScale(0.6f);
            label.setX(image.getX() + ((image.getWidth() * image.getScaleX())) + 10);
            levelTargetGroup.addActor(label);
            labelMap.put(type, label);

            lastX = label.getX() + label.getPrefWidth() + 10;
            levelTargetGroup.setWidth(lastX);
        }

        // Centers the group horizontally in targetPanel at height 28.
        levelTargetGroup.setPosition(targetPanel.getWidth() / 2, 28, Align.center);

        return levelTargetGroup;
    }

    @Override
    public Group getPreviewTargetGroup() {
        Label label = new Label("mine the asteroids", SS.SKIN);
        label.setFontScale(0.7f);

        // Panel is 70 px wider than the label and 90 high, with the label centered in it.
        previewTargetPanel.setSize(label.getPrefWidth() + 70, 90);
        previewTargetPanel.setColor(Color.BLACK, getColor());
        label.setPosition((previewTargetPanel.getWidth() / 2) - (label.getPrefWidth() / 2),
                ((previewTargetPanel.getHeight() / 2) - (label.getHeight() / 2)));
        previewTargetPanel.addActor(label);

        // Uses the fifth asteroid region, centered on the panel's left edge at mid-height and
        // shrunk by 0.1.
        Image image = new Image(asteroids.get(4));
        image.setPosition(0, previewTargetPanel.getHeight() / 2, Align.center);
        image.setOrigin(Align.center);
        image.scaleBy(-0.1f);
        previewTargetPanel.addActor(image);
        previewTargetPanel.addActor(image);

        return previewTargetPanel;
    }

    @Override
    public Group getFailedTargetGroup() {
        // A new panel is built on each call.
        failedTargetPanel = new PanelGroup();

        if (!allItemsCollected()) {
            Label label = new Label("asteroids not mined", SS.SKIN);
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

            for (int i = 0; i < types.size; i++) {
                Matchable.Type type = types.get(i);

                Image image = new Image(asteroids.random());
                image.setScale(0.8f);
                image.setOrigin(Align.center);
                image.setPosition(failedTargetPanel.getWidth() / 2 - image.getWidth() / 2 + xStart, -75);
                image.setColor(Matchable.getTypeColor(type));
                failedTargetPanel.addActor(image);

                // Enables color markup on the default font's shared data so the [LIGHT_GRAY] tag
                // colors the slash instead of printing.
                SS.SKIN.getFont("default").getData().markupEnabled = true;

                // Shows collected over total: amounts 10 with required 4 renders as "6 / 10".
                Label labelFraction = new Label((amounts[i] - required[i]) + " [LIGHT_GRAY]/[] " + amounts[i], SS.SKIN);
                labelFraction.setFontScale(0.5f);
                labelFraction.setPosition(failedTargetPanel.getWidth() / 2 - (labelFraction.getPrefWidth() * labelFraction.getScaleX()) / 2 + xStart, image.getY() - 45);
                failedTargetPanel.addActor(labelFraction);

                xStart += xAdd;
            }

            return failedTargetPanel;
        } else {
            // When every goal was met, the failure must have another cause, so the superclass
            // panel is used.
            return super.getFailedTargetGroup();
        }
    }
}
