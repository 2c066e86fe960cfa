/*
 * Builds a labelled on/off toggle as a scene2d group, with the label on the left, a frame to its
 * right, and a knob image that slides between the frame's ends. A click on the frame plays a click
 * sound and calls the subclass's touchUp, which flips its preference and calls switchButton with
 * the new state.
 */
package com.cyvitra.spacesaviour.ui.switches;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;

public abstract class AbstractSwitch extends Group {

	private Image frame;
	private Image button;

	public AbstractSwitch(String text, boolean disabled) {
		Label label = new Label(text, SS.SKIN);
		label.setFontScale(0.6f);
		addActor(label);

		button = new Image(SS.ATLAS.findRegion("ui/switch/button"));
		addActor(button);

		frame = new Image(SS.ATLAS.findRegion("ui/switch/frame"));
		// Places the frame 20 px past the label's right edge and centres it vertically on the
		// label; for example, a 40 px frame beside a 20 px label starts 10 px lower.
		frame.setPosition(label.getX() + label.getPrefWidth() + 20, label.getY() - (frame.getHeight() - label.getHeight()) / 2);
		frame.addListener(new ClickListener(){
			/**
			 * Whether the pointer is currently over {@link #frame}.
			 */
			private boolean inBounds;
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
				inBounds = true;
				return true;
			}
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor){
				inBounds = true;
			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor){
				inBounds = false;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button){
				// Releasing after dragging off the frame does nothing.
				if(inBounds){
					SoundManager.play("sounds/ui/buttonClick.mp3");

					AbstractSwitch.this.touchUp();
				}
			}
		});
		// The frame is added after the knob, so it draws over it.
		addActor(frame);

		button.setPosition(frame.getX() + frame.getWidth() / 2, frame.getY() + frame.getHeight() / 2, Align.center);
		// This needs the frame already placed; the knob starts centred and then slides to its end
		// over 0.25 s.
		switchButton(disabled);

		setWidth(frame.getX() + frame.getWidth() - label.getX());

	}

	protected abstract void touchUp();

	protected void switchButton(boolean disabled){
		if (disabled) {
			frame.setColor(Color.LIGHT_GRAY);
			button.setColor(Color.RED);

			button.addAction(Actions.moveTo(frame.getX() + 9, frame.getY() + frame.getHeight() / 2 - button.getHeight() / 2, 0.25f, Interpolation.sine));
		} else {
			frame.setColor(Color.WHITE);
			button.setColor(Color.LIME);

			button.addAction(Actions.moveTo(frame.getX() + frame.getWidth() - button.getWidth() - 9, frame.getY() + frame.getHeight() / 2 - button.getHeight() / 2, 0.25f, Interpolation.sine));
		}
	}

}
