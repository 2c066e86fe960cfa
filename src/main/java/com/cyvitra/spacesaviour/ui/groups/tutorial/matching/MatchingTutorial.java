/*
 * Teaches the basic swap in three guided moves, followed by a summary. The constructor builds the
 * step 0 stage. Each ended turn makes advanceEndTurn clear the group, raise step and build the
 * next mask and hint. isValidSwap compares the two cells with the one pair expected for the
 * current step. Stage 3 covers the whole screen, shows the remaining turns and calls
 * initCloseTutorial, so the level passed in must be a TurnsLevel.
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

public class MatchingTutorial extends AbstractMatchingTutorial {
    public MatchingTutorial(LevelInterface levelInterface) {
        super(levelInterface);

        // Step 0 mask: x 0 to 170 and the rightmost 290 units are covered. Between x 170 and 350
        // the bottom cover ends at SS.HEIGHT - 358. The top covers start at SS.HEIGHT - 238 for x
        // 170 to 230 and at SS.HEIGHT - 298 for x 230 to 350. This leaves a 60-wide, 120-tall
        // opening with a 120-wide, 60-tall one beside it.
        Image section = new Image(textureRegion);
        section.setSize(170, SS.HEIGHT);
        addActor(section);

        Image section1 = new Image(textureRegion);
        section1.setSize(290, SS.HEIGHT);
        section1.setPosition(SS.WIDTH - 290, 0);
        addActor(section1);

        Image section2 = new Image(textureRegion);
        section2.setSize(120, 298);
        section2.setPosition(230, SS.HEIGHT - 298);
        addActor(section2);

        Image section3 = new Image(textureRegion);
        section3.setSize(60, 238);
        section3.setPosition(170, SS.HEIGHT - 238);
        addActor(section3);

        Image section4 = new Image(textureRegion);
        section4.setSize(180, SS.HEIGHT - 358);
        section4.setPosition(170, 0);
        addActor(section4);

        Label label = new Label("swipe the [GREEN]green[] asteroid " +
                "[LIGHT_GRAY]down[] to make a match", SS.SKIN);
        // Markup is set on the skin's shared font, so the later stage labels, which skip this
        // line, still render their color tags.
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        // There is no y offset here, so this hint is vertically centred; later stages shift theirs
        // upward.
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2);
        addActor(label);

        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public void advanceEndTurn() {
        clearChildren();

        step++;

        if (step == 1) {
            // Stage 1 mask: x 0 to 410 and x 530 onward are covered. The top strips end 538 units
            // below the top at x 410 and 418 units below it at x 470. The bottom strip reaches
            // SS.HEIGHT - 598. That leaves x 410 to 470 open for 60 units and x 470 to 530 open
            // for 180.
            Image section = new Image(textureRegion);
            section.setSize(410, SS.HEIGHT);
            addActor(section);

            Image section1 = new Image(textureRegion);
            section1.setSize(SS.WIDTH - 530, SS.HEIGHT);
            section1.setPosition(530, 0);
            addActor(section1);

            Image section2 = new Image(textureRegion);
            section2.setSize(60, 538);
            section2.setPosition(410, SS.HEIGHT - 538);
            addActor(section2);

            Image section3 = new Image(textureRegion);
            section3.setSize(60, 418);
            section3.setPosition(470, SS.HEIGHT - 418);
            addActor(section3);

            Image section4 = new Image(textureRegion);
            section4.setSize(120, SS.HEIGHT - 598);
            section4.setPosition(410, 0);
            addActor(section4);

            Label label = new Label("swipe the [YELLOW]yellow[] asteroid " +
                    "[LIGHT_GRAY]right[] to make a match", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 200);
            addActor(label);
        } else if (step == 2) {
            // Stage 2 reuses the step 0 side covers. Below and above, it covers x 170 to 350 up to
            // 302 and from 422, leaving a 180 by 120 opening between them.
            Image section = new Image(textureRegion);
            section.setSize(170, SS.HEIGHT);
            addActor(section);

            Image section1 = new Image(textureRegion);
            section1.setSize(290, SS.HEIGHT);
            section1.setPosition(SS.WIDTH - 290, 0);
            addActor(section1);

            Image section2 = new Image(textureRegion);
            section2.setSize(180, 302);
            section2.setPosition(170, 0);
            addActor(section2);

            Image section3 = new Image(textureRegion);
            section3.setSize(180, SS.HEIGHT - 422);
            section3.setPosition(170, 422);
            addActor(section3);

            Label label = new Label("swipe the [RED]red[] asteroid " +
                    "[LIGHT_GRAY]up[] to make a match", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 75);
            addActor(label);
        } else if (step == 3) {
            Image section = new Image(textureRegion);
            section.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(section);

            // The cast throws ClassCastException if the level is not a TurnsLevel. getTurnsLeft is
            // read once, on the third call, and the text is not updated as play continues.
            Label label = new Label("make [LIGHT_GRAY]" + ((TurnsLevel) levelInterface).getTurnsLeft() + "[] more matches to complete the level", SS.SKIN);
            label.setFontScale(0.7f);
            label.setWidth(400);
            label.setWrap(true);
            label.setAlignment(Align.center);
            label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 75);
            addActor(label);

            Label close = new Label("[LIGHT_GRAY]tap anywhere to continue[]", SS.SKIN);
            close.setFontScale(0.5f);
            close.setWidth(250);
            close.setWrap(true);
            close.setAlignment(Align.center);
            close.setPosition(SS.WIDTH / 2 - close.getWidth() / 2, label.getY() - 150);
            addActor(close);

            initCloseTutorial();
        }

        // Resetting alpha to 0 is what makes the following action fade each new stage in.
        setColor(1,1,1,0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public boolean isValidSwap(Vector2 cell1, Vector2 cell2) {
        // Both argument orders match. Step 0 wants (1,6) and (1,5), step 1 wants (5,1) and (6,1),
        // and step 2 wants (1,1) and (1,0). At step 3 or later every swap is refused while the
        // group has a parent; once it has none, all swaps pass.
        if (hasParent()) {
            if (step == 0) {
                return (cell1.x == 1 && cell1.y == 6 && cell2.x == 1 && cell2.y == 5) ||
                        (cell2.x == 1 && cell2.y == 6 && cell1.x == 1 && cell1.y == 5);
            } else if (step == 1) {
                return (cell1.x == 5 && cell1.y == 1 && cell2.x == 6 && cell2.y == 1) ||
                        (cell2.x == 5 && cell2.y == 1 && cell1.x == 6 && cell1.y == 1);
            } else if (step == 2) {
                return (cell1.x == 1 && cell1.y == 1 && cell2.x == 1 && cell2.y == 0) ||
                        (cell2.x == 1 && cell2.y == 1 && cell1.x == 1 && cell1.y == 0);
            }
            return false;
        }

        return true;
    }
}
