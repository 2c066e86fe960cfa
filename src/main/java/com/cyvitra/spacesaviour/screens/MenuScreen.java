/*
 * Shows the title screen with a play button and a row of social-link icons, and starts the menu
 * music. Tapping play goes to the first level's tutorial while `SaveManager` still says it should
 * be shown. Otherwise it opens the map at the saved level progress. In test mode, `show` also
 * overwrites the saved progress, gears, lives and boosters.
 */
package com.cyvitra.spacesaviour.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.lib.AbstractScreen;
import com.cyvitra.lib.managers.MusicManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;

public class MenuScreen extends AbstractScreen {

    private MenuButton playButton;

    @Override
    public void show() {
        super.show();

        MusicManager.play("music/menu.mp3", 1f, true);

        // Forwards a release only if the pointer is still over the pressed actor; `exit` clears
        // the flag when the pointer is dragged away.
        ClickListener clickListener = new ClickListener() {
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
                    MenuScreen.this.touchUp(event.getListenerActor());
                }
            }
        };

        // Added first, so it is drawn beneath everything else.
        Image background = new Image(SS.ATLAS.findRegion("ui/menu/background"));
        stage.addActor(background);

        Image title = new Image(SS.ATLAS.findRegion("ui/menu/title"));
        // Centred horizontally on the virtual width.
        title.setPosition(
                SS.WIDTH / 2 - title.getWidth() / 2,
                575);
        stage.addActor(title);

        playButton = new MenuButton(MenuButton.Type.play);
        playButton.addListener(clickListener);
        playButton.setColor(Color.CYAN);
        playButton.setPosition(
                SS.WIDTH / 2 - playButton.getWidth() / 2,
                330);
        stage.addActor(playButton);

        // Five icons share the same setup. Each is centred at y 120, and their centres sit 70
        // units apart around the middle of the screen: -140, -70, 0, +70 and +140. Each one opens
        // an external link through `Gdx.net.openURI` when clicked.
        Image instagram = new Image(SS.ATLAS.findRegion("social/instagram"));
        instagram.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.instagram.com/examplestudio/");
            }
        });
        // Scaled to 30% about its centre. The position call places the unscaled bounds, so the
        // shrunk icon stays centred on that point.
        instagram.setScale(0.3f);
        instagram.setPosition(SS.WIDTH / 2,
                120,
                Align.center);
        instagram.setOrigin(Align.center);
        instagram.setColor(1f, 1f, 1f, 0.7f);
        stage.addActor(instagram);


        Image facebook = new Image(SS.ATLAS.findRegion("social/facebook"));
        facebook.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.facebook.com/examplestudio");
            }
        });
        facebook.setScale(0.3f);
        facebook.setPosition(SS.WIDTH / 2 - 70,
                120,
                Align.center);
        facebook.setOrigin(Align.center);
        facebook.setColor(1f, 1f, 1f, 0.7f);
        stage.addActor(facebook);

        Image twitter = new Image(SS.ATLAS.findRegion("social/twitter"));
        twitter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://twitter.com/examplestudio");
            }
        });
        twitter.setScale(0.3f);
        twitter.setPosition(SS.WIDTH / 2 - 140,
                120,
                Align.center);
        twitter.setOrigin(Align.center);
        twitter.setColor(1f, 1f, 1f, 0.7f);
        stage.addActor(twitter);

        Image pinterest = new Image(SS.ATLAS.findRegion("social/pinterest"));
        pinterest.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.pinterest.co.uk/examplestudio/");
            }
        });
        pinterest.setScale(0.3f);
        pinterest.setPosition(SS.WIDTH / 2 + 70,
                120,
                Align.center);
        pinterest.setOrigin(Align.center);
        pinterest.setColor(1f, 1f, 1f, 0.7f);
        stage.addActor(pinterest);

        Image youtube = new Image(SS.ATLAS.findRegion("social/youtube"));
        youtube.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.youtube.com/channel/UC0000000000000000000000");
            }
        });
        youtube.setScale(0.3f);
        youtube.setPosition(SS.WIDTH / 2 + 140,
                120,
                Align.center);
        youtube.setOrigin(Align.center);
        youtube.setColor(1f, 1f, 1f, 0.7f);
        stage.addActor(youtube);

        // Replaces the save state: progress ends at 50, gears at 0, one life is added, and each
        // booster type is unlocked with 999 uses.
        if (SS.TEST_MODE) {
            SaveManager.saveLevelProgress(0);
            SaveManager.setGearsRemaining(0);
            SaveManager.saveLevelProgress(50);
            LivesManager.increaseLivesByOne();
            SaveManager.unlockBooster(BoosterButton.Type.missile);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.missile, 999);
            SaveManager.unlockBooster(BoosterButton.Type.spaceship);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.spaceship, 999);
            SaveManager.unlockBooster(BoosterButton.Type.swap);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.swap, 999);
            SaveManager.unlockBooster(BoosterButton.Type.line);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.line, 999);
            SaveManager.unlockBooster(BoosterButton.Type.bomb);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.bomb, 999);
            SaveManager.unlockBooster(BoosterButton.Type.star);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.star, 999);
            SaveManager.unlockBooster(BoosterButton.Type.matchSpecials);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.matchSpecials, 999);
            SaveManager.unlockBooster(BoosterButton.Type.shuffle);
            SaveManager.saveBoosterRemaining(BoosterButton.Type.shuffle, 999);
        }
    }

    /**
     * Jumps straight into a level without the map. This needs a non-empty world JSON with at least
     * `worldLevel` entries.
     */
    private void loadLevel(int world, int worldLevel) {
        Array<LevelInterface> levels = SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/" + world + ".json"));
        // `worldLevel` is one-based, so level 1 is array index 0.
        LevelInterface level = levels.get(worldLevel - 1);
        // Uses the level number inside the world as its number, which equals the global number
        // only in world 0. The map-height argument is 0 because no map is shown.
        level.init(worldLevel, 0);
        // Starts with an empty booster selection.
        level.setBoosters(new Array<>());
        SS.switchScreen(new LevelScreen(level));
    }

    @Override
    public void hide() {
        super.hide();
        MusicManager.stop("music/menu.mp3");
    }

    private void touchUp(Actor actor) {
        if (actor.equals(playButton)) {
            // While the level-1 tutorial is pending, play leads straight into world 0, level 1.
            if (SaveManager.showMatchingTutorial(1)) {
                loadLevel(0, 1);
            } else {
                // Otherwise the map opens scrolled to the saved progress level, with no preview
                // window.
                SS.switchScreen(new MapScreen(SaveManager.getLevelProgress(), false));
            }
        }
    }
}
