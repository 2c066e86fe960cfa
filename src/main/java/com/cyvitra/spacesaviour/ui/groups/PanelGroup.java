/*
 * Builds a resizable panel from two nine-patch images: a background inset 13 units on every side
 * and a full-size border whose alpha pulses. The setSize and setColor overrides keep both layers
 * in step with the group.
 */
package com.cyvitra.spacesaviour.ui.groups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cyvitra.spacesaviour.SS;

public class PanelGroup extends Group
{
	private Image background, border;
	
	public PanelGroup()
	{
		// Gives a zero-sized panel; callers are expected to size it later through setSize.
		this(0, 0);
	}
	
	public PanelGroup(int width, int height)
	{
		// Uses super.setSize because the override resizes background and border, which do not
		// exist yet at this point.
		super.setSize(width, height);
		
		background = new Image(SS.ATLAS.createPatch("ui/panel/background"));
		background.setSize(width - 26, height - 26);
		background.moveBy(13, 13);
		addActor(background);
		
		border = new Image(SS.ATLAS.createPatch("ui/panel/border"));
		border.setSize(width, height);
		// The border pulses between half and full opacity, 1.5 s each way, for the panel's
		// lifetime.
		border.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 1.5f), Actions.alpha(1, 1.5f))));
		addActor(border);
	}
	
	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		background.setSize(width - 26, height - 26);
		border.setSize(width, height);
	}
	
	@Override
	public void setColor(Color color)
	{
		super.setColor(color);
		border.setColor(color);
		// Darkens a copy of the colour to 20% brightness while alpha stays the same, for example
		// red (1,0,0,1) becomes (0.2,0,0,1); the caller's Color is not changed.
		background.setColor(new Color(color).mul(Color.valueOf("333333")));
	}
	
	public void setColor(Color backgroundColor, Color borderColor)
	{
		super.setColor(backgroundColor);
		background.setColor(backgroundColor);
		border.setColor(borderColor);
	}
}
