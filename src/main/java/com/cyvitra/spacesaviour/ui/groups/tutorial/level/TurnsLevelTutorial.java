/*
 * Level-type tutorial for moves levels that adds a single centred label about the move limit and
 * target score.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.level;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class TurnsLevelTutorial extends AbstractLevelTutorial
{
    public TurnsLevelTutorial(LevelInterface levelInterface)
    {
        super(levelInterface, "moves level");

        Label label = new Label("[" + color + "]move levels[] have a limited [" + color + "]number of moves[]\n\n\n" +
                "reach the required [" + color + "]target score[] before you run out of " +
                "[" + color + "]moves[]", SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        // With width 400, x = WIDTH/2 - 200 centres the label; 475 sits higher than the 450 used
        // by the tutorials that also show a picture.
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, 475);
        addActor(label);
    }
}
