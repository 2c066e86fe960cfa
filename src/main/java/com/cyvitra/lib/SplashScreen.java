/*
 * Splash screen that keeps the shared asset manager loading each frame and calls the game's init
 * once loading completes. With a splash texture it centres the image, and after loading finishes
 * it waits one second, fades the image out over one second and waits a quarter second before init.
 * Without a texture, render calls init as soon as loading is done.
 */
package com.cyvitra.lib;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class SplashScreen extends AbstractScreen {

    private Image image;
    private AbstractGame game;

    public SplashScreen(AbstractGame game) {
        this.game = game;
    }

    public SplashScreen(AbstractGame game, Texture splashTexture) {
        this.game = game;
        image = new Image(splashTexture);
    }

    @Override
    public void show() {
        super.show();

        if (image != null) {
            image.setPosition(AbstractGame.WIDTH / 2, AbstractGame.HEIGHT / 2, Align.center);
            stage.addActor(image);
        }
    }

    @Override
    public void render(float delta) {
        clearScreen();
        super.render(delta);

        if (AbstractGame.ASSET_MANAGER.update()) {
            if (image == null) {
                game.init();
            } else {
                // update keeps returning true on every later frame, so the sequence is queued only
                // while the image has no action running.
                if (image.getActions().size == 0) {
                    image.addAction(Actions.sequence(
                            Actions.delay(1f),
                            Actions.fadeOut(1f, Interpolation.sine),
                            Actions.delay(0.25f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.init();
                                }
                            })
                    ));
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

}
