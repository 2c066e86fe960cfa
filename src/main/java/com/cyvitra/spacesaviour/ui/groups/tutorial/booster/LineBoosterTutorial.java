/*
 * Pulsar booster tutorial: adds one wrapped, centred label that explains the pre-level pulsar
 * booster, heading it with an unlock notice when the save still lists the booster as locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class LineBoosterTutorial extends AbstractBoosterTutorial{
    public LineBoosterTutorial() {
        super(BoosterButton.Type.line, "pulsar");

        int height = 465;
        String heading = "";
        // This is read before touchUp records the unlock, so only a showing while locked adds the
        // two-line heading and lowers the label from 465 to 415.
        if(SaveManager.boosterLocked(BoosterButton.Type.line)){
            height -= 50;
            heading += "pulsar booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        String text = heading + "the pre-level [#"+ BoosterButton.getBoosterColor(BoosterButton.Type.line)+"]pulsar booster[]" +
                " can be used to [LIGHT_GRAY]start[] a level with a random [LIGHT_GRAY]pulsar[]";
        Label label = new Label(text, SS.SKIN);
        // Markup must be on for the colour tags to be parsed rather than printed, and the flag is
        // set on the font data, not on this label alone.
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH/2-label.getWidth()/2, height);
        this.addActor(label);
    }
}
