/*
 * Plays a missile strike on one cell. A crosshair blinks between white and red over the cell while
 * a missile image, chosen at random from the atlas, flies in from off screen on the side opposite
 * the cell. When the missile arrives, the missile and crosshair are removed and two explosion
 * animations are added at the cell centre. The launch and warning sounds start as soon as the
 * object is built.
 */
package com.cyvitra.spacesaviour.engine.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.lib.actor.AnimationActor;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;

public class MissileBooster extends Group {

    /**
     * Seconds the missile takes to reach the cell.
     */
    public static final float ANIMATION_TIME = 1.75f;

    public MissileBooster (final Cell cell) {

        final Actor parentGrid = cell.getParent();

        final Image crosshair =  new Image(SS.ATLAS.findRegion("grid/crosshair"));
        crosshair.setPosition(cell.getX(Align.center), cell.getY(Align.center), Align.center);
        // Toggles the colour every 0.1 s until the crosshair is removed on impact.
        crosshair.addAction(Actions.forever(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (crosshair.getColor().equals(Color.WHITE))
                    crosshair.setColor(Color.RED);
                else
                    crosshair.setColor(Color.WHITE);
            }
        }))));
        addActor(crosshair);

        final TextureRegion region = SS.ATLAS.findRegions("grid/missile").random();

        final Image missile = new Image(new TextureRegionDrawable(region));
        missile.setOrigin(Align.center);
        float x, y;

        // A cell in the right half of the screen makes the missile start 20 units beyond the left
        // edge, and otherwise beyond the right edge. The vertical start is picked the same way,
        // against the screen height.
        if (parentGrid.getX() + cell.getX() >= SS.WIDTH/2)
            x = 0 - parentGrid.getX() - missile.getWidth() - 20;
        else
            x = SS.WIDTH + 20;

        if (parentGrid.getY() + cell.getY() >= SS.HEIGHT/2)
            y = 0 - missile.getHeight() - 20;
        else
            y = parentGrid.getHeight() + 20;


        // Heading from the start point to the cell, in degrees. Example: from (-120,-80) to
        // (200,160), atan2(240,320) is about 36.87°, so the image is turned by about -53.13°. The
        // two branches below differ by exactly 360°.
        double missileRotation = MathUtils.atan2(cell.getY() - y, cell.getX() - x) * 180.0 / Math.PI;

        if ((x < 0 && y < 0) || (x > 0 && y < 0)) missile.rotateBy((float) missileRotation - 90);
        else missile.rotateBy((float) missileRotation + 270);

        missile.setPosition(x, y);
        // exp10In starts slowly and speeds up sharply just before impact.
        missile.addAction(Actions.sequence(Actions.moveTo(cell.getX(), cell.getY(), ANIMATION_TIME, Interpolation.exp10In), Actions.run(new Runnable() {
            @Override
            public void run() {

                SoundManager.play("sounds/grid/missileExplode.mp3");

                missile.remove();
                crosshair.remove();
                AnimationActor animationActor1 = new AnimationActor(new Animation<TextureRegion>(0.05f, SS.ATLAS.findRegions("grid/missileExplosion/me")), true);
                animationActor1.setPosition(cell.getX() + Cell.WIDTH/2, cell.getY() + Cell.HEIGHT/2);
                // The first explosion takes the colour of the cell's matchable; the second keeps
                // its own colours.
                animationActor1.setColor(cell.getMatchable().getColor());
                addActor(animationActor1);
                AnimationActor animationActor2 = new AnimationActor(new Animation<TextureRegion>(0.1f, SS.ATLAS.findRegions("grid/missileExplosion2/me2")), true);
                animationActor2.setPosition(cell.getX() + Cell.WIDTH/2, cell.getY() + Cell.HEIGHT/2);
                addActor(animationActor2);
            }
        })));

        addActor(missile);

        SoundManager.play("sounds/grid/missile.mp3");
        SoundManager.play("sounds/grid/missileWarning.mp3");
    }

}
