/*
 * Teaches a two-swap lesson. The constructor's layout is the step 0 stage: a mask of textureRegion
 * images with one opening, plus a hint. isValidSwap allows only the pair expected for the current
 * step. Each ended turn makes advanceEndTurn clear the group, raise step and build the next stage.
 * The first ended turn opens a new area for the second swap. The second ended turn shows a
 * full-screen summary and calls initCloseTutorial. Every rebuild resets alpha to 0 and fades in
 * over half a second.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.matching;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class LineTutorial extends AbstractMatchingTutorial{
    public LineTutorial(LevelInterface levelInterface) {
        super(levelInterface);

        // The six images leave x 50 to 290 open between heights 362 and 422. They also leave x 110
        // to 170 open between 422 and 482: a 240-wide row with one 60 by 60 square above its
        // second 60-unit block. Everything else is covered.
        Image section = new Image(textureRegion);
        section.setSize(50, SS.HEIGHT);
        addActor(section);

        Image section1 = new Image(textureRegion);
        section1.setSize(SS.WIDTH - 290, SS.HEIGHT);
        section1.setPosition(290, 0);
        addActor(section1);

        Image section2 = new Image(textureRegion);
        section2.setSize(240, 362);
        section2.setPosition(50, 0);
        addActor(section2);

        Image section3 = new Image(textureRegion);
        section3.setSize(60, SS.HEIGHT - 422);
        section3.setPosition(50, 422);
        addActor(section3);

        Image section4 = new Image(textureRegion);
        section4.setSize(60, SS.HEIGHT - 482);
        section4.setPosition(110, 482);
        addActor(section4);

        Image section5 = new Image(textureRegion);
        section5.setSize(120, SS.HEIGHT - 422);
        section5.setPosition(170, 422);
        addActor(section5);

        Label label = new Label("try matching [LIGHT_GRAY]4[] asteroids in a row\n\nswipe " +
                "the [RED]red[] asteroid [LIGHT_GRAY]down[] to create a pulsar", SS.SKIN);
        // Turns on markup for the skin's shared font, so the color tags in this label and in later
        // stage labels render as colors instead of appearing as text.
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 150);
        addActor(label);

        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public boolean isValidSwap(Vector2 cell1, Vector2 cell2) {
        if (hasParent()) {
            // Each pair is checked in both orders. Step 0 allows (1,2) with (1,1), and step 1
            // allows (1,1) with (1,0); both are vertical swaps in column 1. Any later step rejects
            // every swap until the group is removed from its parent.
            if (step == 0) {
                return (cell1.x == 1 && cell1.y == 2 && cell2.x == 1 && cell2.y == 1) ||
                        (cell2.x == 1 && cell2.y == 2 && cell1.x == 1 && cell1.y == 1);
            } else if (step == 1) {
                return (cell1.x == 1 && cell1.y == 1 && cell2.x == 1 && cell2.y == 0) ||
                        (cell2.x == 1 && cell2.y == 1 && cell1.x == 1 && cell1.y == 0);
            }
            return false;
        }

        return true;
    }

    @Override
    public void advanceEndTurn() {
        // The branch is chosen after the increment. The first ended turn builds stage 1 and the
        // second builds stage 2. A third ended turn leaves only an empty group that still fades
        // in.
        clearChildren();

        step++;

        if (step == 1) {
            // Stage 1 mask: x 0 to 110 and x 290 onward are covered. The other images leave x 110
            // to 170 open from 302 to 422, and x 170 to 290 open from 302 to 362. The result is an
            // L-shaped opening one row lower than the step 0 row.
            Image section = new Image(textureRegion);
            section.setSize(110, SS.HEIGHT);
            addActor(section);

            Image section1 = new Image(textureRegion);
            section1.setPosition(290, 0);
            section1.setSize(SS.WIDTH - 290, SS.HEIGHT);
            addActor(section1);

            Image section2 = new Image(textureRegion);
            section2.setSize(180, 302);
            section2.setPosition(110, 0);
            addActor(section2);

            Image section3 = new Image(textureRegion);
            section3.setSize(60, SS.HEIGHT - 422);
            section3.setPosition(110, 422);
            addActor(section3);

            Image section4 = new Image(textureRegion);
            section4.setSize(120, SS.HEIGHT - 362);
            section4.setPosition(170, 362);
            addActor(section4);

            Label label = new Label("match the [RED]red[] pulsar to make it [LIGHT_GRAY]explode[]", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 50);
            addActor(label);
        } else if (step == 2) {
            Image section = new Image(textureRegion);
            section.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(section);

            // getTargets()[0] needs a non-empty array, and the value is captured into the text
            // once.
            Label label = new Label("pulsars can be both [LIGHT_GRAY]horizontal[] and [LIGHT_GRAY]vertical[]\n\n" +
                    "score at least [LIGHT_GRAY]" + levelInterface.getTargets()[0] + "[] points to complete the level", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setAlignment(Align.center);
            label.setWrap(true);
            label.setPosition(SS.WIDTH / 2 -label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 75);
            addActor(label);

            Label close = new Label("[LIGHT_GRAY]tap anywhere to continue[]", SS.SKIN);
            close.setFontScale(0.5f);
            close.setWidth(250);
            close.setAlignment(Align.center);
            close.setWrap(true);
            close.setAlignment(Align.center);
            // Puts the prompt 150 units below the main label's y, so the two stay stacked wherever
            // the main label ended up.
            close.setPosition(SS.WIDTH / 2 - close.getWidth() / 2, label.getY() - 150);
            addActor(close);

            // Only this final stage calls initCloseTutorial; stage 1 keeps the swap gate in place.
            initCloseTutorial();
        }

        setColor(1,1,1,0);
        addAction(Actions.alpha(1, 0.5f));
    }
}
