/*
 * Question-mark image tinted light gray, 192 of 255 per RGB channel, fully opaque.
 */
package com.cyvitra.spacesaviour.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cyvitra.spacesaviour.SS;

public class TutorialButton extends Image {

    public TutorialButton() {
        super(SS.ATLAS.findRegion("ui/questionMark"));

        setColor(new Color(192 / 255f, 192 / 255f, 192 / 255f, 1));
    }
}
