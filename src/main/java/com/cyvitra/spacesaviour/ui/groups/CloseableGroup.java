/*
 * Abstract base for panels that carry a red close button in their top-right corner and forward
 * clicks to subclasses. One click listener is shared by the close button and by any actors a
 * subclass attaches it to. The listener tracks whether the pointer is still over the pressed
 * actor. On a release inside, it shrinks the close button if that was the target, then calls the
 * abstract touchUp with the actor that owns the listener.
 */
package com.cyvitra.spacesaviour.ui.groups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;

public abstract class CloseableGroup extends Group
{
	protected MenuButton closeButton;
	/**
	 * Protected so subclasses can add this same listener to their own actors and receive their
	 * releases through touchUp.
	 */
	protected ClickListener clickListener;
	
	public CloseableGroup(int width, int height)
	{
		setSize(width, height);
		
		clickListener = new ClickListener()
		{
			// Cleared by exit, so pressing and then dragging off the actor before releasing does
			// nothing.
			private boolean inBounds;
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				inBounds = true;
				// Returning true claims the touch, which is what makes touchUp arrive for this
				// pointer.
				return true;
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				inBounds = true;
			}
			
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
			{
				inBounds = false;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				if(inBounds)
				{
					if(event.getListenerActor().equals(closeButton))
					{
						// Starts the close button's shrink before the subclass reacts, so the
						// button is already animating away.
						hideCloseButton();
					}
					CloseableGroup.this.touchUp(event.getListenerActor());
				}
			}
		};
		
		closeButton = new MenuButton(MenuButton.Type.close);
		closeButton.addListener(clickListener);
		closeButton.setColor(Color.RED);
		// Places the button 90 units in from the top and right edges of the group's size.
		closeButton.setPosition(width - 90, height - 90);
		closeButton.setOrigin(Align.center);
		closeButton.setScale(0);
		// The button starts at scale 0, overshoots to 0.75 and settles at 0.5, taking 0.5 seconds
		// in all.
		closeButton.addAction(Actions.sequence(Actions.scaleTo(0.75f, 0.75f, 0.25f, Interpolation.sine), Actions.scaleTo(0.5f, 0.5f, 0.25f, Interpolation.sine)));
		addActor(closeButton);
	}
	
	protected abstract void touchUp(Actor listenerActor);
	
	public void hideCloseButton()
	{
		// Scales back to 0 over 0.25 seconds; the button stays a child of the group, only
		// invisible.
		closeButton.addAction(Actions.scaleTo(0, 0, 0.25f, Interpolation.sine));
	}
}
