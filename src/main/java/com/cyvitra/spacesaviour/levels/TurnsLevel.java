/*
 * Runs a move-limited level on top of ScoreLevel. Each update works out the moves left from the
 * grid's count of turns taken, and the level ends when none remain. The video-reward continue
 * resets the grid's count and grants a fresh small budget.
 */
package com.cyvitra.spacesaviour.levels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Grid;

public class TurnsLevel extends ScoreLevel {

    protected int turns;
    /**
     * Recomputed on every update rather than decremented, so it always follows the grid's turn
     * count.
     */
    protected int turnsLeft;

    private final int CONTINUE_VIDEO_REWARD = 5;

    @Override
    public Type getType() {
        return Type.turns;
    }

    @Override
    public void initGrid() {
        super.initGrid();

        Label label = new Label("moves", SS.SKIN);
        label.setColor(Color.LIGHT_GRAY);
        label.setFontScale(0.5f);
        label.setPosition(levelEndPanel.getWidth() / 2 - label.getPrefWidth() / 2, levelEndPanel.getHeight() - label.getHeight() - 15);
        levelEndPanel.addActor(label);

        levelEndLabel.setText("" + turns);
        levelEndLabel.setX(levelEndPanel.getWidth() / 2 - levelEndLabel.getPrefWidth() / 2);
    }

    @Override
    public String getLevelStartGroupText() {
        return "[#" + getColor().toString() + "]" + turns + "[] moves";
    }

    @Override
    public Color getColor() {
        return Color.GREEN;
    }

    @Override
    public void update(Grid grid) {
        super.update(grid);

        int lastTurnsLeft = turnsLeft;

        turnsLeft = turns - grid.getTurnsTaken();

        // Turns the panel red only on the exact step from 6 to 5 moves left.
        if (lastTurnsLeft == 6 && turnsLeft == 5) {
            levelEndPanel.setColor(Color.RED);
        }

        levelEndLabel.setText("" + turnsLeft);

        levelEndLabel.setX(levelEndPanel.getWidth() / 2 - levelEndLabel.getPrefWidth() / 2);
    }

    @Override
    public boolean hasEnded() {
        // Counts as ended at zero or below, in case more turns are taken than allowed.
        return turnsLeft <= 0;
    }

    public int getTurnsTaken() {
        return turns - turnsLeft;
    }

    @Override
    public int getTurnsTime() {
        return turns;
    }

    @Override
    public int getTurnsLeft() {
        return turnsLeft;
    }

    @Override
    public void processContinueLevelVideoReward() {
        // The grid count is zeroed together with turns, so the next update computes 5 - 0 = 5
        // moves left.
        grid.setTurnsTaken(0);
        turns = CONTINUE_VIDEO_REWARD;
        turnsLeft = turns;
    }

    @Override
    public int getVideoRewardContinueAmount() {
        return CONTINUE_VIDEO_REWARD;
    }
}
