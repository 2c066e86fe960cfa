/*
 * Guides one swap on a wire level and then states the level goal. The constructor covers the
 * screen with overlay images except for an L-shaped gap, and shows a rotated sample of the wire
 * grid. While the group has a parent, isValidSwap accepts only the swap of (2,0) with (3,0) at
 * step 0. advanceEndTurn then moves to step 1, replaces the cut-out with a full-screen overlay and
 * the rules, and calls initCloseTutorial. Once the group is removed, every swap is allowed.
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

public class WireTutorial extends AbstractMatchingTutorial {

    public WireTutorial(LevelInterface li) {
        super(li);

        // The gap is a 120 by 60 row at x 230 to 350, y 272 to 332, plus a 60 by 120 column above
        // its right half at x 290 to 350, y 332 to 452. The top is split so the right piece starts
        // 120 higher than the left.
        Image left = new Image(textureRegion);
        left.setSize(230, SS.HEIGHT);
        addActor(left);

        Image right = new Image(textureRegion);
        right.setSize(SS.WIDTH - 350, SS.HEIGHT);
        right.setPosition(350, 0);
        addActor(right);

        Image bottomMiddle = new Image(textureRegion);
        bottomMiddle.setSize(120, 272);
        bottomMiddle.setPosition(230, 0);
        addActor(bottomMiddle);

        Image topSmallLeft = new Image(textureRegion);
        topSmallLeft.setSize(60, SS.HEIGHT - 332);
        topSmallLeft.setPosition(230, 332);
        addActor(topSmallLeft);

        Image topSmallRight = new Image(textureRegion);
        topSmallRight.setSize(60, SS.HEIGHT - 452);
        topSmallRight.setPosition(290, 452);
        addActor(topSmallRight);

        Label description = new Label("match the [PINK]pink[] asteroids to [LIGHT_GRAY]destroy[] the [LIGHT_GRAY]wire[]", SS.SKIN);
        // Enables color tags on the font's shared data; the step 1 labels rely on this because
        // they never set it.
        description.getStyle().font.getData().markupEnabled = true;
        description.setFontScale(0.7f);
        description.setWidth(400);
        description.setWrap(true);
        description.setAlignment(Align.center);
        description.setPosition(SS.WIDTH / 2 - description.getWidth() / 2,
                SS.HEIGHT / 2 - description.getHeight() / 2 + 200);
        addActor(description);

        Image grid = new Image(SS.ATLAS.findRegion("grid/wire"));
        grid.setOrigin(Align.center);
        grid.rotateBy(45);
        // Rotated about its own center and placed by its center, 75 above the screen midpoint, so
        // the 45-degree turn does not shift it sideways.
        grid.setPosition(SS.WIDTH / 2, SS.HEIGHT / 2 + 75, Align.center);
        addActor(grid);

        // Fades the whole group, children included, from transparent to opaque over half a second.
        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public void advanceEndTurn() {
        // Clears the step 0 cut-out; past step 1 the group stays empty but still fades in.
        clearChildren();
        step++;

        if (step == 1) {
            Image tapOverlay = new Image(textureRegion);
            tapOverlay.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(tapOverlay);

            Label description = new Label("matching [LIGHT_GRAY]asteroids[] under [LIGHT_GRAY]wire[] will " +
                    "[LIGHT_GRAY]release[] it\n\n" +
                    "mine the [LIGHT_GRAY]asteroids[] in [LIGHT_GRAY]" + ((TurnsLevel) levelInterface).getTurnsLeft()
                    + "[] moves to complete the level", SS.SKIN);
            description.setFontScale(0.7f);
            description.setWidth(400);
            description.setAlignment(Align.center);
            description.setWrap(true);

            description.setPosition(SS.WIDTH / 2 - description.getWidth() / 2,
                    SS.HEIGHT / 2 - description.getHeight() / 2 + 75);

            addActor(description);

            Label tapContinue = new Label("[LIGHT_GRAY]tap anywhere to continue[]", SS.SKIN);
            tapContinue.setFontScale(0.5f);
            tapContinue.setWidth(250);
            tapContinue.setAlignment(Align.center);
            tapContinue.setWrap(true);
            tapContinue.setAlignment(Align.center);
            // Sits 150 below the description's bottom edge.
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
            // Only (2,0) with (3,0), in either order; from step 1 on nothing swaps until the group
            // loses its parent.
            return (step == 0 && (
                    (v1.x == 2 && v1.y == 0 && v2.x == 3 && v2.y == 0) ||
                            (v2.x == 2 && v2.y == 0 && v1.x == 3 && v1.y == 0)));
        } else {
            return true;
        }
    }
}
