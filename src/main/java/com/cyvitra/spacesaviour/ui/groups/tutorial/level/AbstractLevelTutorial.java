/*
 * Base class for the overlay shown before a level type is played: the constructor tints the panel
 * with the level's colour, and touchUp disables this level type's tutorial in SaveManager before
 * the parent's touch handling runs.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.level;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.groups.tutorial.AbstractOverlayTutorial;

public abstract class AbstractLevelTutorial extends AbstractOverlayTutorial
{
    private LevelInterface levelInterface;

    protected String color;

    public AbstractLevelTutorial(LevelInterface levelInterface, String title)
    {
        super(title);

        this.levelInterface = levelInterface;
        // Color.toString gives hex digits, so this forms the #hex tag that subclasses put inside
        // markup brackets.
        color = "#" + levelInterface.getColor().toString();
        panelGroup.setColor(levelInterface.getColor());
    }

    @Override
    protected void touchUp(Actor actor)
    {
        SaveManager.disableLevelTutorial(levelInterface.getType());

        super.touchUp(actor);
    }
}
