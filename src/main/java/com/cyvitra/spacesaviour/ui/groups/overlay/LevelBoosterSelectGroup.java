/*
 * Bottom panel shown while a booster is pending: it puts the grid into the booster's input mode
 * and shows the booster's description. Closing by button refunds a use and restores normal input.
 * If the grid returns to normal mode by itself, act closes the panel quietly instead.
 */
package com.cyvitra.spacesaviour.ui.groups.overlay;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;

public class LevelBoosterSelectGroup extends BottomOverlay {

    private Grid grid;
    private BoosterButton boosterButton;
    /**
     * Set on either close path, so act stops polling and the close runs only once.
     */
    private boolean groupClosed;

    public LevelBoosterSelectGroup(Grid grid, Grid.InputMode boosterInputMode, BoosterButton boosterButton) {
        super(SS.WIDTH, 190);

        this.grid = grid; this.boosterButton = boosterButton;

        // grid input mode
        grid.setInputMode(boosterInputMode);

        // description label
        Label descriptionLabel = new Label(boosterButton.getDescription(),  SS.SKIN, "italic");
        descriptionLabel.setWidth(SS.WIDTH - 250);
        descriptionLabel.setFontScale(0.5f);
        descriptionLabel.setWrap(true);
        // The x value comes to (W/2) - (W-250)/2 + 10 = 135, which centres the label and then
        // shifts it 10 to the right; y centres it on 140.
        descriptionLabel.setPosition((SS.WIDTH / 2) - (descriptionLabel.getWidth() / 2) + 10, 140  - descriptionLabel.getHeight() / 2);
        addActor(descriptionLabel);
    }

    @Override
    protected void touchUp(Actor clickedButton) {
        super.touchUp(clickedButton);

        if (clickedButton.equals(closeButton)) {
            // update booster buttons
            groupClosed = true;
            boosterButton.increaseUsesByOne();
            grid.setInputMode(Grid.InputMode.normal);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (groupClosed) return;

        // set perform click of close button when input mode gets set to normal from an booster piece removing
        if (grid.getInputMode().equals(Grid.InputMode.normal)) {
            groupClosed = true;
            // Calls BottomOverlay's touchUp directly and skips this class's override, so no use is
            // refunded and the input mode stays as the grid set it.
            super.touchUp(closeButton);
        }
    }
}
