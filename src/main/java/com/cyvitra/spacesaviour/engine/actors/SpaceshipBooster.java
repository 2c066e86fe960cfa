/*
 * Runs the spaceship power-up: a group of two counter-spinning spaceship images starts off screen,
 * flies to the trigger cell, and then hops to MATCH_COUNT more randomly chosen active cells,
 * marking each one with a booster effect. The set of visited cells, shared between startBooster
 * and travelToCell, is then handed to the grid for matching, and the group flies off upwards and
 * removes itself.
 */
package com.cyvitra.spacesaviour.engine.actors;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Grid;

public class SpaceshipBooster extends Group {

    public static final float ANIMATION_TIME = 0.5f;
    /**
     * Number of extra cells visited after the first, so the grid receives MATCH_COUNT + 1 cells.
     */
    public static final int MATCH_COUNT = 12;

    private Image image1, image2;

    private ObjectSet<Cell> visitedCells;

    private Grid grid;

    public SpaceshipBooster(Cell cell) {

        grid = cell.getGrid();

        setSize(100, 100);

        image1 = new Image(SS.ATLAS.findRegion("grid/spaceship", 0));
        image1.setOrigin(Align.center);
        image1.setPosition(50, 50, Align.center);
        addActor(image1);

        image2 = new Image(SS.ATLAS.findRegion("grid/spaceship", 1));
        image2.setOrigin(Align.center);
        image2.setPosition(50, 50, Align.center);
        addActor(image2);

        visitedCells = new ObjectSet<Cell>();

        // The move action takes its start point when it first runs, so the off-screen position set
        // below is still where the flight begins.
        startBooster(cell);

        float x, y;

        if (grid.getX() + cell.getX() >= SS.WIDTH/2)
            x = 0 - grid.getX() - image1.getWidth();
        else
            x = SS.WIDTH;

        if (grid.getY() + cell.getY() >= SS.HEIGHT/2)
            y = 0 - grid.getY() - image1.getHeight();
        else
            y = grid.getHeight();

        setPosition(x, y);
    }

    private void startBooster(Cell cell) {

        SoundManager.play("sounds/grid/spaceship.mp3");

        image1.addAction(Actions.rotateBy(360, ANIMATION_TIME));
        image2.addAction(Actions.rotateBy(-360, ANIMATION_TIME));

        final Cell runnableCell = cell;
        visitedCells.add(cell);

        // Timeline at 0.5 s per step: a 0.5 s flight, twelve hops of 0.5 s, a 0.5 s spin, then a
        // 0.5 s exit, about 7.5 s in total. Each hop's 0.5 s flight fits inside the 0.5 s delay
        // that follows it.
        this.addAction(Actions.sequence(
                Actions.moveTo(
                        runnableCell.getX() + runnableCell.getHeight() / 2f - getWidth() / 2f,
                        runnableCell.getY() + runnableCell.getHeight() / 2f - getWidth() / 2f,
                        ANIMATION_TIME
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        runnableCell.addSpaceshipBoosterEffect();
                    }
                }),
                Actions.repeat(MATCH_COUNT,
                        Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                travelToCell();
                            }
                        }),
                        Actions.delay(ANIMATION_TIME)
                )),
                Actions.parallel(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                image1.addAction(Actions.rotateBy(360, ANIMATION_TIME));
                                image2.addAction(Actions.rotateBy(-360, ANIMATION_TIME));
                            }
                        }),
                        Actions.delay(ANIMATION_TIME)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // visitedCells holds every visited cell, the first one included.
                        grid.processSpaceshipMatches(visitedCells);
                        SoundManager.play("sounds/grid/spaceshipZoom.mp3");
                    }
                }),
                Actions.moveBy(0, 1000, 0.5f),
                Actions.removeActor()
        ));
    }

    private void travelToCell() {

        SoundManager.play("sounds/grid/spaceship.mp3");

        image1.addAction(Actions.rotateBy(360, ANIMATION_TIME));
        image2.addAction(Actions.rotateBy(-360, ANIMATION_TIME));

        Cell cell;

        // Leaves the loop only when getRandomActiveCell returns a cell that has not been visited
        // yet.
        while (true) {
            cell = grid.getRandomActiveCell();
            if (!visitedCells.contains(cell)) {
                visitedCells.add(cell);
                break;
            }
        }

        final Cell runnableCell = cell;

        this.addAction(Actions.sequence(
                Actions.moveTo(
                        runnableCell.getX() + runnableCell.getHeight() / 2f - getWidth() / 2f,
                        runnableCell.getY() + runnableCell.getHeight() / 2f - getWidth() / 2f,
                        ANIMATION_TIME
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        runnableCell.addSpaceshipBoosterEffect();
                    }
                })
        ));
    }
}
