/*
 * Smaller, rotated metal obstacle worth 75 points that flags the metal sound before the shared
 * scoring runs.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class Metal1 extends AbstractObstacle{

    @Override
    public void init(Cell cell) {
        super.init(cell);

        // setSize keeps the bottom-left corner, so shrinking to 80 percent (a 100-pixel region
        // becomes 80) shifts the centre; position and origin are recomputed before the 90-degree
        // turn.
        setSize(getWidth() * 0.8f, getHeight() * 0.8f);
        setPosition(Cell.WIDTH / 2 - getWidth() / 2, Cell.HEIGHT / 2 - getHeight() / 2);
        setOrigin(Align.center);
        rotateBy(90);

        // Starting light gray makes the loop's first 1.5-second step a hold before it brightens to
        // white.
        setColor(Color.LIGHT_GRAY);


        addAction(Actions.forever(Actions.sequence(Actions.color(Color.LIGHT_GRAY, 1.5f), Actions.color(Color.WHITE, 1.5f), Actions.color(Color.LIGHT_GRAY, 1.5f))));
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
