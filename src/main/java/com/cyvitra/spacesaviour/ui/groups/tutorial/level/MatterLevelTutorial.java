/*
 * Level-type tutorial for matter levels: shows a sample matter particle above a centred label
 * explaining how to win.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.level;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.levels.MatterLevel;

public class MatterLevelTutorial extends AbstractLevelTutorial
{
    public MatterLevelTutorial(LevelInterface levelInterface)
    {
        super(levelInterface, "matter level");

        // The inner actor is created through the level instance, so the level passed in must
        // really be a MatterLevel or this cast throws ClassCastException.
        MatterLevel.MatterParticleActor particleActor = ((MatterLevel)levelInterface).new MatterParticleActor();
        particleActor.setScale(0.8f);
        particleActor.setPosition(SS.WIDTH / 2 - 26, 555);
        addActor(particleActor);

        // The five blank lines put a wider gap between the two sentences than the three used in
        // the mining tutorial.
        Label label = new Label("[" + color + "]destroy[] the [" + color + "]matter[] by making matches\n\n\n\n\n" +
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
