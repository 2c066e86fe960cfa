/*
 * In-level pause panel that offers retry and quit, each confirmed by a yes/no pair. The yes and no
 * buttons start one screen width off to the left and right. Choosing retry or quit slides the
 * first pair out and the second pair in, and stores the choice in clickedButton. Yes then switches
 * to the map screen for this level, with true for retry and false for quit; no slides both pairs
 * back.
 */
package com.cyvitra.spacesaviour.ui.groups.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;

public class LevelMenuGroup extends BottomOverlay {

    private LevelInterface levelInterface;
    /**
     * The retry or quit button awaiting confirmation; it must be set before yes is handled, and
     * yes starting off-screen makes that the normal order.
     */
    private Actor clickedButton;
    private TextButton retryButton, quitButton, yesButton, noButton;

    public LevelMenuGroup(LevelInterface levelInterface) {
        super(SS.WIDTH, 190);

        this.levelInterface = levelInterface;

        // retry button
        retryButton = new TextButton("retry", levelInterface.getColor());
        // Retry's right edge sits on the horizontal centre and quit's left edge starts there, so
        // the pair meets in the middle; y centres each button on 140.
        retryButton.setPosition(getWidth() / 2 - retryButton.getWidth(), 140 - retryButton.getHeight() / 2);
        retryButton.setColor(Color.WHITE, Color.CYAN);
        retryButton.addListener(clickListener);
        addActor(retryButton);

        // quit button
        quitButton = new TextButton("quit", levelInterface.getColor());
        quitButton.setPosition(getWidth() / 2, 140 - quitButton.getHeight() / 2);
        quitButton.setColor(Color.WHITE, Color.CYAN);
        quitButton.addListener(clickListener);
        addActor(quitButton);

        // yes button
        yesButton = new TextButton("yes", Color.RED);
        yesButton.setPosition(getWidth() / 2 - yesButton.getWidth(), 140 - yesButton.getHeight() / 2);
        // Starts yes one screen width left of its confirm spot; the opposite 0.5 s moves in
        // touchUp bring it back exactly.
        yesButton.moveBy(-SS.WIDTH, 0);
        yesButton.setColor(Color.WHITE, Color.RED);
        yesButton.addListener(clickListener);
        addActor(yesButton);

        // no Button
        noButton = new TextButton("no", Color.GREEN);
        noButton.setPosition(getWidth() / 2, 140 - noButton.getHeight() / 2);
        noButton.moveBy(SS.WIDTH, 0);
        noButton.setColor(Color.WHITE, Color.GREEN);
        noButton.addListener(clickListener);
        addActor(noButton);
    }

    @Override
    protected void touchUp(Actor clickedButton) {
        // The base handling slides the whole panel out when the close button is the one clicked.
        super.touchUp(clickedButton);

        if (clickedButton.equals(retryButton) || clickedButton.equals(quitButton)) {
            retryButton.addAction(Actions.moveBy(-SS.WIDTH, 0, 0.5f, Interpolation.sine));
            quitButton.addAction(Actions.moveBy(SS.WIDTH, 0, 0.5f, Interpolation.sine));
            yesButton.addAction(Actions.moveBy(SS.WIDTH, 0, 0.5f, Interpolation.sine));
            noButton.addAction(Actions.moveBy(-SS.WIDTH, 0, 0.5f, Interpolation.sine));
            this.clickedButton = clickedButton;
        } else if (clickedButton.equals(yesButton)) {
            if (this.clickedButton.equals(retryButton)) {
                SS.switchScreen(new MapScreen(levelInterface.getNumber(), true));
            } else if (this.clickedButton.equals(quitButton)) {
                SS.switchScreen(new MapScreen(levelInterface.getNumber(), false));
            }
        } else if (clickedButton.equals(noButton)) {
            retryButton.addAction(Actions.moveBy(SS.WIDTH, 0, 0.5f, Interpolation.sine));
            quitButton.addAction(Actions.moveBy(-SS.WIDTH, 0, 0.5f, Interpolation.sine));
            yesButton.addAction(Actions.moveBy(-SS.WIDTH, 0, 0.5f, Interpolation.sine));
            noButton.addAction(Actions.moveBy(SS.WIDTH, 0, 0.5f, Interpolation.sine));
        }
    }
}
