/*
 * Base for the booster tutorial overlays. It titles the overlay from the given name, tints the
 * panel in the booster's colour and places an unlocked booster button near the top. When the
 * overlay is touched, it saves that booster as unlocked.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.booster;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.groups.tutorial.AbstractOverlayTutorial;

public abstract class AbstractBoosterTutorial extends AbstractOverlayTutorial{
    private BoosterButton.Type type;
    public AbstractBoosterTutorial(BoosterButton.Type type, String name) {
        super(name + " booster");
        this.type = type;

        this.panelGroup.setColor(BoosterButton.getBoosterColor(type));

        BoosterButton buttonTarget = new BoosterButton(type);
        buttonTarget.setPosition(SS.WIDTH/2, 655, Align.center);
        buttonTarget.unlock();
        this.addActor(buttonTarget);
    }

    @Override
    protected void touchUp(Actor actor) {
        // The unlock is saved before the overlay's own touch handling runs, so it is recorded
        // whatever that handling does next.
        SaveManager.unlockBooster(type);
        super.touchUp(actor);
    }
}
