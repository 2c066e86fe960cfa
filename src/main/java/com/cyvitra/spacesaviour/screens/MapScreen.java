/*
 * Builds the level map for one world of 25 levels: a vertically scrolling pane sets the scroll
 * position, and a multi-layer parallax background is moved to match it each frame. Level markers
 * and decorative images are read from per-world JSON and placed on the parallax layers. A menu
 * button, a purchase overlay and a row of heart icons for lives sit on top of the map. The
 * constructor picks the world from the level number and may step back one world. In that case
 * `show` ends by opening the world window at once, with an unlock flag.
 */
package com.cyvitra.spacesaviour.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.lib.AbstractScreen;
import com.cyvitra.lib.managers.MusicManager;
import com.cyvitra.lib.parallax.ParallaxBackground;
import com.cyvitra.lib.parallax.ParallaxLayer;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.parallax.ActorDef;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.groups.MapGroup;
import com.cyvitra.spacesaviour.ui.groups.ScreenGradientOverlay;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.window.WorldGroup;

public class MapScreen extends AbstractScreen {

    /**
     * Zero-based world index; each world holds 25 levels, and the per-world JSON and atlas paths
     * are keyed by it.
     */
    private int world;
    private int levelNumber;
    private boolean showLevelPreviewGroup;

    private Container scrollPaneContainer;
    private ScrollPane scrollPane;

    private MenuButton menuButton;
    /**
     * Level definitions for the shown world, in map order; the position in this array sets each
     * level's global number.
     */
    private Array<LevelInterface> levels;
    private ParallaxBackground parallaxBackground;

    /**
     * Heart images in slot order; `render` indexes into this by life slot and assumes it holds
     * `LivesManager.MAX_LIVES` entries.
     */
    private Array<Image> livesImages;
    /**
     * Set when the requested level lies in a world past the saved unlocked world; the map then
     * shows the previous world and opens the world window with this flag.
     */
    private boolean unlockWorld;

    /**
     * Integer division maps levels 1–25 to world 0 and 26–50 to world 1, so level 26 gives (26 -
     * 1) / 25 = 1.
     */
    public MapScreen(int levelNumber, boolean showLevelPreviewGroup) {
        this.world = ((levelNumber - 1) / 25);
        this.levelNumber = levelNumber;
        this.showLevelPreviewGroup = showLevelPreviewGroup;

        // The banner is shown here, when the screen is built, and hidden again in `hide`.
        SS.ADMOB_RESOLVER.showBannerAd();

        // Example: level 26 with only world 0 unlocked gives world 1 > 0, so the map stays on
        // world 0 and the unlock flow runs at the end of `show`.
        if (this.world > SaveManager.getWorldUnlocked()) {
            unlockWorld = true;
            this.world--;
        }
    }

    @Override
    public void show() {
        super.show();

        MusicManager.play("music/map.mp3", 1f, true);

        PurchaseGroup.setShopButtonVisibility(true);

        scrollPaneContainer = new Container();
        // Total scrollable height of the map.
        scrollPaneContainer.prefSize(0, 2500);
        scrollPane = new ScrollPane(scrollPaneContainer);
        scrollPane.setFillParent(true);
        // Only vertical scrolling is allowed, and overscroll bounce is vertical only.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, true);

        stage.addActor(scrollPane);
        // Laid out at the stage's size, so getMaxY is known when the scroll is set below.
        scrollPane.validate();

        Array<TextureAtlas.AtlasRegion> backgrounds = SS.ATLAS.findRegions("parallax/backgrounds");
        Array<TextureAtlas.AtlasRegion> clouds = SS.ATLAS.findRegions("parallax/fog");
        Array<TextureAtlas.AtlasRegion> stars = SS.ATLAS.findRegions("parallax/stars");

        // Layer index follows argument order: 0 is the backdrop, 1–3 stars, 4–7 fog and 8 an
        // image-less layer moving at factor 1, in step with the scroll.
        parallaxBackground = new ParallaxBackground(stage.getRoot(), new Vector2(),
                new ParallaxLayer(backgrounds.get(2), new Vector2(), new Vector2()),
                new ParallaxLayer(stars.get(0), new Vector2(0, 0.2f), new Vector2(0.2f, 0.2f)),
                new ParallaxLayer(stars.get(1), new Vector2(0, 0.3f), new Vector2(0.3f, 0.3f)),
                new ParallaxLayer(stars.get(2), new Vector2(0, 0.4f), new Vector2(0.4f, 0.4f)),
                new ParallaxLayer(clouds.get(0), new Vector2(0, 0.5f), new Vector2(0.5f, 0.5f)),
                new ParallaxLayer(clouds.get(1), new Vector2(0, 0.6f), new Vector2(0.6f, 0.6f)),
                new ParallaxLayer(clouds.get(2), new Vector2(0, 0.7f), new Vector2(0.7f, 0.7f)),
                new ParallaxLayer(clouds.get(3), new Vector2(0, 0.8f), new Vector2(0.8f, 0.8f)),
                new ParallaxLayer(null, new Vector2(0, 1f), new Vector2(1f, 1f)));

        // Each entry places one decorative image, giving an atlas index, a position, a rotation
        // and the target layer.
        Array<ActorDef> actorDefs = SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/parallax/" + world + ".json"));

        Array<TextureAtlas.AtlasRegion> parallaxActors = SS.ATLAS.findRegions("worlds/parallax/" + world + "/actor");
        for (int i = 0; i < actorDefs.size; ++i) {
            ActorDef def = actorDefs.get(i);
            Image image = new Image(parallaxActors.get(def.id));
            // JSON y is measured down from the top of the map while stage y grows upward, so the
            // image's bottom edge is flipped: def.y 100 with height 50 gives 2500 - 100 - 50 =
            // 2350.
            image.setPosition(def.x, scrollPaneContainer.getPrefHeight() - def.y - image.getHeight());
            image.setTouchable(Touchable.disabled);
            image.setOrigin(Align.center);
            image.rotateBy(def.rotate);
            // Decorations are non-touchable so taps pass through to the scroll pane and the level
            // markers.
            parallaxBackground.getParallaxLayer(def.layer).addActor(image);
        }

        stage.addActor(new ScreenGradientOverlay());

        // Tracks whether the pointer is still over the button, so a press that is dragged off and
        // released elsewhere does not count as a tap.
        ClickListener menuClickListener = new ClickListener() {
            private boolean inBounds;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                inBounds = true;
                return true;
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                inBounds = true;
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                inBounds = false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (inBounds) {
                    MapScreen.this.touchUp(event.getListenerActor());
                }
            }
        };

        menuButton = new MenuButton(MenuButton.Type.menu);
        // Anchored 90 units in from the top-right corner of the virtual screen.
        menuButton.setPosition(SS.WIDTH - 90, SS.HEIGHT - 90);
        menuButton.setOrigin(Align.center);
        menuButton.setScale(0.5f);
        menuButton.setColor(Color.BLUE);
        menuButton.addListener(menuClickListener);
        stage.addActor(menuButton);

        levels = SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/" + world + ".json"));
        int i = 0;
        for (LevelInterface level : levels) {
            // Global level number = world * 25 + position, with `++i` giving positions starting at
            // 1; the first level of world 1 becomes 26.
            level.init(world * 25 + ++i, scrollPaneContainer.getPrefHeight());

            MapGroup mapGroup;
            // The requested level gets the first flag and the saved-progress level the second; if
            // both are the same level, only the first applies.
            if (levelNumber == level.getNumber()) {
                mapGroup = level.getMapGroup(true, false);
            } else if (level.getNumber() == SaveManager.getLevelProgress()) {
                mapGroup = level.getMapGroup(false, true);
            } else {
                mapGroup = level.getMapGroup(false, false);
            }
            // Markers go on layer 8, the factor-1 layer, so they track the scroll exactly and stay
            // in line with touches.
            parallaxBackground.getParallaxLayer(8).addActor(mapGroup);

            if (levelNumber == level.getNumber()) {
                // Scroll so this level's marker sits near the vertical middle of the screen.
                // ScrollPane counts scrollY down from the top of the map.
                scrollPane.setScrollY(scrollPane.getMaxY() - (mapGroup.getY()
                        - SS.HEIGHT / 2
                        + (mapGroup.getWidth() / 2)));
                // The preview is added to the stage, not the map, so it stays fixed on screen
                // instead of scrolling.
                if (showLevelPreviewGroup) {
                    stage.addActor(level.getLevelPreviewGroup());
                }
            }
        }

        stage.addActor(PurchaseGroup.GEAR_MENU_GROUP);

        // Called before the lives count is read, so the saved count is brought up to date first.
        LivesManager.processLives();
        livesImages = new Array<>();
        final int livesRemaining = SaveManager.getLivesRemaining();
        Group livesGroup = new Group();
        livesGroup.setPosition(445, SS.HEIGHT - 62);
        for (i = 0; i < LivesManager.MAX_LIVES; ++i) {
            Image image = new Image(SS.ATLAS.findRegion("ui/heart"));
            image.setSize(40, 40);
            image.setPosition(image.getWidth() * i, 0);
            // Slots below the lives count are filled: with 3 lives, slots 0–2 are pink and the
            // rest grey.
            if (livesRemaining - 1 >= i) {
                image.setColor(Color.PINK);
            } else {
                image.setColor(Color.LIGHT_GRAY);
            }
            // Endless 3-second pulse, fading alpha to 0.75 and back to 1.
            image.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.75f, 1.5f),
                    Actions.alpha(1f, 1.5f)
            )));
            livesGroup.addActor(image);
            livesImages.add(image);
        }
        stage.addActor(livesGroup);

        // Done last, so the world window is added above every other actor, just as if the menu
        // button had been tapped.
        if (unlockWorld) {
            touchUp(menuButton);
        }
    }

    @Override
    public void hide() {
        // Undoes the music and the banner started for this screen.
        super.hide();
        MusicManager.stop("music/map.mp3");
        SS.ADMOB_RESOLVER.hideBannerAd();
    }

    private void touchUp(Actor actor) {
        // Opens the world window for the shown world and passes on whether it should run the
        // unlock flow.
        if (actor.equals(menuButton)) {
            stage.addActor(new WorldGroup(world, unlockWorld));
        }
    }

    @Override
    public void render(float delta) {
        // Sync the parallax to the scroll pane and draw it before the stage, so the UI renders on
        // top. The camera's offset is counted up from the bottom of the map, scrollY down from its top.
        parallaxBackground.scrollTo(scrollPane.getScrollX(), scrollPane.getMaxY() - scrollPane.getScrollY());
        parallaxBackground.draw(camera, batch, delta);

        super.render(delta);

        // The lives count is rechecked every frame, so the hearts refill while the map stays open.
        final int livesRemaining = LivesManager.processLives();
        for (int i = 0; i < LivesManager.MAX_LIVES; ++i) {
            Image image = livesImages.get(i);
            if (livesRemaining - 1 >= i) {
                // Only RGB changes here; the current alpha is kept so the pulse action from `show`
                // keeps running.
                image.setColor(Color.PINK.r, Color.PINK.g, Color.PINK.b, image.getColor().a);
            } else {
                image.setColor(Color.LIGHT_GRAY.r, Color.LIGHT_GRAY.g, Color.LIGHT_GRAY.b, image.getColor().a);
            }
        }
    }
}
