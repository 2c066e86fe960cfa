/*
 * Slightly smaller wire obstacle worth 100 points, tinted light gray, that flags the wire sound
 * before the shared scoring runs.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class Wire1 extends AbstractObstacle {

    @Override
    public void init(Cell cell) {
        super.init(cell);

        // At 87 percent a 100-pixel region becomes 87 wide and is re-centred in the cell; the
        // origin keeps the value super.init set from the unscaled size.
        setSize(getWidth() * 0.87f, getHeight() * 0.87f);
        setPosition(Cell.WIDTH / 2 - getWidth() / 2, Cell.HEIGHT / 2 - getHeight() / 2);

        setColor(Color.LIGHT_GRAY);


        addAction(Actions.forever(Actions.sequence(Actions.color(Color.LIGHT_GRAY, 1.5f), Actions.color(Color.DARK_GRAY, 1.5f), Actions.color(Color.LIGHT_GRAY, 1.5f))));
    }


    @Override
    public Type getType() {
        return Type.wire;
    }

    @Override
    public void processAsMatched(LevelInterface li, Cell cell) {
        Grid.PLAY_WIRE_MATCH_SOUND = true;
        super.processAsMatched(li, cell);
    }

    @Override
    public int getScore() {
        return 100;
    }
}
