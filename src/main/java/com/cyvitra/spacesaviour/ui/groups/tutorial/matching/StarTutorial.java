/*
 * Walks a score level through creating a star and then matching it, in three steps driven by
 * advanceEndTurn. Each step rebuilds overlay images that leave only the guided cells open. While
 * the group has a parent, isValidSwap accepts only what the current step expects. Step 0 wants
 * cells (3,4) and (3,3) swapped, and step 1 wants any swap touching (3,3). Step 2 shows the score
 * goal and calls initCloseTutorial.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.matching;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class StarTutorial extends AbstractMatchingTutorial {

    public StarTutorial(LevelInterface li) {
        super(li);

        // The six overlays leave a T-shaped gap: a 300 by 60 row at x 170 to 470, y 452 to 512,
        // plus a 60 by 60 cell above its middle at x 290 to 350, y 512 to 572. The top is split
        // into three pieces so the middle one can start 60 higher than its neighbours.
        Image left = new Image(textureRegion);
        left.setSize(170, SS.HEIGHT);
        addActor(left);

        Image right = new Image(textureRegion);
        right.setSize(SS.WIDTH - 470, SS.HEIGHT);
        right.setPosition(470, 0);
        addActor(right);

        Image bottomMiddle = new Image(textureRegion);
        bottomMiddle.setSize(300, 452);
        bottomMiddle.setPosition(170, 0);
        addActor(bottomMiddle);

        Image topSmallLeft = new Image(textureRegion);
        topSmallLeft.setSize(120, SS.HEIGHT - 512);
        topSmallLeft.setPosition(170, 512);
        addActor(topSmallLeft);

        Image topSmallMiddle = new Image(textureRegion);
        topSmallMiddle.setSize(60, SS.HEIGHT - 572);
        topSmallMiddle.setPosition(290, 572);
        addActor(topSmallMiddle);

        Image topSmallRight = new Image(textureRegion);
        topSmallRight.setSize(120, SS.HEIGHT - 512);
        topSmallRight.setPosition(350, 512);
        addActor(topSmallRight);

        Label description = new Label("try matching [LIGHT_GRAY]5[] asteroids in a row\n\n" +
                "swipe the [YELLOW]yellow[] asteroid [LIGHT_GRAY]down[] to create a star", SS.SKIN);
        // Enables color tags on the font's shared data; the labels built in advanceEndTurn rely on
        // this and never set it themselves.
        description.getStyle().font.getData().markupEnabled = true;
        description.setFontScale(0.7f);
        description.setWidth(400);
        description.setWrap(true);
        description.setAlignment(Align.center);
        description.setPosition(SS.WIDTH / 2 - description.getWidth() / 2,
                SS.HEIGHT / 2 - description.getHeight() / 2 + 240);
        addActor(description);

        // Fades the whole group, children included, from transparent to opaque over half a second.
        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public void advanceEndTurn() {
        // Removes the previous step's overlays first; after step 2 nothing is rebuilt, so an empty
        // group still fades in.
        clearChildren();
        step++;

        if (step == 1) {
            // The step 1 gap is a plus shape: a 180 by 60 row at x 230 to 410, y 452 to 512,
            // crossed by a 60 by 180 column at x 290 to 350, y 392 to 572. The centre column
            // pieces stop at 392 and resume at 572, while the pieces beside them stop at 452 and
            // resume at 512.
            Image left = new Image(textureRegion);
            left.setSize(230, SS.HEIGHT);
            addActor(left);

            Image right = new Image(textureRegion);
            right.setSize(SS.WIDTH - 410, SS.HEIGHT);
            right.setPosition(410, 0);
            addActor(right);

            Image bottomMiddle = new Image(textureRegion);
            bottomMiddle.setSize(60, 392);
            bottomMiddle.setPosition(290, 0);
            addActor(bottomMiddle);

            Image topMiddle = new Image(textureRegion);
            topMiddle.setSize(60, SS.HEIGHT - 572);
            topMiddle.setPosition(290, 572);
            addActor(topMiddle);

            Image leftSmallBottomMiddle = new Image(textureRegion);
            leftSmallBottomMiddle.setSize(60, 452);
            leftSmallBottomMiddle.setPosition(230, 0);
            addActor(leftSmallBottomMiddle);

            Image rightSmallBottomMiddle = new Image(textureRegion);
            rightSmallBottomMiddle.setSize(60, 452);
            rightSmallBottomMiddle.setPosition(350, 0);
            addActor(rightSmallBottomMiddle);

            Image leftSmallTopMiddle = new Image(textureRegion);
            leftSmallTopMiddle.setSize(60, SS.HEIGHT - 512);
            leftSmallTopMiddle.setPosition(230, 512);
            addActor(leftSmallTopMiddle);

            Image rightSmallTopMiddle = new Image(textureRegion);
            rightSmallTopMiddle.setSize(60, SS.HEIGHT - 512);
            rightSmallTopMiddle.setPosition(350, 512);
            addActor(rightSmallTopMiddle);

            Label description = new Label("match the [LIGHT_GRAY]star[] to make it [LIGHT_GRAY]explode[]", SS.SKIN);
            description.setFontScale(0.7f);
            description.setWidth(400);
            description.setWrap(true);
            description.setAlignment(Align.center);
            // Centered horizontally at WIDTH / 2 - 200, 190 above the vertical middle, clear of
            // the plus-shaped gap.
            description.setPosition(SS.WIDTH / 2 - description.getWidth() / 2,
                    SS.HEIGHT / 2 - description.getHeight() / 2 + 190);
            addActor(description);
        } else if (step == 2) {
            // Covers the whole screen, so the final step leaves no cell open.
            Image tapOverlay = new Image(textureRegion);
            tapOverlay.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(tapOverlay);

            Label description = new Label("a [LIGHT_GRAY]star[] can be matched with [LIGHT_GRAY]any[] color of asteroid\n\n" +
                    "score at least [LIGHT_GRAY]" + levelInterface.getTargets()[0] + "[] points to complete the level", SS.SKIN);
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
            // Placed 150 below the description's bottom edge.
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
            if (step == 0) {
                // Accepts only the vertical swap between (3,4) and (3,3), in either order.
                return ((v1.x == 3 && v1.y == 4 && v2.x == 3 && v2.y == 3) ||
                        (v2.x == 3 && v2.y == 4 && v1.x == 3 && v1.y == 3));
            } else if (step == 1) {
                // Accepts any swap with (3,3) as either end, whichever neighbour it goes to.
                return ((v1.x == 3 && v1.y == 3) || (v2.x == 3 && v2.y == 3));
            } else {
                // Step 2 is text only, so nothing swaps until the group loses its parent.
                return false;
            }
        } else {
            return true;
        }
    }
}
