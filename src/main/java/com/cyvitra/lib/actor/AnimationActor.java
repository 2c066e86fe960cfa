/*
 * Scene2d actor that plays a texture-region animation, advancing its own clock by the frame delta
 * on each draw and tinting frames with the actor's colour. It can remove itself from the stage
 * once the animation reports it has finished.
 */
package com.cyvitra.lib.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AnimationActor extends Actor {

    private Animation<TextureRegion> animation;
    private float stateTime;
    private boolean removeOnComplete;

    public AnimationActor(Animation<TextureRegion> animation) {
        this(animation, false);
    }

    public AnimationActor(Animation<TextureRegion> animation, boolean removeOnComplete) {
        this.animation = animation;
        this.removeOnComplete = removeOnComplete;
    }

    @Override
    public void setPosition(float x, float y) {
        // Treats x, y as the centre of the current key frame; the halves use integer division, so
        // a 65x32 frame placed at (100, 100) gets its corner at (68, 84).
        super.setPosition(x - animation.getKeyFrame(stateTime).getRegionWidth() / 2, y - animation.getKeyFrame(stateTime).getRegionHeight() / 2);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        stateTime += Gdx.graphics.getDeltaTime();

        if (removeOnComplete) {
            if (animation.isAnimationFinished(stateTime)) {
                // After removal the current frame is still drawn this one last time.
                remove();
            }
        }

        batch.setColor(getColor());
        batch.draw(animation.getKeyFrame(stateTime), getX(), getY());
        batch.setColor(Color.WHITE);
    }

}
