/*
 * Contract each obstacle follows: set up in a cell, react to a match, report its Type and score.
 */
package com.cyvitra.spacesaviour.engine.obstacles;

import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.levels.LevelInterface;

public interface ObstacleInterface {

    void init(Cell cell);
    void processAsMatched(LevelInterface li, Cell cell);

    Type getType();

    int getScore();

    enum Type {wire, ice, metal, matter, wireMetal}
}
