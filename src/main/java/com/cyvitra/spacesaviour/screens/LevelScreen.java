/*
 * Runs one level on screen. show builds a random parallax backdrop, the level's grid and group, a
 * five-button booster bar and a menu button, then takes a life and unpauses the level once the
 * start overlay's animation time has passed. One shared click listener sends a release over a
 * button to touchUp, which opens a booster selection group, the level menu, or a purchase group
 * when a booster is out of uses. Each frame, render draws the scene and, while the level is not
 * paused, updates it, turns input on or off, and drives the end-of-level sequence. render, the
 * scheduled timer tasks and continueLevelFromVideoReward all share the enteredCompleteMode and
 * pauseRenderLoop flags.
 */
package com.cyvitra.spacesaviour.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.AbstractScreen;
import com.cyvitra.lib.managers.MusicManager;
import com.cyvitra.lib.parallax.ParallaxBackground;
import com.cyvitra.lib.parallax.ParallaxLayer;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.api.API;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.levels.TurnsLevel;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.MenuButton;
import com.cyvitra.spacesaviour.ui.groups.LevelOverlayGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.LevelBoosterSelectGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.LevelMenuGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelFailedGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelSuccessGroup;

public class LevelScreen extends AbstractScreen {

    /**
     * Level being played: it supplies the grid, the overlay groups, the paused, ended and complete
     * state, and the score that render checks every frame.
     */
    private LevelInterface levelInterface;
    private ParallaxBackground parallaxBackground;
    private MenuButton menuButton;
    private BoosterButton swapButton;
    private BoosterButton missileButton;
    private BoosterButton matchSpecialsButton;
    private BoosterButton shuffleButton;
    private BoosterButton spaceshipButton;
    /**
     * Taken from levelInterface right after initGrid in show; render switches its touchability
     * each frame depending on whether it is busy.
     */
    private Grid grid;
    /**
     * Its touchability also records whether the booster buttons are currently enabled, so render
     * recolors them only when that state flips rather than on every frame.
     */
    private Group boosterGroup;

    /**
     * Turns taken and score captured on the first frame of complete mode; API.levelEnded later
     * gets them alongside the score at that moment, which can be higher by then.
     */
    private int completedTurns;
    private int completedScore;

    /**
     * Set on the first frame the level is found complete, so the snapshot and the complete overlay
     * happen once and later frames take the follow-up branch.
     */
    private boolean enteredCompleteMode;
    /**
     * While true, render keeps the grid and all buttons disabled. It is set during the
     * complete-overlay animation and after a success or failed group is shown, and cleared by the
     * timer task or by continueLevelFromVideoReward.
     */
    private boolean pauseRenderLoop;

    /**
     * Color given back to the menu button each time render re-enables it.
     */
    private Color menuButtonColor = Color.BLUE;

    public LevelScreen(LevelInterface levelInterface) {
        this.levelInterface = levelInterface;
    }

    /**
     * Continue level after a rewarded video
     */
    public void continueLevelFromVideoReward() {
        // re-enable render loop
        pauseRenderLoop = false;
        // re-enable level
        levelInterface.setPaused(false);
    }

    /**
     * True once render has captured the completed turns and score and shown the level complete
     * overlay.
     */
    public boolean didEnterCompletedMode() {
        return enteredCompleteMode;
    }

    @Override
    public void show() {
        super.show();
        // init background music
        MusicManager.play("music/levels/" + levelInterface.getType() + ".mp3", 1, true);
        // hide shop button on level screen
        PurchaseGroup.setShopButtonVisibility(false);
        // init parallax background
        Array<TextureAtlas.AtlasRegion> planetRegions = SS.ATLAS.findRegions("parallax/backgrounds");
        Array<TextureAtlas.AtlasRegion> fogRegions = SS.ATLAS.findRegions("parallax/fog");
        Array<TextureAtlas.AtlasRegion> starRegions = SS.ATLAS.findRegions("parallax/stars");
        // randomSign gives -1 or 1 and random(10, 90) is inclusive, so the vertical speed is
        // between 10 and 90 in size in either direction, e.g. -1 * 40 = -40.
        int randomSpeedY = MathUtils.randomSign() * MathUtils.random(10, 90);
        // Eight layers: a planet picked at random from every region under that name with zero
        // vectors, then three star and four fog regions whose vectors rise by 0.1 per layer from
        // 0.2 to 0.8. The atlas must hold at least three star and four fog regions, or the fixed
        // indexes fail.
        parallaxBackground = new ParallaxBackground(stage.getRoot(), new Vector2(0, randomSpeedY),
                new ParallaxLayer(
                        planetRegions.get(MathUtils.random(planetRegions.size - 1)),
                        new Vector2(),
                        new Vector2()
                ),
                new ParallaxLayer(
                        starRegions.get(0),
                        new Vector2(0, 0.2f),
                        new Vector2(0.2F, 0.2F)
                ),
                new ParallaxLayer(
                        starRegions.get(1),
                        new Vector2(0, 0.3F),
                        new Vector2(0.3F, 0.3F)
                ),
                new ParallaxLayer(
                        starRegions.get(2),
                        new Vector2(0, 0.4F),
                        new Vector2(0.4F, 0.4F)
                ),
                new ParallaxLayer(
                        fogRegions.get(0),
                        new Vector2(0, 0.5F),
                        new Vector2(0.5F, 0.5F)
                ),
                new ParallaxLayer(
                        fogRegions.get(1),
                        new Vector2(0, 0.6F),
                        new Vector2(0.6F, 0.6F)
                ),
                new ParallaxLayer(
                        fogRegions.get(2),
                        new Vector2(0, 0.7F),
                        new Vector2(0.7F, 0.7F)
                ),
                new ParallaxLayer(
                        fogRegions.get(3),
                        new Vector2(0, 0.8F),
                        new Vector2(0.8F, 0.8F)
                )
        );
        // generate grid for the level
        levelInterface.initGrid();
        // initGrid runs first so that getGrid returns the grid built for this level, which is then
        // added to the stage under the level group.
        grid = levelInterface.getGrid();
        stage.addActor(grid);
        // add level group
        stage.addActor(levelInterface.getLevelGroup());
        // input listener callback
        ClickListener inputListener = new ClickListener(){
            // Records whether the pointer is still over the button between press and release;
            // touchDown returns true so this listener also receives the matching touchUp.
            private boolean inBounds;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                inBounds = true;
                return true;
            }
            @Override
            public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
                inBounds = true;
            }
            @Override
            public void exit (InputEvent event, float x, float y, int pointer, Actor fromActor) {
                inBounds = false;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A release counts only if the pointer did not leave the button after pressing, so
                // dragging off a button cancels it.
                if(inBounds){
                    // getListenerActor is the button this listener is attached to, which lets one
                    // listener serve all six buttons while touchUp tells them apart by identity.
                    LevelScreen.this.touchUp(event.getListenerActor());
                }
            }
        };
        // init booster bar
        boosterGroup = new Group();
        // The new group has no children yet and width 0, so it sits at half the screen width; each
        // button is then placed at minus half its own width plus an offset of -200, -100, 0, 100
        // or 200, which centres the row on the screen.
        boosterGroup.setPosition((SS.WIDTH / 2) - (boosterGroup.getWidth() / 2), 75);
        // Starts disabled and gray; the first idle frame in render finds it untouchable, enables
        // it and resets the button colors.
        boosterGroup.setTouchable(Touchable.disabled);
        stage.addActor(boosterGroup);

        shuffleButton = new BoosterButton(BoosterButton.Type.shuffle);
        shuffleButton.setColor(Color.GRAY);
        shuffleButton.addListener(inputListener);
        shuffleButton.setPosition(
                (boosterGroup.getWidth() / 2) - (shuffleButton.getWidth() / 2) - 200, 10);
        boosterGroup.addActor(shuffleButton);

        swapButton = new BoosterButton(BoosterButton.Type.swap);
        swapButton.setColor(Color.GRAY);
        swapButton.addListener(inputListener);
        swapButton.setPosition(
                (boosterGroup.getWidth() / 2) - (swapButton.getWidth() / 2) - 100, 10);
        boosterGroup.addActor(swapButton);

        missileButton = new BoosterButton(BoosterButton.Type.missile);
        missileButton.setColor(Color.GRAY);
        missileButton.addListener(inputListener);
        missileButton.setPosition(
                (boosterGroup.getWidth() / 2) - (missileButton.getWidth() / 2), 10);
        boosterGroup.addActor(missileButton);

        spaceshipButton = new BoosterButton(BoosterButton.Type.spaceship);
        spaceshipButton.setColor(Color.GRAY);
        spaceshipButton.addListener(inputListener);
        spaceshipButton.setPosition(
                (boosterGroup.getWidth() / 2) - (spaceshipButton.getWidth() / 2) + 100, 10);
        boosterGroup.addActor(spaceshipButton);

        matchSpecialsButton = new BoosterButton(BoosterButton.Type.matchSpecials);
        matchSpecialsButton.setColor(Color.GRAY);
        matchSpecialsButton.addListener(inputListener);
        matchSpecialsButton.setPosition(
                (boosterGroup.getWidth() / 2) - (shuffleButton.getWidth() / 2) + 200, 10);
        boosterGroup.addActor(matchSpecialsButton);
        // add menu button
        menuButton = new MenuButton(MenuButton.Type.menu);
        menuButton.setPosition(SS.WIDTH-77, 58);
        menuButton.setOrigin(Align.center);
        menuButton.setScale(0.4F);
        menuButton.setColor(Color.GRAY);
        // Disabled like the booster bar until render sees an idle grid and enables it with
        // menuButtonColor.
        menuButton.setTouchable(Touchable.disabled);
        menuButton.addListener(inputListener);
        stage.addActor(menuButton);
        // show level start notification
        stage.addActor(new LevelOverlayGroup(levelInterface.getLevelStartGroup(),
                levelInterface.getColor()));
        // disable level
        levelInterface.setPaused(true);
        // remove a life for playing
        LivesManager.decreaseLivesByOne();
        // enable level after the level start notification and init tutorial if needed
        Timer.schedule(new Timer.Task() {
            // Runs after the start overlay's animation time, so the grid starts only once the
            // notification has played.
            @Override
            public void run() {
                // start level
                levelInterface.setPaused(false);
                // start level grid
                grid.start();
                // show tutorial if present
                Group tutorial = levelInterface.getTutorialGroup();
                if(tutorial != null){
                    // Added last, after the grid, level group and buttons, so it is the topmost
                    // actor.
                    stage.addActor(tutorial);
                }
            }
        }, LevelOverlayGroup.ANIMATION_TIME);
    }

    @Override
    public void hide() {
        super.hide();
        // Stops the level music that show started.
        MusicManager.stopAll();
    }

    /**
     * selected means the purchase group should open. A locked booster does nothing. A booster with
     * zero or fewer uses opens the purchase group. Otherwise one use is spent before its selection
     * group opens, and the group receives the grid, the input mode and the button. The menu button
     * opens the level menu and never sets selected.
     */
    private void touchUp(Actor listenerActor){
        boolean selected = false;
        if(listenerActor.equals(matchSpecialsButton)){
            if(SaveManager.boosterLocked(BoosterButton.Type.matchSpecials)){
                selected = false;
            } else if(matchSpecialsButton.getUsesLeft() <= 0){
                selected = true;
            } else {
                matchSpecialsButton.decreaseUsesByOne();
                stage.addActor(new LevelBoosterSelectGroup(grid, Grid.InputMode.matchSpecials,
                        matchSpecialsButton));
                selected = false;
            }
        } else if(listenerActor.equals(shuffleButton)){
            if(SaveManager.boosterLocked(BoosterButton.Type.shuffle)){
                selected = false;
            } else if(shuffleButton.getUsesLeft() <= 0){
                selected = true;
            } else {
                shuffleButton.decreaseUsesByOne();
                stage.addActor(new LevelBoosterSelectGroup(grid, Grid.InputMode.shuffle,
                        shuffleButton));
                selected = false;
            }
        } else if(listenerActor.equals(swapButton)){
            if(SaveManager.boosterLocked(BoosterButton.Type.swap)){
                selected = false;
            } else if(swapButton.getUsesLeft() <= 0){
                selected = true;
            } else {
                swapButton.decreaseUsesByOne();
                stage.addActor(new LevelBoosterSelectGroup(grid, Grid.InputMode.swap, swapButton));
                selected = false;
            }
        } else if(listenerActor.equals(missileButton)){
            if(SaveManager.boosterLocked(BoosterButton.Type.missile)){
                selected = false;
            } else if(missileButton.getUsesLeft() <= 0){
                selected = true;
            } else {
                missileButton.decreaseUsesByOne();
                stage.addActor(new LevelBoosterSelectGroup(grid, Grid.InputMode.missile,
                        missileButton));
                selected = false;
            }
        } else if(listenerActor.equals(spaceshipButton)){
            if(SaveManager.boosterLocked(BoosterButton.Type.spaceship)){
                selected = false;
            } else if(spaceshipButton.getUsesLeft() <= 0){
                selected = true;
            } else {
                spaceshipButton.decreaseUsesByOne();
                stage.addActor(new LevelBoosterSelectGroup(grid, Grid.InputMode.spaceship,
                        spaceshipButton));
                selected = false;
            }
        } else if(listenerActor.equals(menuButton)){
            stage.addActor(new LevelMenuGroup(levelInterface));
            selected = false;
        }
        if(selected){
            // show purchase menu when the booster has no uses left
            PurchaseGroup purchaseGroup = new PurchaseGroup(levelInterface, PurchaseGroup.LoadInto.level);
            // The shared static gear menu group is moved into this purchase group and animated out
            // before the group goes on the stage.
            purchaseGroup.addActor(PurchaseGroup.GEAR_MENU_GROUP);
            // animate out the gear menu
            PurchaseGroup.animateOutGearMenu();
            stage.addActor(purchaseGroup);
            // Pausing makes render stop updating the level and leave input as it was until the
            // level is unpaused.
            levelInterface.setPaused(true);
        }
    }

    @Override
    public void render(float delta) {
        // The background is drawn and given delta on every frame, even while the level is paused.
        parallaxBackground.draw(camera, batch, delta);
        super.render(delta);
        if(levelInterface.isPaused()){
            return;
        }
        // update level
        levelInterface.update(grid);
        // While the grid is busy or pauseRenderLoop is set, the grid, booster bar and menu are
        // disabled; the isTouchable checks limit recoloring to the frame where the state changes.
        if(levelInterface.getGrid().isBusy() || pauseRenderLoop){
            grid.setTouchable(Touchable.disabled);
            if(boosterGroup.isTouchable()) {
                boosterGroup.setTouchable(Touchable.disabled);
                swapButton.setColor(Color.GRAY);
                missileButton.setColor(Color.GRAY);
                spaceshipButton.setColor(Color.GRAY);
                shuffleButton.setColor(Color.GRAY);
                matchSpecialsButton.setColor(Color.GRAY);
            }
            if(menuButton.isTouchable()){
                menuButton.setTouchable(Touchable.disabled);
                menuButton.setColor(Color.GRAY);
            }
        } else if(!levelInterface.hasEnded()){
            grid.setTouchable(Touchable.enabled);
            if(!boosterGroup.isTouchable()) {
                boosterGroup.setTouchable(Touchable.enabled);
                swapButton.setColor();
                missileButton.setColor();
                spaceshipButton.setColor();
                shuffleButton.setColor();
                matchSpecialsButton.setColor();
            }
            if(!menuButton.isTouchable()){
                menuButton.setTouchable(Touchable.enabled);
                menuButton.setColor(menuButtonColor);
            }
        } else if(levelInterface.getTurnsLeft() > 0) {
            if(!enteredCompleteMode){
                // grab completed turns and score
                completedTurns = ((TurnsLevel)levelInterface).getTurnsTaken();
                completedScore = levelInterface.getScore();
                // show level complete notification
                stage.addActor(new LevelOverlayGroup(levelInterface.getLevelCompleteGroup(),
                        levelInterface.getColor()));
                enteredCompleteMode = true;
                pauseRenderLoop = true;
                // enable render loop after level complete notification appears
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        pauseRenderLoop = false;
                    }
                }, LevelOverlayGroup.ANIMATION_TIME);
            } else {
                // completed mode with turns left
                grid.completedMode();
            }
        } else if(levelInterface.isComplete()){
            if(!enteredCompleteMode){
                // Only turns levels can be cast to TurnsLevel for getTurnsTaken; every other type
                // records 0 turns.
                if(levelInterface.getType().equals(LevelInterface.Type.turns)){
                    completedTurns = ((TurnsLevel)levelInterface).getTurnsTaken();
                } else {
                    // only turns levels count taken turns
                    completedTurns = 0;
                }
                completedScore = levelInterface.getScore();
                // show level complete notification
                stage.addActor(new LevelOverlayGroup(levelInterface.getLevelCompleteGroup(),
                        levelInterface.getColor()));
                enteredCompleteMode = true;
                pauseRenderLoop = true;
                // enable render loop after level complete notification appears
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        pauseRenderLoop = false;
                    }
                }, LevelOverlayGroup.ANIMATION_TIME);
            } else {
                // Timed and turns levels register success only once no specials
                // are left to match; all other level types succeed instantly.
                if (!levelInterface.getType().equals(LevelInterface.Type.timed) &&
                        !levelInterface.getType().equals(LevelInterface.Type.turns)) {
                    // neither timed nor turns game mode, mark level as successful
                    API.levelEnded(levelInterface.getNumber(), completedTurns, completedScore,
                            levelInterface.getScore());
                    stage.addActor(new LevelSuccessGroup(levelInterface));
                    // Setting pauseRenderLoop sends every later frame to the busy branch, so
                    // levelEnded is reported and the success group is added only once.
                    pauseRenderLoop = true;
                } else if (!grid.matchAllSpecials()) {
                    // timed or turns game mode, no more specials to match
                    API.levelEnded(levelInterface.getNumber(), completedTurns, completedScore,
                            levelInterface.getScore());
                    stage.addActor(new LevelSuccessGroup(levelInterface));
                    pauseRenderLoop = true;
                }
            }
        } else {
            // Failure path: completedTurns and completedScore are only assigned in the complete
            // branches, so here they keep any earlier snapshot and are otherwise 0. The failed
            // group gets this screen, and pauseRenderLoop stays set until
            // continueLevelFromVideoReward clears it.
            API.levelEnded(levelInterface.getNumber(), completedTurns, completedScore,
                    levelInterface.getScore());
            stage.addActor(new LevelFailedGroup(levelInterface, this));
            pauseRenderLoop = true;
        }
    }
}
