/*
 * Guides one swap on a metal level and then states the level goal. The constructor covers the
 * screen with overlay images except for a narrow strip, and shows a rotated sample of the metal
 * grid. While the group has a parent, isValidSwap accepts only the guided swap at step 0.
 * advanceEndTurn then moves to step 1, replaces the cut-out with a full-screen overlay and the
 * rules, and calls initCloseTutorial.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.matching;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.levels.TurnsLevel;

public class MetalTutorial extends AbstractMatchingTutorial {

    public MetalTutorial(LevelInterface li) {
        super(li);

        // The four overlays tile the screen except a 240 by 60 strip at x 170 to 410, y 692 to
        // 752. The left piece ends at 170, the right one starts at 410, and the middle pieces stop
        // at 692 and resume at 752.
        Image left = new Image(textureRegion);
        left.setSize(170, SS.HEIGHT);
        addActor(left);

        Image right = new Image(textureRegion);
        right.setSize(SS.WIDTH - 410, SS.HEIGHT);
        right.setPosition(410, 0);
        addActor(right);

        Image bottomMiddle = new Image(textureRegion);
        bottomMiddle.setSize(240, 692);
        bottomMiddle.setPosition(170, 0);
        addActor(bottomMiddle);

        Image topMiddle = new Image(textureRegion);
        topMiddle.setSize(240, SS.HEIGHT - 752);
        topMiddle.setPosition(170, 752);
        addActor(topMiddle);

        Label description = new Label("match the [RED]red[] asteroids to [LIGHT_GRAY]destroy[] the [LIGHT_GRAY]metal[]", SS.SKIN);
        // Sets the flag on the font's shared data rather than on this label. The later labels in
        // advanceEndTurn never set it, yet they still turn the [COLOR] tags into colors.
        description.getStyle().font.getData().markupEnabled = true;
        description.setFontScale(0.7f);
        description.setWidth(400);
        description.setWrap(true);
        description.setAlignment(Align.center);
        // Centers the 400-wide label at WIDTH / 2 - 200 and raises it 100 above the vertical
        // middle.
        description.setPosition(SS.WIDTH / 2 - description.getWidth() / 2,
                SS.HEIGHT / 2 - description.getHeight() / 2 + 100);
        addActor(description);

        Image grid = new Image(SS.ATLAS.findRegion("grid/metal"));
        grid.setOrigin(Align.center);
        grid.rotateBy(45);
        // Rotated about its own center and placed by its center, so the 45-degree turn keeps it on
        // the horizontal midpoint, 50 below the vertical middle.
        grid.setPosition(SS.WIDTH / 2, SS.HEIGHT / 2 - 50, Align.center);
        addActor(grid);

        // Starts the group fully transparent and fades it, children included, to opaque over half
        // a second.
        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public void advanceEndTurn() {
        // Drops the step 0 cut-out before building the next screen; past step 1 the group stays
        // empty but still fades in.
        clearChildren();
        step++;

        if (step == 1) {
            Image tapOverlay = new Image(textureRegion);
            tapOverlay.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(tapOverlay);

            Label description = new Label("making matches [LIGHT_GRAY]next[] to [LIGHT_GRAY]metal[] will " +
                    "[LIGHT_GRAY]destroy[] them\n\n" +
                    "remove all the [LIGHT_GRAY]ice[] in [LIGHT_GRAY]" + ((TurnsLevel) levelInterface).getTurnsLeft()
                    + "[] moves to complete the level", SS.SKIN);
            description.setFontScale(0.7f);
            description.setWidth(400);
            description.setWrap(true);
            description.setAlignment(Align.center);
            description.setPosition(SS.WIDTH / 2 - description.getWidth() / 2,
                    SS.HEIGHT / 2 - description.getHeight() / 2 + 75);

            addActor(description);

            Label tapContinue = new Label("[LIGHT_GRAY]tap anywhere to continue[]", SS.SKIN);
            tapContinue.setFontScale(0.5f);
            tapContinue.setWidth(250);
            tapContinue.setWrap(true);
            tapContinue.setAlignment(Align.center);
            tapContinue.setPosition(SS.WIDTH / 2 - tapContinue.getWidth() / 2, description.getY() - 150);
            addActor(tapContinue);

            initCloseTutorial();
        }

        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public boolean isValidSwap(Vector2 v1, Vector2 v2) {
        if (hasParent()) { // While the tutorial is shown only the guided swap is allowed
            // Only (2,7) with (3,7), in either order; from step 1 on nothing swaps until the group
            // loses its parent.
            return (step == 0 && (
                    (v1.x == 2 && v1.y == 7 && v2.x == 3 && v2.y == 7) ||
                    (v2.x == 2 && v2.y == 7 && v1.x == 3 && v1.y == 7)));
        } else {
            return true;
        }
    }
}
