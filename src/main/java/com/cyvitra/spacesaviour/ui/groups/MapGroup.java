/*
 * Builds one level tile for a map screen, sized to the frame image and tinted with the level's
 * colour. A level counts as unlocked when the saved progress is at least its number. An unlocked
 * tile shows the frame, the level number, up to three stars earned from the saved score, and a
 * click handler that opens the level preview. Every tile, locked or not, gets a randomly chosen
 * asteroid spinning on top.
 */
package com.cyvitra.spacesaviour.ui.groups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.actors.Star;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;

public class MapGroup extends Group
{
	private Array<TextureAtlas.AtlasRegion> asteroids;
	private int levelProgress;
	private Image frameImage;
	
	public MapGroup(final LevelInterface levelInterface, boolean showStars, boolean showAnimation)
	{
		// All numbered asteroid regions; one is picked at random at the end of the constructor.
		asteroids = SS.ATLAS.findRegions("asteroids/asteroid");
		levelProgress = SaveManager.getLevelProgress();
		
		// Created before setColor below, because the overridden setColor tints this image and
		// would fail if it were still null.
		frameImage = new Image(SS.ATLAS.findRegion("ui/mapFrame"));
		setSize(frameImage.getWidth(), frameImage.getHeight());
		
		setColor(levelInterface.getColor());
		
		// Locked levels skip everything in this block, so they show only the asteroid and cannot
		// be clicked.
		if(levelProgress >= levelInterface.getNumber())
		{
			addActor(frameImage);
			
			Label number = new Label(levelInterface.getNumber() + "", SS.SKIN);
			number.setFontScale(0.7f);
			// Centres the number horizontally and puts it against the top edge, using the label's
			// preferred size.
			number.setPosition(getWidth() / 2 - number.getPrefWidth() / 2, getHeight() - number.getPrefHeight());
			addActor(number);
			
			if(showAnimation)
			{
				frameImage.setOrigin(Align.center);
				frameImage.setScale(0);
				number.getColor().a = 0;
				
				// With showAnimation, the frame pops from scale 0 with an elastic bounce and the
				// number fades in, both after a 1 s delay.
				frameImage.addAction(Actions.sequence(Actions.delay(1), Actions.scaleTo(1, 1, 1, Interpolation.elasticOut)));
				number.addAction(Actions.sequence(Actions.delay(1), Actions.fadeIn(1, Interpolation.sine)));
			}
			
			int score = SaveManager.getLevelScore(levelInterface.getNumber());
			int[] targets = levelInterface.getTargets();
			
			TextureAtlas.AtlasRegion starRegion = SS.ATLAS.findRegion("ui/star");
			
			// Stars are drawn at 40% of the region size; the pop animation peaks at 0.4 × 1.75 =
			// 0.7 before settling back.
			float starScale = 0.4f;
			
			// Each star is earned on its own threshold. With targets {100, 200, 300} and score
			// 250, the low (left) and medium (middle) stars show and the high one does not.
			if(score >= targets[1])
			{
				Image star = new Image(starRegion);
				star.setOrigin(Align.center);
				star.setScale(starScale);
				star.setColor(Star.getColor(Star.Type.medium));
				// y = -20 hangs the star row below the frame; the low and high stars sit 30 units
				// left and right of centre.
				star.setPosition(getWidth() / 2 - star.getWidth() / 2, -20);
				addActor(star);
				
				if(showStars)
				{
					star.getColor().a = 0;
					star.setScale(0);
					star.addAction(Actions.sequence(Actions.delay(1), Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.sequence(Actions.scaleTo(starScale * 1.75f, starScale * 1.75f, 0.25f, Interpolation.sine), Actions.scaleTo(starScale, starScale, 0.25f, Interpolation.sine)))));
				}
			}
			
			if(score >= targets[0])
			{
				Image star = new Image(starRegion);
				star.setOrigin(Align.center);
				star.setScale(starScale);
				star.setColor(Star.getColor(Star.Type.low));
				star.setPosition(getWidth() / 2 - star.getWidth() / 2 - 30, -20);
				addActor(star);
				
				if(showStars)
				{
					star.getColor().a = 0;
					star.setScale(0);
					// The delays of 0, 1 and 2 seconds make the stars pop in left, middle, then
					// right order.
					star.addAction(Actions.sequence(Actions.delay(0), Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.sequence(Actions.scaleTo(starScale * 1.75f, starScale * 1.75f, 0.25f, Interpolation.sine), Actions.scaleTo(starScale, starScale, 0.25f, Interpolation.sine)))));
				}
			}
			
			if(score >= targets[2])
			{
				Image star = new Image(starRegion);
				star.setOrigin(Align.center);
				star.setScale(starScale);
				star.setColor(Star.getColor(Star.Type.high));
				star.setPosition(getWidth() / 2 - star.getWidth() / 2 + 30, -20);
				addActor(star);
				
				if(showStars)
				{
					star.getColor().a = 0;
					star.setScale(0);
					star.addAction(Actions.sequence(Actions.delay(2), Actions.parallel(Actions.fadeIn(0.5f, Interpolation.sine), Actions.sequence(Actions.scaleTo(starScale * 1.75f, starScale * 1.75f, 0.25f, Interpolation.sine), Actions.scaleTo(starScale, starScale, 0.25f, Interpolation.sine)))));
				}
			}
			
			addListener(new ClickListener()
			{
				private boolean inBounds;
				private Color color;
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
				{
					// Keeps a copy of the frame tint, because the frame is turned white while
					// pressed and touchUp puts the copy back.
					color = new Color(frameImage.getColor());
					frameImage.setColor(Color.WHITE);
					SoundManager.play("sounds/ui/buttonClick.mp3");
					inBounds = true;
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
					// The colour is restored on every release, including releases outside the
					// tile.
					frameImage.setColor(color);
					if(inBounds)
					{
						// Inserts the preview into the stage root just ahead of the gear menu in
						// child order, so it draws beneath that menu.
						getStage().getRoot().addActorBefore(PurchaseGroup.GEAR_MENU_GROUP, levelInterface.getLevelPreviewGroup());
					}
				}
			});
		}
		
		Image asteroid = new Image(asteroids.random());
		asteroid.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		asteroid.setOrigin(Align.center);
		// One full turn in a random direction, lasting a whole number of seconds from 20 to 30,
		// repeated forever.
		asteroid.addAction(Actions.forever(Actions.rotateBy(MathUtils.randomSign() * 360, MathUtils.random(10) + 20)));
		addActor(asteroid);
	}
	
	@Override
	public void setColor(Color color)
	{
		super.setColor(color);
		frameImage.setColor(color);
	}
	
}
