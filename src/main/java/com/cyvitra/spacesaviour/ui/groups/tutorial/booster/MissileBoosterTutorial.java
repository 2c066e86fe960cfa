/*
 * Missile booster tutorial: adds one wrapped, centred label explaining the in-game missile
 * booster, with an unlock heading when the save reports the booster locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class MissileBoosterTutorial extends AbstractBoosterTutorial{
    public MissileBoosterTutorial() {
        super(BoosterButton.Type.missile, "missile");

        int height = 465;
        String heading = "";
        // The locked state is read before touchUp unlocks it, so the heading and the lower y of
        // 415 apply only to the first showing while it is locked.
        if(SaveManager.boosterLocked(BoosterButton.Type.missile)){
            height -= 50;
            heading += "missile booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        String text = heading + "the in-game [#"+BoosterButton.getBoosterColor(BoosterButton.Type.missile)+"]missile booster[]" +
                " can be used to [LIGHT_GRAY]explode[] a single [LIGHT_GRAY]asteroid[]"+ " in a level";
        Label label = new Label(text, SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        // The fixed width of 400 lets the text wrap over several lines, and the x computed below
        // centres that box.
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH/2-label.getWidth()/2, height);
        this.addActor(label);
    }
}
