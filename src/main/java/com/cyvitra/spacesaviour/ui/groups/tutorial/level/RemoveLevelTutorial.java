/*
 * Level-type tutorial for ice levels: shows the level's obstacle sprite above a label asking the
 * player to destroy that obstacle.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.levels.RemoveLevel;

public class RemoveLevelTutorial extends AbstractLevelTutorial
{
    public RemoveLevelTutorial(LevelInterface levelInterface)
    {
        super(levelInterface, "ice level");

        // The level must be a RemoveLevel; the obstacle enum constant's name is both the atlas
        // region suffix under grid/ and the word shown in the label, so the label names the sprite
        // that is shown.
        String icon = ((RemoveLevel)levelInterface).getObstacleType().name();

        Image image = new Image(SS.ATLAS.findRegion("grid/" + icon));
        // A centred origin makes the 0.7 scale shrink the image toward its middle, so it stays
        // centred at the x computed from its unscaled width.
        image.setOrigin(Align.center);
        image.setPosition(SS.WIDTH / 2 - image.getWidth() / 2, 550);
        image.setScale(0.7f);
        addActor(image);

        Label label = new Label("[" + color + "]destroy[] all the [" + color + "]" + icon + "[] by making matches\n\n\n\n\n" +
                "reach the required [" + color + "]target score[] before you run out of " +
                "[" + color + "]moves[]", SS.SKIN);
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH / 2 - label.getWidth() / 2, 450);
        addActor(label);
    }
}
