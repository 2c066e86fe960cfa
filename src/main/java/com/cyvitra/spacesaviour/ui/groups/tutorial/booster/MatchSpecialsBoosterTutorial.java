/*
 * Explode booster tutorial: adds one wrapped, centred label that describes the in-game explode
 * booster, with a prepended unlock heading if the save still marks the booster locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class MatchSpecialsBoosterTutorial extends AbstractBoosterTutorial{
    public MatchSpecialsBoosterTutorial() {
        super(BoosterButton.Type.matchSpecials, "explode");

        int height = 465;
        String heading = "";
        // Evaluated at construction, ahead of the unlock that touchUp saves, so the heading and
        // the 50-unit drop appear only when the booster was locked.
        if(SaveManager.boosterLocked(BoosterButton.Type.matchSpecials)){
            height -= 50;
            heading += "explode booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        // The booster colour goes into a [#...] markup tag, and each [] closes the latest colour,
        // returning to the default.
        String text = heading + "the in-game [#"+BoosterButton.getBoosterColor(BoosterButton.Type.matchSpecials)+"]explode booster[]" +
                " can be used to [LIGHT_GRAY]match[] all [LIGHT_GRAY]special asteroids[]" + " in a level";
        Label label = new Label(text, SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH/2-label.getWidth()/2, height);
        this.addActor(label);
    }
}
