/*
 * Shuffle booster tutorial: adds one wrapped, centred label describing the in-game shuffle
 * booster, prefixed by an unlock heading while the save still lists it as locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class ShuffleBoosterTutorial extends AbstractBoosterTutorial{
    public ShuffleBoosterTutorial() {
        super(BoosterButton.Type.shuffle, "shuffle");

        int height = 465;
        String heading = "";
        // This is checked at construction, before touchUp persists the unlock, so the heading
        // shows only while locked and shifts the label down from 465 to 415.
        if(SaveManager.boosterLocked(BoosterButton.Type.shuffle)){
            height -= 50;
            heading += "shuffle booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        String text = heading + "the in-game [#"+ BoosterButton.getBoosterColor(BoosterButton.Type.shuffle)+"]shuffle booster[]" +
                " can be used to [LIGHT_GRAY]remix[] all the [LIGHT_GRAY]asteroids[]"+ " in a level";
        Label label = new Label(text, SS.SKIN);
        // This enables colour markup on the font data reached through the label's style, which
        // other labels sharing that font also see.
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH/2-label.getWidth()/2, height);
        this.addActor(label);
    }
}
