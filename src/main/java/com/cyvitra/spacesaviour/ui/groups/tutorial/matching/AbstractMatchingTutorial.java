/*
 * Base for step-by-step tutorials drawn over the board that track progress in step.
 * advanceStartTurn fades the group out; subclasses rebuild it and fade it back in at turn end, and
 * their last step calls initCloseTutorial to arm tap-to-dismiss.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.matching;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;

public abstract class AbstractMatchingTutorial extends Group implements TutorialInterface
{
    protected int step;

    protected LevelInterface levelInterface;
    protected TextureRegion textureRegion;

    public AbstractMatchingTutorial(LevelInterface levelInterface)
    {
        this.levelInterface = levelInterface;

        textureRegion = SS.ATLAS.findRegion("ui/overlay");
    }

    protected void initCloseTutorial()
    {
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Taps are ignored while any action, such as the fade-in, is still running, which
                // also keeps a second tap from queuing another fade-and-remove.
                if (hasActions())
                {
                    return false;
                }

                addAction(Actions.sequence(
                        Actions.alpha(0, 0.5f),
                        Actions.removeActor()));

                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // This runs when the listener is armed, not on the tap, so the flag is saved as soon as
        // the last step shows.
        SaveManager.disableMatchingTutorial(levelInterface.getNumber(), false);
    }

    @Override
    public void advanceStartTurn()
    {
        addAction(Actions.alpha(0, 0.5f));
    }
}
