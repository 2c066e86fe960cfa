/*
 * Steps a tutorial at turn start and end, and filters which swaps proceed.
 */
package com.cyvitra.spacesaviour.ui.groups.tutorial.matching;

import com.badlogic.gdx.math.Vector2;

public interface TutorialInterface {

    public void advanceEndTurn();

    public void advanceStartTurn();

    public boolean isValidSwap(Vector2 v1, Vector2 v2);

}
