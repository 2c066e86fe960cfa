/*
 * Runs a countdown-clock level on top of ScoreLevel. initGrid turns the starting seconds into
 * milliseconds, and update subtracts the wall-clock time since its last call until the clock
 * reaches zero. Matches can land on cells tagged with a "+N" label; matching one adds N seconds.
 * processMatchedForLevelGenerators tags a new cell each time enough cells have been matched. The
 * matchables and labels maps stay in step, keyed by the same Matchable.
 */
package com.cyvitra.spacesaviour.levels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.TimeUtils;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;

public class TimedLevel extends ScoreLevel {

    private final int CONTINUE_VIDEO_REWARD = 10;
    private final int MAX_ADD_TIME_MATCHABLES = 5;
    private final int MATCH_COUNT = 12;

    private float time;
    private float milliseconds;

    private int matchCounter;

    /**
     * Bonus seconds per tagged matchable. It holds at most MAX_ADD_TIME_MATCHABLES entries, and
     * labels holds the label drawn for each of them.
     */
    private ObjectMap<Matchable, Integer> matchables;
    private ObjectMap<Matchable, Label> labels;
    /**
     * Wall-clock baseline for the next update. setPaused(false) resets it, so time spent paused is
     * not subtracted.
     */
    private long lastMilliseconds;

    @Override
    public LevelInterface.Type getType() {
        return LevelInterface.Type.timed;
    }

    @Override
    public void initGrid() {
        super.initGrid();

        matchables = new ObjectMap<Matchable, Integer>(MAX_ADD_TIME_MATCHABLES);
        labels = new ObjectMap<Matchable, Label>(MAX_ADD_TIME_MATCHABLES);

        // With a match already on the board, five distinct matchables are tagged at once.
        // Otherwise the counter is primed to MATCH_COUNT, so the first match tags a cell straight
        // away.
        if (grid.isMatchInGrid()) {

            for (int i = 0; i < MAX_ADD_TIME_MATCHABLES; i++) {
                Matchable m;

                do {
                    m = grid.getRandomMatchable(null);
                } while (matchables.containsKey(m));

                initSpecialMatchable(m);
            }
        }
        else {
            matchCounter = MATCH_COUNT;
        }

        // time is in seconds and the countdown runs in milliseconds; for example, 60 becomes
        // 60000.
        milliseconds = time * 1000;

        Label label = new Label("time", SS.SKIN);
        label.setColor(Color.LIGHT_GRAY);
        label.setFontScale(0.5f);
        label.setPosition(levelEndPanel.getWidth() / 2 - label.getPrefWidth() / 2, levelEndPanel.getHeight() - label.getHeight() - 15);
        levelEndPanel.addActor(label);

        levelEndLabel.setText(String.format("%.1f", milliseconds / 1000));
        levelEndLabel.setX(levelEndPanel.getWidth() / 2 - levelEndLabel.getPrefWidth() / 2);
    }

    @Override
    public void processMatchedForLevelMatchables(ObjectSet<Cell> validMatched) {

        for (ObjectSet.ObjectSetIterator<Cell> iterator = validMatched.iterator(); iterator.hasNext; ) {
            Cell cell = iterator.next();

            Matchable m = cell.getMatchable();

            // Each tagged matchable pays out once: its seconds are added and both map entries are
            // dropped. For example, "+2" adds 2000 ms.
            if (matchables.containsKey(m)) {
                milliseconds += matchables.get(m) * 1000;

                matchables.remove(m);

                Label label = labels.get(m);

                // The label grows to double size while fading out, then removes itself from its
                // parent cell.
                label.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(2, 2, Matchable.MATCH_ANIMATION_TIME), Actions.alpha(0, Matchable.MATCH_ANIMATION_TIME)), Actions.removeActor()));

                labels.remove(m);
            }
        }
    }

    @Override
    public void processMatchedForLevelGenerators(Array<Cell> validMatched) {

        Array<Matchable> usableMatchables = new Array<Matchable>(validMatched.size);

        for (Cell cell : validMatched) {

            usableMatchables.add(cell.getMatchable());
        }

        // The counter adds up matched cells across turns. For example, 9 plus a match of 4 gives
        // 13, which reaches MATCH_COUNT and tags one cell from this match.
        matchCounter += usableMatchables.size;

        // With all five tags already placed, the count is thrown away rather than saved for later.
        if (matchables.size == MAX_ADD_TIME_MATCHABLES) {
            matchCounter = 0;
        }
        else if (matchCounter >= MATCH_COUNT) {
            matchCounter = 0;

            Matchable m;

            do {
                m = usableMatchables.random();
            } while (matchables.containsKey(m));

            initSpecialMatchable(m);
            // The newly tagged cell is taken out of the list, so the superclass call does not
            // receive it.
            validMatched.removeValue(m.getCell(), true);
        }

        super.processMatchedForLevelGenerators(validMatched);
    }

    private void initSpecialMatchable(Matchable matchable) {
        // Whole seconds, 1 to 3 inclusive.
        int seconds = MathUtils.random(1, 3);

        matchables.put(matchable, seconds);

        Label special = new Label("+" + seconds, SS.SKIN);
        special.setColor(Color.WHITE);
        special.setFontScale(0.7f);
        special.setPosition(Cell.WIDTH / 2 - special.getPrefWidth() / 2, Cell.HEIGHT / 2 - special.getHeight() / 2);
        // Starts fully transparent. After one match animation's delay it fades in, so it appears
        // once the board has settled.
        special.setColor(1, 1, 1, 0);
        special.setOrigin(Align.center);
        // Kept out of hit testing, so touches still reach the cell beneath it.
        special.setTouchable(Touchable.disabled);
        special.addAction(Actions.sequence(Actions.delay(Matchable.MATCH_ANIMATION_TIME), Actions.fadeIn(Matchable.MATCH_ANIMATION_TIME)));
        labels.put(matchable, special);

        matchable.getCell().addActor(special);
    }

    @Override
    public String getLevelStartGroupText() {
        // Color.toString gives a hex code inside libGDX colour markup, and "[]" closes it. Seconds
        // are truncated to a whole number.
        return "[#" + getColor().toString() + "]" + ((int) time) + "[] seconds";
    }

    @Override
    public Color getColor() {
        return Color.PINK;
    }

    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);

        if (!paused) {
            lastMilliseconds = TimeUtils.millis();
        }
    }

    @Override
    public void update(Grid grid) {
        super.update(grid);

        float lastMilliseconds = milliseconds;

        // Counts down by real elapsed time, not by frame delta.
        milliseconds -= TimeUtils.timeSinceMillis(this.lastMilliseconds);

        // Fires only on the update that crosses 10 s, for example going from 10012 to 9995.
        if (lastMilliseconds > 10000 && milliseconds <= 10000) {
            levelEndPanel.setColor(Color.RED);
        }

        this.lastMilliseconds = TimeUtils.millis();

        // Shows "0.0" rather than a negative time when the last step overshoots zero.
        if (milliseconds <= 0) {
            levelEndLabel.setText("0.0");
        }
        else {
            levelEndLabel.setText(String.format("%.1f", milliseconds / 1000));
        }

        levelEndLabel.setX(levelEndPanel.getWidth() / 2 - levelEndLabel.getPrefWidth() / 2);
    }

    @Override
    public boolean hasEnded() {
        return milliseconds <= 0;
    }

    @Override
    public int getTurnsTime() {
        // Whole starting seconds; the fraction is dropped.
        return (int) time;
    }

    @Override
    public int getTurnsLeft() {
        return 0;
    }

    @Override
    public void processContinueLevelVideoReward() {
        // Sets the clock to exactly ten seconds rather than adding to what was left.
        time = CONTINUE_VIDEO_REWARD;
        milliseconds = time * 1000;
    }

    @Override
    public int getVideoRewardContinueAmount() {
        return CONTINUE_VIDEO_REWARD;
    }
}
