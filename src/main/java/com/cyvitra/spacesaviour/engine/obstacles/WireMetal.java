/*
 * Wire-and-metal obstacle worth 75 points that spins periodically and flags the metal sound before
 * the shared scoring runs.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public class WireMetal extends AbstractObstacle {


    @Override
    public void init(Cell cell) {
        super.init(cell);

        // Red and blue come from white and green from light gray, with alpha 0.7 making it partly
        // transparent.
        this.setColor(Color.WHITE.r, Color.LIGHT_GRAY.g, Color.WHITE.b, 0.7f);
        // Each 5-second cycle waits 2 seconds, then turns a full circle over 3 seconds around the
        // centred origin from super.init.
        addAction(Actions.forever(Actions.sequence(Actions.delay(2f), Actions.rotateBy(360, 3f, Interpolation.circleOut))));
    }

    @Override
    public Type getType() {
        return Type.wireMetal;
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
