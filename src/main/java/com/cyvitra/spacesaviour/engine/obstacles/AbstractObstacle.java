/*
 * Gives every obstacle actor a shared setup and match step: init sizes a texture region to its own
 * pixels and centres it in its cell, and processAsMatched credits the cell with the subclass score
 * before handing the obstacle to the level.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public abstract class AbstractObstacle extends Image implements ObstacleInterface{

    @Override
    public void init(Cell cell) {
        // The region name comes from the enum constant, so Type.metal loads "grid/metal".
        TextureRegion textureRegion = SS.ATLAS.findRegion("grid/" + getType().toString());
        this.setDrawable(new TextureRegionDrawable(textureRegion));

        setSize(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
        // Integer division, so a region 81 pixels wide gets origin 40.
        setOrigin(textureRegion.getRegionWidth() / 2, textureRegion.getRegionHeight() / 2);
        setPosition(Cell.WIDTH / 2 - getWidth() / 2, Cell.HEIGHT / 2 - getHeight() / 2);

    }

    @Override
    public void processAsMatched(LevelInterface li, Cell cell) {

        cell.addScore(getScore());
        li.processObstacleAsMatched(this);
    }
}
