/*
 * Introduces matter with one guided swap. The constructor masks the board except for an opening
 * and asks for a red match. While step is 0, isValidSwap allows only cells (4,4) and (4,5), in
 * either order. The first ended turn replaces the mask with a full-screen explanation, the move
 * count and a close prompt, then calls initCloseTutorial. Later ended turns just clear the group
 * and fade it in empty. The level must be a TurnsLevel for the explanation to build.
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

public class MatterTutorial extends AbstractMatchingTutorial {
    public MatterTutorial(LevelInterface levelInterface) {
        super(levelInterface);

        // The six images leave x 230 to 410 open from height 422 to 542. Above that, the two 60 by
        // 60 squares cover the corners, so only x 290 to 350 stays open from 542 to 602.
        Image section = new Image(textureRegion);
        section.setSize(230, SS.HEIGHT);
        addActor(section);

        Image section1 = new Image(textureRegion);
        section1.setSize(SS.WIDTH - 410, SS.HEIGHT);
        section1.setPosition(410, 0);
        addActor(section1);

        Image section2 = new Image(textureRegion);
        section2.setSize(180, 422);
        section2.setPosition(230, 0);
        addActor(section2);

        Image section3 = new Image(textureRegion);
        section3.setSize(180, SS.HEIGHT - 602);
        section3.setPosition(230, 602);
        addActor(section3);

        Image section4 = new Image(textureRegion);
        section4.setSize(60, 60);
        section4.setPosition(230, 542);
        addActor(section4);

        Image section5 = new Image(textureRegion);
        section5.setSize(60, 60);
        section5.setPosition(350, 542);
        addActor(section5);

        Label label = new Label("match the [RED]red[] asteroids to [LIGHT_GRAY]destroy[] the [LIGHT_GRAY]matter[]", SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, SS.HEIGHT / 2 - label.getHeight() / 2 + 250);
        addActor(label);

        setColor(1, 1, 1, 0);
        addAction(Actions.alpha(1, 0.5f));
    }

    @Override
    public boolean isValidSwap(Vector2 cell1, Vector2 cell2) {
        if (hasParent()) {
            // Any step after 0 refuses all swaps while the group has a parent. The explanation
            // stage therefore blocks play until the group is removed.
            return step == 0 && ((cell1.x == 4 && cell1.y == 4 && cell2.x == 4 && cell2.y == 5) ||
                    (cell2.x == 4 && cell2.y == 4 && cell1.x == 4 && cell1.y == 5));
        }

        return true;
    }

    @Override
    public void advanceEndTurn() {
        clearChildren();

        step++;

        if (step == 1) {
            Image image = new Image(textureRegion);
            image.setSize(SS.WIDTH, SS.HEIGHT);
            addActor(image);

            // The cast fails for levels that are not a TurnsLevel. getTurnsLeft is read once, when
            // this stage is built, and the shown count is not refreshed afterwards.
            Label label = new Label("making matches [LIGHT_GRAY]next[] to [LIGHT_GRAY]matter[] will " +
                    "[LIGHT_GRAY]destroy[] them\n\nfailing to make a match will cause [LIGHT_GRAY]matter[] " +
                    "to [LIGHT_GRAY]spread[]\n\nremove all the [LIGHT_GRAY]matter[] in " +
                    "[LIGHT_GRAY]"+ ((TurnsLevel)levelInterface).getTurnsLeft() + "[] moves to complete the level", SS.SKIN);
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

            // Only the explanation stage calls initCloseTutorial, after its labels are in place.
            initCloseTutorial();
        }

        // Alpha is reset even when no branch matched, so an empty group still runs the half-second
        // fade.
        setColor(1,1,1,0);
        addAction(Actions.alpha(1, 0.5f));
    }
}
