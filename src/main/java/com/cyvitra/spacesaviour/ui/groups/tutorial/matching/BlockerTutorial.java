/*
 * Three-step guided tutorial on blockers. Each step covers the screen with overlay rectangles that
 * leave a window over the cells to swap, and while the group is attached isValidSwap accepts only
 * that pair. advanceEndTurn clears the children, increments step and builds the next layout; step
 * 2 shows the remaining moves full-screen and arms tap-to-dismiss.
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

public class BlockerTutorial extends AbstractMatchingTutorial
{
    public BlockerTutorial(LevelInterface levelInterface)
    {
        super(levelInterface);

        // The four rectangles leave one uncovered window at x 260–380, y 242–302, which is 120
        // wide and 60 tall.
        Image image = new Image(textureRegion);
        image.setSize(380 - 120, SS.HEIGHT);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(SS.WIDTH - 380, SS.HEIGHT);
        image.setPosition(380, 0);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(240 - 120, 362 - 120);
        image.setPosition(380 - 120, 0);
        addActor(image);

        image = new Image(textureRegion);
        image.setSize(240 - 120, SS.HEIGHT - (362 - 60));
        image.setPosition(380 - 120, 362 - 60);
        addActor(image);

        Label label = new Label("[LIGHT_GRAY]blockers[] block the effects of matching [LIGHT_GRAY]special[] asteroids" +
                "\n\nmatch the [LIGHT_GRAY]neutrons[] below and see how the blast is [LIGHT_GRAY]blocked[]", SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 150);
        addActor(label);

        image = new Image(SS.ATLAS.findRegion("grid/blocker"));
        image.setOrigin(Align.center);
        image.rotateBy(45);
        // The image is rotated 45 degrees about its centre, then centred at (WIDTH/2, HEIGHT/2 -
        // 50) through Align.center.
        image.setPosition(SS.WIDTH / 2, SS.HEIGHT / 2 - 50, Align.center);
        addActor(image);

        // The group starts fully transparent and fades in over 0.5 s; advanceEndTurn ends with the
        // same pair.
        setColor(1f, 1f, 1f, 0f);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public void advanceEndTurn()
    {
        // This drops the previous step's overlay and labels; because step++ comes before the
        // checks, the first turn end builds step 1, and step 3 or above rebuilds nothing.
        clearChildren();
        step++;

        if (step == 1)
        {
            // The window left open here is L-shaped: x 380–500 at y 302–362, plus the column x
            // 440–500 rising to y 482.
            Image image = new Image(textureRegion);
            image.setSize(380, SS.HEIGHT);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(SS.WIDTH - 380, SS.HEIGHT);
            image.setPosition(380 + 120, 0);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(120, 362 - 60);
            image.setPosition(380, 0);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(120 - 60, SS.HEIGHT - 362);
            image.setPosition(380, 362);
            addActor(image);

            image = new Image(textureRegion);
            image.setSize(60, SS.HEIGHT - 482);
            image.setPosition(380 + 60, 482);
            addActor(image);

            // There is no markupEnabled call here; the colour tags rely on the flag the
            // constructor already set on the same skin font.
            Label label = new Label("[LIGHT_GRAY]blockers[] can't be [LIGHT_GRAY]matched[] but they can be [LIGHT_GRAY]moved[]\n\n[LIGHT_GRAY]move[] the" +
                    " [LIGHT_GRAY]blocker[] and match the [PURPLE]purple[] asteroids", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 125);
            addActor(label);
        }
        else if (step == 2)
        {
            Image image = new Image(textureRegion);
            image.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(image);

            Label label = new Label("making matches [LIGHT_GRAY]next[] to [LIGHT_GRAY]blockers[] will [LIGHT_GRAY]destroy[] them" +
                    "\n\nmine all the [LIGHT_GRAY]asteroids[] in [LIGHT_GRAY]" + ((TurnsLevel)levelInterface).getTurnsLeft() + "[] moves to complete the level", SS.SKIN);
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

            // From here a tap fades the group out and removes it.
            initCloseTutorial();
        }

        setColor(1f, 1f, 1f, 0f);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public boolean isValidSwap(Vector2 a, Vector2 b)
    {
        // Once the close listener has removed the group it has no parent, and every swap is then
        // accepted.
        if (hasParent())
        {
            if (step == 0)
            {
                // && binds tighter than ||, so each side is one full pair and the swap is accepted
                // in either direction; step 0 allows only (4,0) with (5,0).
                if (a.x == 4 && a.y == 0 && b.x == 5 && b.y == 0 ||
                        b.x == 4 && b.y == 0 && a.x == 5 && a.y == 0)
                {
                    return true;
                }
            }
            else if (step == 1)
            {
                if (a.x == 6 && a.y == 1 && b.x == 7 && b.y == 1 ||
                        b.x == 6 && b.y == 1 && a.x == 7 && a.y == 1)
                {
                    return true;
                }
            }
        }
        else
        {
            return true;
        }

        // Reached for a wrong pair and for step 2 or later while attached, so at step 2 the player
        // can only tap to dismiss.
        return false;
    }
}
