/*
 * Base modal window. The constructor fades in a full-screen overlay, slides a window frame and a
 * pulsing panel down from above the screen, fades in a title and plays a sound. setColor tints the
 * panel and a rocket particle effect. act moves that effect with the window each frame, and draw
 * renders it on top. touchUp reverses the entrance and removes the group after REMOVE_DELAY, once
 * the 0.5 s animations are done; subclasses call it through super and add their own exits.
 */
package com.cyvitra.spacesaviour.ui.groups.window;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.ui.groups.CloseableGroup;

public abstract class WindowGroup extends CloseableGroup {

    /**
     * Static, so one switch turns the rocket particles on or off for every window.
     */
    public static boolean SHOW_PARTICLE_EFFECT = true;

    protected final float ANIMATION_TIME = 0.5f;
    /**
     * Longer than ANIMATION_TIME, so exit animations end before the group is removed.
     */
    protected final float REMOVE_DELAY = 1.0f;

    private Image overlay;
    private Image window;
    private Image panel;
    private Label titleLabel;

    /**
     * The instance loaded by the asset manager, so tinting and updating it here acts on that
     * shared asset.
     */
    private ParticleEffect rocketEffect;

    public WindowGroup(String title) {
        super(SS.WIDTH, SS.HEIGHT);

        // Create overlay
        overlay = new Image(SS.ATLAS.findRegion("ui/overlay"));
        overlay.getColor().a = 0.0f;
        overlay.addAction(fadeIn(ANIMATION_TIME, Interpolation.sine));
        // Placed before the close button so the button draws above the dimming overlay.
        addActorBefore(closeButton, overlay);

        // Create window
        window = new Image(SS.ATLAS.findRegion("ui/window/window"));
        // Starts just above the top edge and slides down to 15 units above the vertical centre.
        window.setPosition(SS.WIDTH / 2 - window.getWidth() / 2, SS.HEIGHT);
        window.addAction(moveTo(SS.WIDTH / 2 - window.getWidth() / 2, SS.HEIGHT / 2 - window.getHeight() / 2 + 15,
                ANIMATION_TIME, Interpolation.sine));
        addActor(window);

        // Create panel
        panel = new Image(SS.ATLAS.findRegion("ui/window/panel"));
        // Uses the window's width so the panel lines up with the window frame.
        panel.setPosition(SS.WIDTH / 2 - window.getWidth() / 2, SS.HEIGHT);
        panel.addAction(moveTo(SS.WIDTH / 2 - window.getWidth() / 2, SS.HEIGHT / 2 - window.getHeight() / 2 + 15,
                ANIMATION_TIME,
                Interpolation.sine));
        // Pulses between 75% and full opacity, one second each way, forever.
        panel.addAction(forever(sequence(alpha(0.75f, 1.0f), alpha(1.0f, 1.0f))));
        addActor(panel);

        // Create title label
        titleLabel = new Label(title, SS.SKIN);
        titleLabel.setPosition(SS.WIDTH / 2 - titleLabel.getPrefWidth() / 2, SS.HEIGHT - 153);
        titleLabel.getColor().a = 0.0f;
        titleLabel.addAction(fadeIn(ANIMATION_TIME, Interpolation.sine));
        addActor(titleLabel);

        // Create rocket effect
        rocketEffect = SS.ASSET_MANAGER.get("particles/windowRocket.p", ParticleEffect.class);

        SoundManager.play("sounds/ui/panelDown.mp3");

    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);

        panel.setColor(color);

        // Particle effects
        float[] tintColors = rocketEffect.getEmitters().get(0).getTint()
                .getColors();
        // Only emitter 0 is tinted, and only in red, green and blue.
        tintColors[0] = color.r;
        tintColors[1] = color.g;
        tintColors[2] = color.b;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Draw particles
        if (SHOW_PARTICLE_EFFECT)
            rocketEffect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Update particle effects
        rocketEffect.setPosition(59, window.getY() + 30);
        rocketEffect.update(delta);
        // The same effect is stepped twice per frame, at x 59 and mirrored at WIDTH - 59, both 30
        // units above the window's current bottom, so it advances 2 × delta each frame.
        rocketEffect.setPosition(SS.WIDTH - 59, window.getY() + 30);
        rocketEffect.update(delta);
    }

    @Override
    protected void touchUp(Actor actor) {
        overlay.addAction(fadeOut(ANIMATION_TIME, Interpolation.sine));
        // Slides to x 0 rather than the centred x, up past the top edge.
        window.addAction(moveTo(0, SS.HEIGHT, ANIMATION_TIME, Interpolation.sine));
        panel.addAction(moveTo(0, SS.HEIGHT, ANIMATION_TIME, Interpolation.sine));
        titleLabel.addAction(fadeOut(ANIMATION_TIME, Interpolation.sine));

        SoundManager.play("sounds/ui/panelUp.mp3");

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Runs after REMOVE_DELAY and detaches this group from its parent.
                WindowGroup.this.remove();
            }
        }, REMOVE_DELAY);
    }

}
