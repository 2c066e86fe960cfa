/*
 * Plays a one-shot banner that darkens the screen and shows a caller-supplied group on a tinted
 * strip. The strip drops in from above to the vertical middle, holds, and slides off the bottom.
 * It then removes this whole group from its parent. Up and down panel sounds start with the two
 * slides.
 */
package com.cyvitra.spacesaviour.ui.groups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;

public class LevelOverlayGroup extends Group
{
	public static final float ANIMATION_TIME = 2.75f;
	
	public LevelOverlayGroup(Group group, final Color color)
	{
		final Image overlay = new Image(SS.ATLAS.findRegion("ui/overlay"));
		// The dimming overlay starts fully transparent and is added first, so it draws behind the
		// sliding strip.
		overlay.getColor().a = 0;
		addActor(overlay);
		
		Group wrapper = new Group();
		// Starting at SS.HEIGHT puts the strip above the visible area before it slides in.
		wrapper.setY(SS.HEIGHT);
		final Image levelImage = new Image(SS.ATLAS.findRegion("ui/levelOverlay"));
		levelImage.setColor(color);
		wrapper.addActor(levelImage);
		
		// Centres the caller's group vertically inside the strip image.
		group.setY(levelImage.getHeight() / 2 - group.getHeight() / 2);
		wrapper.addActor(group);
		
		// Timeline: a 0.25 s delay, then a 0.5 s slide in with the overlay fade-in, a 1.25 s hold,
		// and a 0.5 s slide out with the fade-out, ending about 2.5 s after creation.
		wrapper.addAction(Actions.sequence(Actions.delay(0.25f), Actions.parallel(Actions.run(new Runnable()
		{
			public void run()
			{
				SoundManager.play("sounds/ui/panelUp.mp3");
				overlay.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
			}
		}), Actions.moveTo(0, SS.HEIGHT / 2 - levelImage.getHeight() / 2, 0.5f, Interpolation.sine)), Actions.delay(1.25f), Actions.parallel(Actions.run(new Runnable()
		{
			public void run()
			{
				SoundManager.play("sounds/ui/panelDown.mp3");
				overlay.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new Runnable()
				{
					@Override
					public void run()
					{
						// Called on the enclosing overlay group, not the Runnable, so the banner
						// removes itself once the fade-out ends.
						remove();
					}
				})));
			}
		}), Actions.moveTo(0, 0 - levelImage.getHeight(), 0.5f, Interpolation.sine))));
		addActor(wrapper);
	}
}
