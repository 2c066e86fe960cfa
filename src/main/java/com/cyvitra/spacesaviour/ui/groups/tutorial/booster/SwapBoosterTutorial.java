/*
 * Swap booster tutorial: adds one wrapped, centred label explaining the in-game swap booster,
 * headed by an unlock notice when the save still lists the booster as locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class SwapBoosterTutorial extends AbstractBoosterTutorial{
    public SwapBoosterTutorial() {
        super(BoosterButton.Type.swap, "swap");

        int height = 465;
        String heading = "";
        // This is checked at construction, before the unlock saved by touchUp, so a locked booster
        // adds the heading and lowers the label by 50, from 465 to 415.
        if(SaveManager.boosterLocked(BoosterButton.Type.swap)){
            height -= 50;
            heading += "swap booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        String text = heading + "the in-game [#"+BoosterButton.getBoosterColor(BoosterButton.Type.swap)+"]swap booster[]" +
                " can be used to [LIGHT_GRAY]swap[] any two [LIGHT_GRAY]asteroids[]"+ " for [LIGHT_GRAY]free[] in a level";
        Label label = new Label(text, SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        // The x is WIDTH/2 minus half the 400 width, so the label sits centred horizontally, and
        // the y is its lower edge.
        label.setPosition(SS.WIDTH/2-label.getWidth()/2, height);
        this.addActor(label);
    }
}
