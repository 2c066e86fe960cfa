/*
 * Base for panels that slide in from below the screen and slide out when closed: the constructor
 * starts the rise, and touchUp reverses it for the close button and then detaches the group.
 */
package com.cyvitra.spacesaviour.ui.groups.overlay;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.ui.groups.CloseableGroup;

public abstract class BottomOverlay extends CloseableGroup {

    protected static final float ANIMATION_TIME = 0.25f;
    private Image overlay = new Image(SS.ATLAS.findRegion("ui/overlay"));

    public BottomOverlay(int width, int height) {
        super(width, height);

        overlay.setSize(width, height);
        // Index 0 keeps the overlay behind every child that a subclass adds later.
        addActorAt(0, overlay);

        // animation
        moveBy(0, -height);
        addAction(Actions.moveBy(0, height, ANIMATION_TIME, Interpolation.sine));
    }

    @Override
    protected void touchUp(Actor clickedButton) {
        if (clickedButton.equals(closeButton)) {
            addAction(Actions.moveBy(0, -getHeight(), ANIMATION_TIME, Interpolation.sine));
            // Removal waits 4 × 0.25 = 1 s, well after the 0.25 s slide-out, so the group leaves
            // the stage only once it is off-screen.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    remove();
                }
            }, ANIMATION_TIME * 4);
        }
    }
}
