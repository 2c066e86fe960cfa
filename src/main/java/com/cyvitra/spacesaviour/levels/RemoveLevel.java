/*
 * Runs a turns level whose extra target is to remove every obstacle of one type from the grid. A
 * matched obstacle of that type is lifted from the grid onto the stage and animated flying to the
 * target icon. Two counters track progress: remaining drops as soon as the match happens and
 * decides ending, completion and the failure panel. labelAmount drops only when the flight lands
 * and drives the live label and the completion tick. getLevelTargetGroup sets obstacleCount and
 * creates the icon and label, so it must run before the first match or update.
 */
package com.cyvitra.spacesaviour.levels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.obstacles.ObstacleInterface;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;

public class RemoveLevel extends TurnsLevel
{
    /**
     * Its name also forms the atlas region path "grid/" plus the type, and appears in every screen
     * text.
     */
    private ObstacleInterface.Type obstacleType;

    /**
     * Obstacles still to be matched, counted from the grid in initGrid and decremented per match.
     */
    private int remaining;
    /**
     * Total taken when getLevelTargetGroup ran; it is the denominator of both the live label and
     * the failure label.
     */
    private int obstacleCount;

    /**
     * Obstacles whose flight has not yet landed; starts equal to remaining in initGrid.
     */
    private int labelAmount;

    private Group levelTargetGroup;
    private Image targetImage;
    private Vector2 targetImageCoords;
    private Label targetLabel;

    @Override
    public Type getType()
    {
        return Type.remove;
    }

    public ObstacleInterface.Type getObstacleType()
    {
        return obstacleType;
    }

    @Override
    public void initGrid()
    {
        super.initGrid();
        remaining = grid.getObstacleCount(obstacleType);
        labelAmount = remaining;
    }

    @Override
    public Color getColor()
    {
        return Color.CYAN;
    }

    @Override
    public void processObstacleAsMatched(Actor actor)
    {
        // The icon's stage position is taken once, at the first obstacle match, so later moves of
        // the icon are not followed.
        if (targetImageCoords == null)
            targetImageCoords = targetImage.localToStageCoordinates(new Vector2());

        if (((ObstacleInterface) actor).getType().equals(obstacleType))
        {
            // Stage coordinates are read before removal and reapplied after adding to the stage,
            // so the obstacle leaves the grid without jumping.
            final Vector2 coords = actor.localToStageCoordinates(new Vector2());
            actor.remove();
            actor.setPosition(coords.x, coords.y);
            getGrid().getStage().addActor(actor);
            remaining--;

            // Spins in a random direction, taking between 0.25 and 1.25 s per turn, until removed.
            actor.addAction(Actions.forever(Actions.rotateBy(360 * MathUtils.randomSign(), MathUtils.random(0.25f, 1.25f), Interpolation.sine)));
            actor.addAction(
                    Actions.sequence(
                            Actions.moveTo(targetImageCoords.x, targetImageCoords.y, MathUtils.random(0.5f, 1f), Interpolation.sine),
                            Actions.run(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Runs when the flight lands, 0.5 to 1 s after the match, so
                                    // the label and tick trail the match by that time.
                                    SoundManager.play("sounds/grid/obstacleAchieve.mp3");

                                    labelAmount--;

                                    // The tick appears when the last flight lands, not when the
                                    // last obstacle is matched.
                                    if (labelAmount == 0)
                                        addCompletedTick(targetPanel, targetPanel.getWidth() / 2, targetPanel.getHeight() / 2, Align.center);
                                }
                            }),
                            Actions.removeActor()
                    )
            );

        }
        else
            super.processObstacleAsMatched(actor);
    }

    @Override
    public Group getLevelStartGroup()
    {
        Group group = new Group();

        Label label = new Label("remove all the " + obstacleType, SS.SKIN);
        label.setFontScale(0.7f);
        label.setX(SS.WIDTH / 2 - label.getPrefWidth() / 2);
        group.addActor(label);

        group.setHeight(label.getHeight());

        return group;
    }

    @Override
    public Group getLevelCompleteGroup()
    {
        Group group = new Group();

        Label label = new Label("all " + obstacleType + " removed", SS.SKIN);
        label.setFontScale(0.7f);
        label.setX(SS.WIDTH / 2 - label.getPrefWidth() / 2);
        group.addActor(label);

        group.setHeight(label.getHeight());

        return group;
    }

    @Override
    public Group getLevelTargetGroup()
    {
        // The total is fixed here, so it must match the count initGrid used for labelAmount.
        obstacleCount = grid.getObstacleCount(obstacleType);

        levelTargetGroup = new Group();

        targetImage = new Image(SS.ATLAS.findRegion("grid/" + obstacleType));
        targetImage.setOrigin(Align.center);
        targetImage.setSize(targetImage.getWidth() * 0.7f, targetImage.getHeight() * 0.7f);
        levelTargetGroup.addActor(targetImage);

        // Shows arrivals out of the total, starting at zero.
        targetLabel = new Label("0/" + obstacleCount, SS.SKIN, "italic");
        targetLabel.setFontScale(0.7f);
        targetLabel.setPosition(targetImage.getX(Align.right) + 15, targetImage.getY());
        levelTargetGroup.addActor(targetLabel);

        levelTargetGroup.setWidth(targetLabel.getX() + targetLabel.getPrefWidth());

        levelTargetGroup.setPosition(targetPanel.getWidth() / 2, 28, Align.center);

        return levelTargetGroup;
    }

    @Override
    public Group getPreviewTargetGroup()
    {
        Label label = new Label("remove the " + obstacleType, SS.SKIN);
        label.setFontScale(0.7f);
        previewTargetPanel.setSize(label.getPrefWidth() + 70, 90);
        previewTargetPanel.setColor(Color.BLACK, getColor());
        label.setPosition(previewTargetPanel.getWidth() / 2 - label.getPrefWidth() / 2, previewTargetPanel.getHeight() / 2 - label.getHeight() / 2);
        previewTargetPanel.addActor(label);

        Image obstacleImage = new Image(SS.ATLAS.findRegion("grid/" + obstacleType));
        // Centred on x 0, so half of the icon overhangs the panel's left edge; scaleBy(-0.25f)
        // about its centre leaves it at 0.75 size.
        obstacleImage.setPosition(0, previewTargetPanel.getHeight() / 2, Align.center);
        obstacleImage.setOrigin(Align.center);
        obstacleImage.scaleBy(-0.25f);
        previewTargetPanel.addActor(obstacleImage);

        return previewTargetPanel;
    }

    @Override
    public Group getFailedTargetGroup()
    {
        failedTargetPanel = new PanelGroup();

        // With nothing left to remove, this target did not cause the failure, so the parent's
        // panel is used.
        if (remaining > 0)
        {
            Label label = new Label(obstacleType + " not removed", SS.SKIN);
            label.setFontScale(0.7f);
            failedTargetPanel.setSize(label.getPrefWidth() + 70, 90);
            failedTargetPanel.setColor(Color.BLACK, getColor());
            label.setPosition(failedTargetPanel.getWidth() / 2 - label.getPrefWidth() / 2, failedTargetPanel.getHeight() / 2 - label.getHeight() / 2);
            failedTargetPanel.addActor(label);

            Image obstacleImage = new Image(SS.ATLAS.findRegion("grid/" + obstacleType));
            obstacleImage.setScale(0.8f);
            obstacleImage.setOrigin(Align.center);
            obstacleImage.setPosition(failedTargetPanel.getWidth() / 2 - obstacleImage.getWidth() / 2, -75);
            failedTargetPanel.addActor(obstacleImage);

            // Enables colour tags on the skin's shared default font, affecting every label that
            // uses it.
            SS.SKIN.getFont("default").getData().markupEnabled = true;

            // The subtraction runs before the string concatenation, e.g. 5 total and 2 remaining
            // reads "3 / 5" with a grey slash.
            label = new Label(obstacleCount - remaining + " [LIGHT_GRAY]/[] " + obstacleCount, SS.SKIN);
            label.setFontScale(0.5f);
            label.setPosition(failedTargetPanel.getWidth() / 2 - label.getPrefWidth() * label.getScaleX() / 2, obstacleImage.getY() - 45);
            failedTargetPanel.addActor(label);

            return failedTargetPanel;
        }
        else
            return super.getFailedTargetGroup();
    }

    @Override
    public void update(Grid grid)
    {
        super.update(grid);

        // Counts landed flights, e.g. 5 total with 3 still in the air or unmatched shows "2/5".
        targetLabel.setText(obstacleCount - labelAmount + "/" + obstacleCount);

        levelTargetGroup.setWidth(targetLabel.getX() + targetLabel.getPrefWidth());
        levelTargetGroup.setPosition(targetPanel.getWidth() / 2, 28, Align.center);
    }

    @Override
    public boolean hasEnded()
    {
        // Matching the last obstacle ends the level at once, without waiting for its flight to
        // land.
        return remaining <= 0 || super.hasEnded();
    }

    @Override
    public boolean isComplete()
    {
        // Completion needs both the removal target and the parent's own condition.
        return remaining <= 0 && super.isComplete();
    }
}
