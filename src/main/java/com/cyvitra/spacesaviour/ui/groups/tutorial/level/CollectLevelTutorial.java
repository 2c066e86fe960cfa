/*
 * Level-type tutorial for mining levels that adds one centred, wrapped label whose key words are
 * coloured with the level's markup tag.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.level;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class CollectLevelTutorial extends AbstractLevelTutorial
{
    public CollectLevelTutorial(LevelInterface levelInterface)
    {
        super(levelInterface, "mining level");

        Label label = new Label("[" + color + "]mine[] all of the required [" + color + "]asteroids[] by making matches\n\n\n" +
                "reach the required [" + color + "]target score[] before you run out of " +
                "[" + color + "]moves[]", SS.SKIN);
        // Markup is switched on in the font data behind the label's style, so the [#hex] tags are
        // drawn as colours instead of as text.
        label.getStyle().font.getData().markupEnabled = true;
        label.setFontScale(0.7f);
        label.setWidth(400);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(SS.WIDTH  / 2 - label.getWidth() / 2, 475);
        addActor(label);
    }
}
