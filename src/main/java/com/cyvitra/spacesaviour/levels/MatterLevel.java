/*
 * Runs a turns level whose extra target is to destroy every matter obstacle on the grid. The
 * remaining counter is refreshed from the grid in initGrid, getLevelTargetGroup and update, and
 * decremented in between when a matter obstacle is matched, so the completion tick can appear at
 * once. That counter ends the level early, is required for completion and decides whether the
 * failure panel shows this target. MatterParticleActor draws the dark matter particle effect used
 * as the icon on the target, preview and failure panels.
 */
package com.cyvitra.spacesaviour.levels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.obstacles.ObstacleInterface;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;

public class MatterLevel extends TurnsLevel
{
    /**
     * Fixed to matter; every count, comparison and text in this class uses it.
     */
    private ObstacleInterface.Type obstacleType = ObstacleInterface.Type.matter;

    /**
     * Matter obstacles still on the grid; it can only drop between recounts, and the recount in
     * update overwrites any interim decrement.
     */
    private int remaining;

    private Group levelTargetGroup;
    private Label targetLabel;

    @Override
    public Type getType()
    {
        return Type.matter;
    }

    @Override
    public void initGrid()
    {
        super.initGrid();
        remaining = grid.getObstacleCount(obstacleType);
    }

    @Override
    public Color getColor()
    {
        return Color.RED;
    }

    @Override
    public void processObstacleAsMatched(Actor actor)
    {
        // Obstacles of any other type fall through to TurnsLevel's handling.
        if (((ObstacleInterface) actor).getType().equals(obstacleType))
        {
            remaining--;
            // Exact equality adds the tick only on the decrement that takes the count from 1 to 0.
            if (remaining == 0)
                addCompletedTick(targetPanel, targetPanel.getWidth() / 2, targetPanel.getHeight() / 2, Align.center);
        }
        else
            super.processObstacleAsMatched(actor);
    }

    @Override
    public Group getLevelStartGroup()
    {
        Group group = new Group();

        Label label = new Label("destroy all the " + obstacleType, SS.SKIN);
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

        Label label = new Label("all " + obstacleType + " destroyed", SS.SKIN);
        label.setFontScale(0.7f);
        label.setX(SS.WIDTH / 2 - label.getPrefWidth() / 2);
        group.addActor(label);

        group.setHeight(label.getHeight());

        return group;
    }

    @Override
    public Group getLevelTargetGroup()
    {
        // Recounting here makes the label start from the grid as it stands now, even if it changed
        // since initGrid.
        remaining = grid.getObstacleCount(obstacleType);

        levelTargetGroup = new Group();

        MatterParticleActor actor
                = new MatterParticleActor();
        actor.setScale(0.7f);
        actor.moveBy(-10, 0);
        levelTargetGroup.addActor(actor);

        targetLabel = new Label(remaining + "", SS.SKIN, "italic");
        targetLabel.setFontScale(0.7f);
        // The number sits 55 units right of the particle actor, and the group width runs from 0 to
        // the label's right edge so that centring covers both; e.g. actor at -10 and a 20-wide
        // label give x 45 and width 65.
        targetLabel.setPosition(actor.getX() + 55, actor.getY());
        levelTargetGroup.addActor(targetLabel);

        levelTargetGroup.setWidth(targetLabel.getX() + targetLabel.getPrefWidth());

        // The group's height stays 0, so y 28 is the line on which it is centred inside the target
        // panel.
        levelTargetGroup.setPosition(targetPanel.getWidth() / 2, 28, Align.center);

        return levelTargetGroup;
    }

    @Override
    public Group getPreviewTargetGroup()
    {
        Label label = new Label("destroy the " + obstacleType, SS.SKIN);
        label.setFontScale(0.7f);
        // The panel is sized to the label width plus a 70 margin and a fixed height of 90, and the
        // label is then centred in it.
        previewTargetPanel.setSize(label.getPrefWidth() + 70, 90);
        previewTargetPanel.setColor(Color.BLACK, getColor());
        label.setPosition(previewTargetPanel.getWidth() / 2 - label.getPrefWidth() / 2, previewTargetPanel.getHeight() / 2 - label.getHeight() / 2);
        previewTargetPanel.addActor(label);

        MatterParticleActor actor
                = new MatterParticleActor();
        actor.setScale(0.65f);
        actor.moveBy(-15, 25);
        previewTargetPanel.addActor(actor);

        return previewTargetPanel;
    }

    @Override
    public Group getFailedTargetGroup()
    {
        failedTargetPanel = new PanelGroup();

        // With no matter left, this target did not cause the failure, so the parent's panel is
        // returned instead.
        if (remaining > 0)
        {
            Label label = new Label(obstacleType + " not destroyed", SS.SKIN);
            label.setFontScale(0.7f);
            failedTargetPanel.setSize(label.getPrefWidth() + 70, 90);
            failedTargetPanel.setColor(Color.BLACK, getColor());
            label.setPosition(failedTargetPanel.getWidth() / 2 - label.getPrefWidth() / 2, failedTargetPanel.getHeight() / 2 - label.getHeight() / 2);
            failedTargetPanel.addActor(label);

            MatterParticleActor actor
                    = new MatterParticleActor();
            actor.setPosition(failedTargetPanel.getWidth() / 2, -75);
            actor.moveBy(-30, 0);
            failedTargetPanel.addActor(actor);

            // Markup is turned on for the skin's shared default font so that the colour tags in
            // the next label are parsed rather than printed; this affects every label drawn with
            // that font.
            SS.SKIN.getFont("default").getData().markupEnabled = true;

            // With 3 left this reads "3 left", with the number in light grey.
            label = new Label("[LIGHT_GRAY]" + remaining + "[] left", SS.SKIN);
            label.setFontScale(0.5f);
            // Centred horizontally on the panel, 45 units below the particle actor.
            label.setPosition(failedTargetPanel.getWidth() / 2 - label.getPrefWidth() * label.getScaleX() / 2, actor.getY() - 45);
            failedTargetPanel.addActor(label);

            return failedTargetPanel;
        }
        else
            return super.getFailedTargetGroup();
    }

    @Override
    public void update(Grid grid)
    {
        // Recounted after the parent's update; targetLabel and levelTargetGroup exist only once
        // getLevelTargetGroup has run.
        super.update(grid);

        remaining = grid.getObstacleCount(obstacleType);
        targetLabel.setText(remaining);

        // The width and centring are redone because the number's width changes, e.g. going from 10
        // to 9.
        levelTargetGroup.setWidth(targetLabel.getX() + targetLabel.getPrefWidth());
        levelTargetGroup.setPosition(targetPanel.getWidth() / 2, 28, Align.center);
    }

    @Override
    public boolean hasEnded()
    {
        // Clearing all matter ends the level even while turns remain.
        return remaining <= 0 || super.hasEnded();
    }

    @Override
    public boolean isComplete()
    {
        // Completion needs both the matter target and the parent's own condition.
        return remaining <= 0 && super.isComplete();
    }

    /**
     * Actor holding its own copy of the dark matter particle effect; the copy constructor gives
     * each actor separate emitters, so scaling one leaves the asset manager's template unchanged.
     */
    public class MatterParticleActor extends Actor
    {
        private ParticleEffect particleEffect;

        public MatterParticleActor()
        {
            particleEffect = new ParticleEffect(SS.ASSET_MANAGER.get("particles/darkMatter.p", ParticleEffect.class));
        }

        /**
         * Does not call super, so the actor's own scale stays at 1; instead each emitter's scale,
         * velocity, spawn area and offsets are multiplied. Values are read from their current
         * maxima, so repeated calls compound: setScale(0.7f) twice leaves 0.49 of the original.
         * setHigh and setLow put min and max at the same scaled value.
         */
        @Override
        public void setScale(float amount)
        {
            for (ParticleEmitter emitter : particleEffect.getEmitters())
            {
                emitter.getXScale().setHigh(emitter.getXScale().getHighMax() * amount);
                emitter.getXScale().setLow(emitter.getXScale().getLowMax() * amount);

                emitter.getYScale().setHigh(emitter.getYScale().getHighMax() * amount);
                emitter.getYScale().setLow(emitter.getYScale().getLowMax() * amount);

                emitter.getVelocity().setHigh(emitter.getVelocity().getHighMax() * amount);
                emitter.getVelocity().setLow(emitter.getVelocity().getLowMax() * amount);

                emitter.getSpawnHeight().setHighMax(emitter.getSpawnHeight().getHighMax() * amount);
                emitter.getSpawnHeight().setLowMax(emitter.getSpawnHeight().getLowMax() * amount);

                emitter.getSpawnHeight().setHighMin(emitter.getSpawnHeight().getHighMin() * amount);
                emitter.getSpawnHeight().setLowMin(emitter.getSpawnHeight().getLowMin() * amount);

                emitter.getSpawnWidth().setHighMax(emitter.getSpawnWidth().getHighMax() * amount);
                emitter.getSpawnWidth().setLowMax(emitter.getSpawnWidth().getLowMax() * amount);

                emitter.getSpawnWidth().setHighMin(emitter.getSpawnWidth().getHighMin() * amount);
                emitter.getSpawnWidth().setLowMin(emitter.getSpawnWidth().getLowMin() * amount);

                emitter.getXOffsetValue().setLowMax(emitter.getXOffsetValue().getLowMax() * amount);
                emitter.getXOffsetValue().setLowMin(emitter.getXOffsetValue().getLowMin() * amount);

                emitter.getYOffsetValue().setLowMax(emitter.getYOffsetValue().getLowMax() * amount);
                emitter.getYOffsetValue().setLowMin(emitter.getYOffsetValue().getLowMin() * amount);
            }
        }

        /**
         * The effect is moved to the actor's position every frame before it is advanced, so
         * setPosition and moveBy on the actor carry the particles with it.
         */
        @Override
        public void act(float delta)
        {
            super.act(delta);
            particleEffect.setPosition(getX(), getY());
            particleEffect.update(delta);
        }

        @Override
        public void draw(Batch batch, float parentAlpha)
        {
            super.draw(batch, parentAlpha);
            particleEffect.draw(batch);
        }
    }
}
