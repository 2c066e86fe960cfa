/*
 * Base screen that builds its own sprite batch, camera, stretched viewport and stage at the game's
 * virtual size. It routes input to the stage when shown and draws, then advances, the stage each
 * frame. render does not clear the frame; subclasses such as SplashScreen call clearScreen first.
 * Hiding the screen disposes its stage and batch.
 */
package com.cyvitra.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public abstract class AbstractScreen implements Screen {

    protected Batch batch;
    protected OrthographicCamera camera;
    protected Viewport viewport;
    protected Stage stage;

    public AbstractScreen() {
        this.batch = new SpriteBatch();
        this.camera = new OrthographicCamera();
        // Stretch scaling fills the whole window with the virtual area whatever its aspect, so
        // 640x960 on a 1080x1920 window scales x by 1.6875 but y by 2.
        this.viewport = new ScalingViewport(Scaling.stretch, AbstractGame.WIDTH, AbstractGame.HEIGHT, camera);
        this.stage = new Stage(viewport, batch);

        // Puts the origin at the bottom left with y pointing up.
        camera.setToOrtho(false, AbstractGame.WIDTH, AbstractGame.HEIGHT);
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    public void clearScreen() {
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    public void render(float delta) {
        stage.draw();
        stage.act(delta);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera on the virtual area after every resize.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // The stage and batch are released as soon as another screen replaces this one.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        // The stage was handed this batch, so it does not dispose it.
        batch.dispose();
    }
}
