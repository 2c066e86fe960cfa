/*
 * Ice obstacle worth 125 points that pulses toward cyan and flags the ice sound before the shared
 * scoring runs.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class Ice0 extends AbstractObstacle {
    @Override
    public void init(Cell cell) {
        super.init(cell);
        // The actor starts white, so the first step holds white for 1.5 seconds, then fades to
        // cyan and back, a 4.5-second loop.
        addAction(Actions.forever(Actions.sequence(Actions.color(Color.WHITE, 1.5f), Actions.color(Color.CYAN, 1.5f), Actions.color(Color.WHITE, 1.5f))));
    }

    @Override
    public Type getType() {
        return Type.ice;
    }

    @Override
    public void processAsMatched(LevelInterface li, Cell cell) {

        Grid.PLAY_ICE_MATCH_SOUND = true;
        super.processAsMatched(li, cell);
    }

    @Override
    public int getScore() {
        return 125;
    }
}
