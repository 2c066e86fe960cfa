/*
 * Metal obstacle worth 75 points at full region size that pulses toward light gray and flags the
 * metal sound before the shared scoring.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class Metal0 extends AbstractObstacle{

    @Override
    public void init(Cell cell) {
        super.init(cell);

        // Starting from the default white, this holds white for 1.5 seconds, then fades to light
        // gray and back, a 4.5-second loop.
        addAction(Actions.forever(Actions.sequence(Actions.color(Color.WHITE, 1.5f), Actions.color(Color.LIGHT_GRAY, 1.5f), Actions.color(Color.WHITE, 1.5f))));
    }

    @Override
    public Type getType() {
        return Type.metal;
    }

    @Override
    public void processAsMatched(LevelInterface li, Cell cell) {
        Grid.PLAY_METAL_MATCH_SOUND = true;
        super.processAsMatched(li, cell);
    }

    @Override
    public int getScore() {
        return 75;
    }
}
