/*
 * Star booster tutorial: adds one wrapped, centred label explaining the pre-level star booster,
 * with an unlock heading prepended while the save reports it locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class StarBoosterTutorial extends AbstractBoosterTutorial{
    public StarBoosterTutorial() {
        super(BoosterButton.Type.star, "star");

        int height = 465;
        String heading = "";
        // This is evaluated before touchUp records the unlock, so only a locked booster adds the
        // heading and moves the label from y 465 down to 415.
        if(SaveManager.boosterLocked(BoosterButton.Type.star)){
            height -= 50;
            heading += "star booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        String text = heading + "the pre-level [#"+BoosterButton.getBoosterColor(BoosterButton.Type.star)+"]star booster[]" +
                " can be used to [LIGHT_GRAY]start[] a level with a random [LIGHT_GRAY]star[]";
        Label label = new Label(text, SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        // Centre alignment applies to each wrapped line inside the 400-wide box, while the
        // position below places the box itself.
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH/2-label.getWidth()/2, height);
        this.addActor(label);
    }
}
