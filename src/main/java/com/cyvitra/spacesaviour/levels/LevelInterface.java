/*
 * Declares what every level must provide: setup through init and initGrid, per-turn progress
 * through update, end checks through hasEnded and isComplete, and callbacks through which matched
 * cells, matchables and obstacles are reported back to the level. The many Group-returning methods
 * build the scene2d widgets for the start, target, preview, completion, failure and map screens.
 * In the two levels shown, update refreshes widgets that getLevelTargetGroup creates, so the
 * target group has to be built before the first update.
 */
package com.cyvitra.spacesaviour.levels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.groups.MapGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.TutorialInterface;
import com.cyvitra.spacesaviour.ui.groups.window.LevelPreviewGroup;

public interface LevelInterface
{
    /**
     * Kinds of level; MatterLevel reports matter and RemoveLevel reports remove through getType.
     */
    enum Type
    {
        turns,
        remove,
        timed,
        collect,
        item,
        matter
    }

    Type getType();
    void init( int number, float scrollPaneContainerHeight );
    void initGrid();
    int[] getTargets();
    int getNumber();
    void update(Grid grid);
    /**
     * Ending and completion are asked separately: in the levels shown a level can end, for example
     * through the parent's check, while its own target is still unmet.
     */
    boolean hasEnded();
    boolean isComplete();
    int getScore();
    void addScore(int score);
    int getHighscore();
    Color getColor();
    int getCurrentTargetScore();
    Color getCurrentTargetColor();
    String getLevelStartGroupText();
    int getTurnsLeft();
    int getTurnsTime();
    Group getTutorialGroup();
    TutorialInterface getTutorial();
    Group getContinueVideoRewardButton();
    int getVideoRewardContinueAmount();
    void processContinueLevelVideoReward();
    MapGroup getMapGroup(boolean showStars, boolean showAnimation);
    LevelPreviewGroup getLevelPreviewGroup();
    Group getLevelStartGroup();
    Group getLevelCompleteGroup();
    Group getLevelTargetGroup();
    Grid getGrid();
    Group getLevelGroup();
    Group getFailedTargetGroup();
    Group getPreviewTargetGroup();
    void processMatchedForLevelGenerators(final Array<Cell> matchedCells);
    void processMatchedForLevelMatchables(final ObjectSet<Cell> matching);
    void processMatchableAsMatched(Matchable matchable);
    /**
     * The levels shown cast the actor to ObstacleInterface without checking, so only obstacle
     * actors may be passed.
     */
    void processObstacleAsMatched(Actor actor);
    Array<BoosterButton.Type> getBoosters();
    void setPaused(boolean paused);
    boolean isPaused();
    void setBoosters(Array<BoosterButton.Type> boosters);
    /**
     * The levels shown call this with their target panel's centre and Align.center when their
     * counter reaches zero.
     */
    void addCompletedTick(Group panel, float dstX, float dstY, int align);
}
