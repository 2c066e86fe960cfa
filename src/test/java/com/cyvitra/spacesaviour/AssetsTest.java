/*
 * Starts the headless game once for the class and checks what its loading left behind. The asset
 * manager must have finished, and the first screen must be the menu with one play button. Every
 * atlas region, nine-patch, font and label style the game looks up must resolve. Each particle
 * effect must either keep emitting or finish within 600 frame steps, as its use requires. The
 * region table with its index counts and the two effect-name lists are the data these checks run
 * over.
 */
package com.cyvitra.spacesaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyvitra.spacesaviour.screens.MenuScreen;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** The assets SS.create queues and the regions, fonts and styles the code looks up. */
public class AssetsTest {

    /** Region name and how many indexed regions it needs (0: one plain region). */
    private static final Object[][] REGIONS = {
            {"asteroids/asteroid", 5}, {"ui/star", 0}, {"ui/heart", 0}, {"ui/overlay", 0},
            {"ui/progressDivide", 0}, {"buttons/menu/circle", 0}, {"buttons/booster/circle", 0},
            {"buttons/booster/triangles", 0}, {"ui/gear", 0}, {"ui/tick", 0}, {"ui/locked", 0},
            {"ui/questionMark", 0}, {"ui/mapFrame", 0}, {"ui/levelOverlay", 0}, {"ui/gradientOverlay", 0},
            {"ui/menu/background", 0}, {"ui/menu/title", 0}, {"ui/window/window", 0}, {"ui/window/panel", 0},
            {"ui/window/subTitle", 0}, {"ui/switch/frame", 0}, {"ui/switch/button", 0},
            {"buttons/menu/icons/menu", 0}, {"buttons/menu/icons/play", 0}, {"buttons/menu/icons/close", 0},
            {"buttons/menu/points", 0}, {"buttons/booster/icons/missile", 0}, {"buttons/booster/icons/swap", 0},
            {"buttons/booster/icons/spaceship", 0}, {"buttons/booster/icons/shuffle", 0},
            {"buttons/booster/icons/matchSpecials", 0}, {"social/instagram", 0}, {"social/facebook", 0},
            {"social/twitter", 0}, {"social/pinterest", 0}, {"social/youtube", 0}, {"grid/blocker", 0},
            {"grid/wire", 0}, {"grid/ice", 0}, {"grid/metal", 0}, {"grid/wireMetal", 0}, {"grid/crosshair", 0},
            {"grid/missile", 1}, {"grid/spaceship", 2}, {"grid/items/green", 0}, {"grid/items/blue", 0},
            {"grid/items/red", 0}, {"grid/starExplosion/se", 1}, {"grid/bombBombExplosion/bbe", 1},
            {"grid/starStarExplosion/sse", 1}, {"grid/missileExplosion/me", 1}, {"grid/missileExplosion2/me2", 1},
            {"parallax/backgrounds", 3}, {"parallax/stars", 3}, {"parallax/fog", 4},
            {"worlds/0/actor", 4}, {"worlds/1/actor", 4}, {"worlds/parallax/0/actor", 4},
            {"worlds/parallax/1/actor", 4},
    };

    /** Drawn as lasting icons, specials, obstacles or portals: they must keep emitting. */
    private static final String[] CONTINUOUS = {"windowRocket", "star", "lineBooster", "bomb", "darkMatter",
            "horizontal", "vertical", "portalBottom", "portalTop", "portalLeft", "portalRight"};

    /** Freed by the code once complete. */
    private static final String[] ONE_SHOT = {"match", "bombMatch", "verticalMatch", "horizontalMatch",
            "starMatch", "starStarMatch", "verticalBombMatch", "horizontalBombMatch", "bombBombMatch",
            "horizontalVerticalMatch", "starGained", "darkMatterMatch"};

    @BeforeClass
    public static void startGame() {
        TestGame.start();
    }

    @Test
    public void startLoadsEveryAssetAndOpensTheMenu() {
        assertTrue(SS.ASSET_MANAGER.isFinished());
        assertTrue(TestGame.startScreen instanceof MenuScreen);
        // Another test class may have started the game and left the menu since: show it again.
        if (TestGame.start().getScreen() != TestGame.startScreen) {
            SS.switchScreen(new MenuScreen());
        }
        int playButtons = 0;
        for (Actor actor : TestGame.stage().getActors()) {
            if (actor instanceof MenuButton) playButtons++;
        }
        // Only the stage's top-level actors are counted, so a MenuButton nested inside a group is
        // not included in the one expected here.
        assertEquals(1, playButtons);
    }

    @Test
    public void everyRegionFontAndStyleIsFound() {
        for (Object[] region : REGIONS) {
            String name = (String) region[0];
            int indexes = (Integer) region[1];
            // An index count of 0 means the region is looked up by name alone. Any other count n
            // requires indexes 0 to n−1 to exist: {"grid/spaceship", 2} checks indexes 0 and 1.
            if (indexes == 0) {
                assertNotNull(name, SS.ATLAS.findRegion(name));
            } else {
                for (int i = 0; i < indexes; i++) assertNotNull(name + " " + i, SS.ATLAS.findRegion(name, i));
            }
        }
        for (String patch : new String[]{"ui/panel/background", "ui/panel/border", "ui/progressBar"}) {
            assertNotNull(patch, SS.ATLAS.createPatch(patch));
        }
        // The overlay region must be at least as wide and as tall as the virtual screen of
        // SS.WIDTH by SS.HEIGHT.
        assertTrue(SS.ATLAS.findRegion("ui/overlay").getRegionWidth() >= SS.WIDTH);
        assertTrue(SS.ATLAS.findRegion("ui/overlay").getRegionHeight() >= SS.HEIGHT);
        for (String style : new String[]{"default", "italic"}) {
            // Each label style must hold the very BitmapFont object the skin registers under the
            // same name, not an equal copy, because assertSame compares references.
            assertSame(style, SS.SKIN.getFont(style), SS.SKIN.get(style, Label.LabelStyle.class).font);
        }
    }

    @Test
    public void lastingEffectsKeepEmittingAndBurstsEnd() {
        for (String name : CONTINUOUS) {
            // The effect is built as a copy of the loaded one, so starting and advancing it leaves
            // the asset held by the asset manager as it was.
            ParticleEffect effect = new ParticleEffect(effect(name));
            effect.start();
            // The same 600 fixed-delta updates are used for both lists: a continuous effect must
            // still be running after them, and a one-shot effect must have completed within them.
            for (int i = 0; i < 600; i++) effect.update(TestGame.FRAME);
            assertFalse(name, effect.isComplete());
        }
        for (String name : ONE_SHOT) {
            ParticleEffect effect = new ParticleEffect(effect(name));
            effect.start();
            for (int i = 0; i < 600; i++) effect.update(TestGame.FRAME);
            assertTrue(name, effect.isComplete());
        }
    }

    private static ParticleEffect effect(String name) {
        ParticleEffect effect = SS.ASSET_MANAGER.get("particles/" + name + ".p", ParticleEffect.class);
        // An emitter with no sprites makes first() throw. One whose first sprite is null fails the
        // assert, labelled with the effect's name.
        for (ParticleEmitter emitter : effect.getEmitters()) assertNotNull(name, emitter.getSprites().first());
        return effect;
    }
}
