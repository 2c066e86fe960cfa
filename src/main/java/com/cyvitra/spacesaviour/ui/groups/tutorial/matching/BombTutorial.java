/*
 * Three-step guided tutorial on neutrons. Step 0 opens a window for a left swipe that makes an
 * L-shaped match, step 1 opens one for matching the new neutron, and step 2 shows the first target
 * score full-screen and arms tap-to-dismiss. advanceEndTurn clears the children and builds each
 * later layout, and while the group is attached isValidSwap admits only the pair that is shown.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.matching;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class BombTutorial extends AbstractMatchingTutorial
{
    public BombTutorial(LevelInterface levelInterface)
    {
        super(levelInterface);

        // The six rectangles leave a T-like window: the row x 230–470 at y 362–422, plus the
        // column x 350–410 rising to y 542.
        Image image = new Image(textureRegion);
        image.setSize(470 - 240, SS.HEIGHT);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(SS.WIDTH - 470, SS.HEIGHT);
        image.setPosition(470, 0);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(480 - 240, 482 - 120);
        image.setPosition(470 - 240, 0);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(480 - 360, SS.HEIGHT - 422);
        image.setPosition(470 - 240, 422);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(420 - 360, SS.HEIGHT - 542);
        image.setPosition(470 - 120, 542);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(480 - 420, SS.HEIGHT - 422);
        image.setPosition(470 - 60, 422);
        addActor(image);

        Label label = new Label("try matching asteroids in an [LIGHT_GRAY]l[] shape\n\n" +
                "swipe the [PINK]pink[] asteroid [LIGHT_GRAY]left[] to create a neutron", SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        // The label is centred vertically, then raised 220 above the middle.
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 220);
        addActor(label);

        setColor(1f, 1f, 1f, 0f);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public void advanceEndTurn()
    {
        // This removes the previous step's rectangles and label; because step++ comes before the
        // checks, the first turn end builds step 1, and step 3 or later rebuilds nothing.
        clearChildren();
        step++;

        if (step == 1)
        {
            // The window here is the column x 290–470 from y 302 up to HEIGHT - 598, with the
            // middle column x 350–410 open 60 higher, up to HEIGHT - 538.
            Image image = new Image(textureRegion);
            image.setSize(470 - 180, SS.HEIGHT);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(SS.WIDTH - 470, SS.HEIGHT);
            image.setPosition(470, 0);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(480 - 420, 598);
            image.setPosition(470 - 180, SS.HEIGHT - 598);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(480 - 420, 538);
            image.setPosition(470 - 120, SS.HEIGHT - 538);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(480 - 420, 598);
            image.setPosition(470 - 60, SS.HEIGHT - 598);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(240 - 60, 422 - 120);
            image.setPosition(470 - 180, 0);
            addActor(image);

            // There is no markupEnabled call; the [PINK] tag relies on the flag the constructor
            // set on the same skin font.
            Label label = new Label("match the [PINK]pink[] neutron to make it [LIGHT_GRAY]explode[]", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 50);
            addActor(label);
        }
        else if (step == 2)
        {
            Image image = new Image(textureRegion);
            image.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(image);

            Label label = new Label("neutrons can be made by matching [LIGHT_GRAY]l[] or [LIGHT_GRAY]t[] shapes" +
                    "\n\nscore at least [LIGHT_GRAY]" + levelInterface.getTargets()[0] +"[] points to complete the level", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 75);
            addActor(label);

            Label continueLabel = new Label("[LIGHT_GRAY]tap anywhere to continue[]", SS.SKIN);
            continueLabel.setFontScale(0.5f);
            continueLabel.setWidth(250);
            continueLabel.setWrap(true);
            continueLabel.setAlignment(Align.center);
            continueLabel.setPosition(SS.WIDTH / 2 - continueLabel.getWidth() / 2, label.getY() - 150);
            addActor(continueLabel);

            // Arms tap-to-dismiss and saves the matching-tutorial flag for this level.
            initCloseTutorial();
        }

        // Each step starts transparent and fades in over 0.5 s, after advanceStartTurn has faded
        // the group out.
        setColor(1f, 1f, 1f, 0f);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public boolean isValidSwap(Vector2 a, Vector2 b)
    {
        // Without a parent the tutorial is gone, so every swap is allowed.
        if (hasParent())
        {
            if (step == 0)
            {
                // Step 0 accepts only (6,2) with (5,2), in either order; each side of || is one
                // full pair because && binds tighter.
                if (a.x == 6 && a.y == 2 && b.x == 5 && b.y == 2 ||
                        b.x == 6 && b.y == 2 && a.x == 5 && a.y == 2)
                {
                    return true;
                }
            }
            else if (step == 1)
            {
                // Step 1 is a vertical swap of (5,2) with (5,1).
                if (a.x == 5 && a.y == 2 && b.x == 5 && b.y == 1 ||
                        b.x == 5 && b.y == 2 && a.x == 5 && a.y == 1)
                {
                    return true;
                }
            }
        }
        else
        {
            return true;
        }

        // Reached for a wrong pair, or for step 2 or later while attached.
        return false;
    }
}
