/*
 * Level-type tutorial for time levels: a wider label explains the time limit, and below it a
 * pink-tinted asteroid with a +1 caption shows the bonus asteroid.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class TimedLevelTutorial extends AbstractLevelTutorial
{
    public TimedLevelTutorial(LevelInterface levelInterface)
    {
        super(levelInterface, "time level");

        Label label = new Label("[" + color + "]time levels[] have unlimited moves but the [" + color + "]target score[] " +
                "must be reached within a [" + color + "]time limit[]" +
                "\n\nget [" + color + "]extra time[] by matching special asteroids such as the one below", SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(500);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, 545);
        addActor(label);

        // Takes the fourth region of the asteroids/asteroid sequence; get(3) throws if the atlas
        // holds fewer than four.
        Image bonus = new Image(SS.ATLAS.findRegions("asteroids/asteroid").get(3));
        // Align.center makes (WIDTH/2, 400) the image's centre rather than its corner.
        bonus.setPosition(SS.WIDTH / 2, 400, Align.center);
        bonus.setColor(Color.PINK);
        addActor(bonus);

        Label bonusLabel = new Label("+1", SS.SKIN);
        bonusLabel.setColor(Color.WHITE);
        bonusLabel.setFontScale(0.7f);
        // This reads bonus.getY(), so it must run after the asteroid is positioned; prefWidth
        // already reflects the 0.7 font scale, which centres the caption horizontally.
        bonusLabel.setPosition(SS.WIDTH / 2 - bonusLabel.getPrefWidth() / 2, bonus.getY() + bonusLabel.getPrefHeight() / 2 - 3);
        addActor(bonusLabel);
    }
}
