/*
 * Neutron booster tutorial: adds one wrapped, centred label that explains the pre-level neutron
 * booster, with an extra unlock heading while the save still reports it locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class BombBoosterTutorial extends AbstractBoosterTutorial{
    public BombBoosterTutorial() {
        super(BoosterButton.Type.bomb, "neutron");

        int height = 465;
        String heading = "";
        // This is checked at construction, before touchUp saves the unlock, so a first showing
        // gets the heading and the text drops 50 to y 415 to make room for it.
        if(SaveManager.boosterLocked(BoosterButton.Type.bomb)){
            height -= 50;
            heading += "neutron booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        String text = heading + "the pre-level [#"+BoosterButton.getBoosterColor(BoosterButton.Type.bomb)+"]neutron booster[]" +
                " can be used to [LIGHT_GRAY]start[] a level with a random [LIGHT_GRAY]neutron[]";
        Label label = new Label(text, SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        // With a width of 400, x = WIDTH/2 - 200, which centres the label horizontally.
        label.setPosition(SS.WIDTH/2-label.getWidth()/2, height);
        this.addActor(label);
    }
}
