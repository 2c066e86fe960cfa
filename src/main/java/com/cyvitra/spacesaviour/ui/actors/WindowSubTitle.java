/*
 * Subtitle banner: a pulsing atlas background sized to its image, with the title label centered
 * over it. The group takes the background's size, and the label is placed from that size, so the
 * background must be added and measured first.
 */
package com.cyvitra.spacesaviour.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvitra.spacesaviour.SS;

public class WindowSubTitle extends Group {

    Image background = new Image(SS.ATLAS.findRegion("ui/window/subTitle"));

    public WindowSubTitle(String title) {
        this.addActor(background);

        // The alpha fades to 0.75 over 1.5 s and back to 1 over 1.5 s, looping every 3 s.
        background.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.75f, 1.5f), Actions.alpha(1f, 1.5f))));

        this.setSize(background.getWidth(), background.getHeight());

        Label label = new Label(title, SS.SKIN);
        label.setFontScale(0.8f);
        // The label is centered on both axes, then lowered 5 units.
        label.setPosition(getWidth() / 2 - label.getPrefWidth() / 2, getHeight() / 2 - label.getPrefHeight() / 2 - 5);
        this.addActor(label);

    }

    /**
     * Only the background is tinted; the label and the group's own color stay as they were.
     */
    @Override
    public void setColor(Color color) {
        background.setColor(color);
    }
}
