package com.cyvitra.spacesaviour.ui.groups;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.cyvitra.spacesaviour.SS;

/**
 * Frames the screen with the same gradient at the top edge and, flipped vertically, at the bottom
 * edge.
 */
public class ScreenGradientOverlay extends Group
{
	public ScreenGradientOverlay()
	{
		// Top part
		TextureAtlas.AtlasRegion overlay = SS.ATLAS.findRegion("ui/gradientOverlay");
		Image top = new Image(overlay);
		top.setPosition(0, SS.HEIGHT - top.getHeight());
		addActor(top);
		
		// Bottom part
		Sprite bottomSprite = new Sprite(overlay);
		// The Sprite holds its own copy of the region, so flipping it leaves the atlas region used
		// by the top image unchanged.
		bottomSprite.flip(false, true);
		addActor(new Image(bottomSprite));
	}
}
