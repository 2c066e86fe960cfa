/*
 * Shared game base holding one asset manager, the virtual screen size, and screen switching.
 */
package com.cyvitra.lib;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

public abstract class AbstractGame extends Game {

    public static final AssetManager ASSET_MANAGER = new AssetManager();

    public static int WIDTH = 640;
    public static int HEIGHT = 960;

    /**
     * Throws a cast error unless the running application listener is an AbstractGame.
     */
    public static void switchScreen(AbstractScreen screen) {
        ((AbstractGame) Gdx.app.getApplicationListener()).setScreen(screen);
    }

    public abstract void init();

}
