/*
 * Text button on a PanelGroup sized around its label, with a pressed color and a click sound. The
 * two-color setColor must be called before a press recolors the panel; until then touches only
 * play the sound.
 */
package com.cyvitra.spacesaviour.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;

public class TextButton extends PanelGroup {

    private Color firstColor;
    private Color secondColor;

    private Label label;

    public TextButton(String title, final Color touchColor) {
        this.label = new Label(title, SS.SKIN);
        this.addActor(label);

        // Padding of 30 on each side and 22 above and below the label.
        setSize(label.getWidth() + 60, label.getHeight() + 44);
        this.label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (secondColor != null) {
                    // Goes through the superclass so the stored first and second colors stay as
                    // set, letting touchUp restore them.
                    TextButton.super.setColor(firstColor, touchColor);
                }

                SoundManager.play("sounds/ui/buttonClick.mp3");

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (secondColor != null)
                    TextButton.super.setColor(firstColor, secondColor);
            }
        });

    }

    @Override
    public void setColor(Color first, Color second) {
        super.setColor(first, second);

        this.firstColor = first;
        this.secondColor = second;
    }
}
