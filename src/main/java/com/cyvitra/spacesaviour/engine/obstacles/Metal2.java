/*
 * Smallest metal obstacle worth 75 points, tinted gray, that flags the metal sound before the
 * shared scoring runs.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class Metal2 extends AbstractObstacle{

    @Override
    public void init(Cell cell) {
        super.init(cell);

        // At 60 percent a 100-pixel region becomes 60 wide, so the offset from the cell centre and
        // the origin are recomputed from the reduced size.
        setSize(getWidth() * 0.60f, getHeight() * 0.60f);
        setPosition(Cell.WIDTH / 2 - getWidth() / 2, Cell.HEIGHT / 2 - getHeight() / 2);
        setOrigin(Align.center);

        // Starting gray makes the first 1.5-second step a hold before the fade to light gray and
        // back.
        setColor(Color.GRAY);

        addAction(Actions.forever(Actions.sequence(Actions.color(Color.GRAY, 1.5f), Actions.color(Color.LIGHT_GRAY, 1.5f), Actions.color(Color.GRAY, 1.5f))));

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
