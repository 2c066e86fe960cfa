package com.cyvitra.spacesaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.screens.MenuScreen;

import org.junit.Test;

public class LevelsTest {

    /**
     * Each world's map opens; each of its levels is read as MapScreen reads it, then inits and
     * starts its grid as LevelScreen does, and the grid settles with the level still to play.
     */
    @Test
    public void everyLevelLoadsInitsAndStartsItsGrid() throws InterruptedException {
        TestGame.start();
        TestGame.resetSave();
        SaveManager.setWorldUnlocked(1);
        Stage stage = new Stage(new ScreenViewport());
        for (int world = 0; world < 2; world++) {
            // show() reads the world's levels and parallax file and lays out its 25 tiles.
            SS.switchScreen(new MapScreen(world * 25 + 1, false));
            SS.switchScreen(new MenuScreen());
            Array<LevelInterface> levels = SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/" + world + ".json"));
            assertEquals(25, levels.size);
            for (int i = 0; i < levels.size; i++) {
                LevelInterface level = levels.get(i);
                level.init(world * 25 + i + 1, 2500);
                level.setBoosters(new Array<>());
                level.initGrid();
                stage.addActor(level.getGrid());
                level.setPaused(false);
                level.getGrid().start();
                // The grid's timers run in wall time.
                for (int frame = 0; frame < 1000 && (frame == 0 || level.getGrid().isBusy()); frame++) {
                    Thread.sleep(4);
                    TestGame.step(TestGame.FRAME);
                    stage.act(TestGame.FRAME);
                }
                level.update(level.getGrid());
                assertFalse("level " + level.getNumber(), level.getGrid().isBusy() || level.hasEnded());
                stage.clear();
            }
        }
        TestGame.resetSave();
    }
}
