/*
 * Spaceship booster tutorial: adds one wrapped, centred label describing the in-game spaceship
 * booster, with an unlock heading when the save still marks the booster locked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class SpaceshipBoosterTutorial extends AbstractBoosterTutorial{
    public SpaceshipBoosterTutorial() {
        super(BoosterButton.Type.spaceship, "spaceship");

        int height = 465;
        String heading = "";
        // This is read before touchUp saves the unlock, so a locked booster gets the heading plus
        // a blank line, and the label starts 50 lower, at 415.
        if(SaveManager.boosterLocked(BoosterButton.Type.spaceship)){
            height -= 50;
            heading += "spaceship booster [LIGHT_GRAY]unlocked[]\n\n";
        }

        // The booster colour is written as a [#...] tag around the booster's name, and the
        // following [] restores the default colour.
        String text = heading + "the in-game [#"+BoosterButton.getBoosterColor(BoosterButton.Type.spaceship)+"]spaceship booster[]" +
                " can be used to [LIGHT_GRAY]explode[] several [LIGHT_GRAY]asteroids[]"+ " in a level";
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
