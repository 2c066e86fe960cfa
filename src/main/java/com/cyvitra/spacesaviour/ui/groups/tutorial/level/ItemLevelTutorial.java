/*
 * Level-type tutorial for saviour levels: a pulsing arrow icon sits above a centred label
 * explaining how to win.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.level;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class ItemLevelTutorial extends AbstractLevelTutorial
{
    public ItemLevelTutorial(LevelInterface levelInterface)
    {
        super(levelInterface, "saviour level");

        Image arrow = new Image(SS.ATLAS.findRegion("buttons/menu/icons/play"));
        // The origin is centred first so that the -90 degree turn (clockwise in scene2d) and the
        // 0.75 scale both pivot on the middle, which keeps the arrow centred at the x worked out
        // from its unscaled width.
        arrow.setOrigin(Align.center);
        arrow.rotateBy(-90);
        arrow.setPosition(SS.WIDTH / 2 - arrow.getWidth() / 2, 490);
        arrow.setScale(0.75f);
        // Fades to half opacity over one second and back over one second, repeating until the
        // actor is removed.
        arrow.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(0.5f, 1),
                                Actions.alpha(1f, 1))));
        addActor(arrow);

        Label label = new Label("[" + color + "]save[] the [" + color + "]spaceships[] by getting them to the [" + color + "]exit points[] shown below\n\n\n\n" +
                "reach the required [" + color + "]target score[] before you run out of " +
                "[" + color + "]moves[]", SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, 450);
        addActor(label);
    }
}
