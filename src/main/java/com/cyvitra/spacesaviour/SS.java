/*
 * Game entry point that queues the particle effects, sounds, music tracks, texture atlas and UI
 * skin for loading, then shows a splash screen. When init is called, it takes the atlas and skin
 * from the asset manager, creates a shared Json instance and switches to the menu screen. The ad
 * resolver, atlas, skin and Json are held in static fields so any screen can reach them without a
 * reference to the game.
 */
package com.cyvitra.spacesaviour;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Json;
import com.cyvitra.lib.AbstractGame;
import com.cyvitra.lib.AdmobResolver;
import com.cyvitra.lib.SplashScreen;
import com.cyvitra.spacesaviour.screens.MenuScreen;

public class SS extends AbstractGame {

    public static final boolean TEST_MODE = false;

    /**
     * Assigned by the constructor, so code that reads it before an SS exists sees null.
     */
    public static AdmobResolver ADMOB_RESOLVER;
    /**
     * ATLAS, SKIN and JSON stay null until init runs, so nothing in create may read them.
     */
    public static TextureAtlas ATLAS;
    public static Skin SKIN;
    public static Json JSON;

    public SS(final AdmobResolver admobResolver) {
        ADMOB_RESOLVER = admobResolver;
    }

    @Override
    public void create() {
        // Each load call only queues the file, and any later lookup must use the same path string
        // and type.
        ASSET_MANAGER.load("particles/match.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/horizontal.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/vertical.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/bomb.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/star.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/bombMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/verticalMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/horizontalMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/starMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/starStarMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/verticalBombMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/horizontalBombMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/bombBombMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/horizontalVerticalMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/starGained.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/darkMatter.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/darkMatterMatch.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/portalBottom.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/portalTop.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/portalLeft.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/portalRight.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/windowRocket.p", ParticleEffect.class);
        ASSET_MANAGER.load("particles/lineBooster.p", ParticleEffect.class);
        // Short effects are loaded as Sound, which is held in memory and can play in overlapping
        // instances.
        ASSET_MANAGER.load("sounds/grid/match.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/bomb.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/bombBomb.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/star.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/starStar.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/horizontalVertical.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/horizontalVerticalBomb.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/createSpecial.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/matchWire.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/matchMetal.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/matchIce.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/missile.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/missileWarning.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/missileExplode.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/obstacleAchieve.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/spaceship.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/spaceshipZoom.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/grid/matchDarkMatter.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/ui/buttonClick.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/ui/panelDown.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/ui/panelUp.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/ui/gearDrop.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/ui/starGained.mp3", Sound.class);
        ASSET_MANAGER.load("sounds/ui/tickComplete.mp3", Sound.class);
        // Background tracks are loaded as Music, which streams from the file rather than holding
        // the whole track in memory.
        ASSET_MANAGER.load("music/menu.mp3", Music.class);
        ASSET_MANAGER.load("music/map.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/collect.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/remove.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/item.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/timed.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/turns.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/success.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/failed.mp3", Music.class);
        ASSET_MANAGER.load("music/levels/matter.mp3", Music.class);
        // The atlas is queued before the skin, and the SkinParameter points the skin at this same
        // atlas path so the skin's drawables resolve from its regions.
        ASSET_MANAGER.load("atlas.txt", TextureAtlas.class);
        ASSET_MANAGER.load("skin.json", Skin.class, new SkinLoader.SkinParameter("atlas.txt"));
        // The logo texture is built directly from the internal file, not through the asset
        // manager, because the splash screen needs it before the queued assets have finished
        // loading.
        setScreen(new SplashScreen(this, new Texture(Gdx.files.internal("logo.png"))));
    }

    @Override
    public void init() {
        // get only returns assets that have finished loading, so init depends on the queue from
        // create being complete before it is called.
        ATLAS = ASSET_MANAGER.get("atlas.txt", TextureAtlas.class);
        SKIN = ASSET_MANAGER.get("skin.json", Skin.class);
        JSON = new Json();

        // The menu replaces the splash screen only after the shared resources above are set.
        switchScreen(new MenuScreen());
    }
}
