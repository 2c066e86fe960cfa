/*
 * Shows a floating score just above a cell's centre that rises, shrinks, fades and removes itself.
 * The label sits in a transformable container, so the scale actions also scale the text.
 */
package com.cyvitra.spacesaviour.engine.actors;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Matchable;

public class ScoreLabel extends Container<Label> {
    public ScoreLabel(int score, Cell cell) {

        Label label = new Label(score + "", SS.SKIN, "italic");
        label.setFillParent(true);
        setActor(label);
        setTransform(true);
        setOrigin(getWidth()/2, getHeight()/2);

        setPosition(cell.getX(Align.center), cell.getY(Align.center) + 10);

        center();

        // With T as MATCH_ANIMATION_TIME, the rise lasts 2T while the sequence runs 2.5T (scale T,
        // scale T/2, fade T). The label therefore stops rising half a T before it is removed.
        addAction(Actions.parallel(
                Actions.moveBy(0, 20, Matchable.MATCH_ANIMATION_TIME * 2),
                Actions.sequence(
                        Actions.scaleTo(0.75f, 0.75f, Matchable.MATCH_ANIMATION_TIME),
                        Actions.scaleTo(0.5f, 0.5f, Matchable.MATCH_ANIMATION_TIME / 2),
                        Actions.fadeOut(Matchable.MATCH_ANIMATION_TIME),
                        Actions.removeActor())
                ));
    }
}
