/*
 * Builds the window shown before a level starts: three stars coloured by whether the stored
 * highscore reached each of the level's three targets, the current target score, the level's own
 * preview group, a tutorial button, booster toggles and a play button, all animated in. The
 * constructor also reports the level's settings through API.levelInsert. Booster taps move a
 * booster type into or out of the shared boosters list and adjust that button's use count. The
 * play button stays untouchable until a one-second timer has shown any level-type tutorial that is
 * due. The touchUp override then either starts the level with the chosen boosters or hands back
 * the uses of the selected boosters, and animates the window out.
 */
package com.cyvitra.spacesaviour.ui.groups.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.api.API;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.ui.actors.Star;
import com.cyvitra.spacesaviour.ui.actors.WindowSubTitle;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.buttons.TutorialButton;
import com.cyvitra.spacesaviour.ui.groups.overlay.LivesGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.CollectLevelTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.ItemLevelTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.MatterLevelTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.RemoveLevelTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.TimedLevelTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.level.TurnsLevelTutorial;

public class LevelPreviewGroup extends WindowGroup {

    private Image highStar;
    private Image lowStar;
    private Image mediumStar;

    private WindowSubTitle targetSubTitle;
    private Label targetLabel;
    private Group previewTargetGroup;

    private Image questionMark;

    private Array<BoosterButton> boosterButtons;
    private TextButton playButton;

    private LevelInterface levelInterface;
    /**
     * Booster types the player has selected. The booster listener adds and removes them, and
     * touchUp either passes them to the level or refunds them. A type is only added when it is
     * absent, so each type appears at most once.
     */
    private Array<BoosterButton.Type> boosters;

    public LevelPreviewGroup(final LevelInterface levelInterface) {
        // The window title is "Level " plus the level number, so level 7 reads "Level 7".
        super("Level " + levelInterface.getNumber());

        this.levelInterface = levelInterface;

        // Index 0 is the low star, 1 the medium star and 2 the high star, so the array needs at
        // least three entries.
        final int[] targets = levelInterface.getTargets();
        final int currentTargetScore = levelInterface.getCurrentTargetScore();
        final int highscore = levelInterface.getHighscore();
        final Color currentTargetColor = levelInterface.getCurrentTargetColor();

        API.levelInsert(levelInterface.getNumber(), levelInterface.getType().name(), levelInterface.getTurnsTime(), targets[0], targets[1], targets[2]);

        TextureAtlas.AtlasRegion starRegion = SS.ATLAS.findRegion("ui/star");
        {//High Star
            highStar = new Image(starRegion);
            highStar.setPosition(SS.WIDTH/2 - highStar.getWidth()/2, 680);
            highStar.setOrigin(Align.center);
            highStar.setScale(0);
            // Pops the star from scale 0 up to 1.9 and then settles it at 1.5, over one second in
            // total.
            highStar.addAction(Actions.sequence(
                    Actions.scaleTo(1.9f, 1.9f, 0.5f, Interpolation.sine),
                    Actions.scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine)
            ));
            // Reaching a target exactly counts as earned. With targets {100, 300, 600} and a
            // highscore of 500, the low and medium stars take their colours and the high star gets
            // the colour for null.
            if(highscore >= targets[2]){
                highStar.setColor(Star.getColor(Star.Type.high));
            } else {
                highStar.setColor(Star.getColor(null));
            }
            addActor(highStar);
        }
        { //Low Star
            lowStar = new Image(starRegion);
            // The low star sits 90 px left of the high star and tilts 10 degrees anticlockwise.
            lowStar.setPosition(highStar.getX() - 90, highStar.getY());
            lowStar.setOrigin(Align.center);
            lowStar.rotateBy(-10);
            lowStar.setScale(0);
            lowStar.addAction(Actions.sequence(
                    Actions.scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine),
                    Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine)
            ));
            if(highscore >= targets[0]){
                lowStar.setColor(Star.getColor(Star.Type.low));
            } else {
                lowStar.setColor(Star.getColor(null));
            }
            addActor(lowStar);
        }
        { //Medium Star
            mediumStar = new Image(starRegion);
            // All stars share one region and so one width, so this reduces to high star x + 90. It
            // mirrors the low star on the right.
            mediumStar.setPosition(highStar.getX() + highStar.getWidth() + 90 - mediumStar.getWidth(), highStar.getY());
            mediumStar.setOrigin(Align.center);
            mediumStar.rotateBy(10);
            mediumStar.setScale(0);
            mediumStar.addAction(Actions.sequence(
                    Actions.scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine),
                    Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine)
            ));
            if(highscore >= targets[1]){
                mediumStar.setColor(Star.getColor(Star.Type.medium));
            } else {
                mediumStar.setColor(Star.getColor(null));
            }
            addActor(mediumStar);
        }

        targetSubTitle = new WindowSubTitle("target score");
        targetSubTitle.setPosition(SS.WIDTH/2 - targetSubTitle.getWidth()/2, 550);
        targetSubTitle.setColor(currentTargetColor);
        // Alpha is zeroed after setColor, because setColor would otherwise bring back the colour's
        // own alpha and the fade-in would start fully visible.
        targetSubTitle.getColor().a = 0;
        targetSubTitle.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
        addActor(targetSubTitle);

        targetLabel = new Label("" + currentTargetScore, SS.SKIN, "italic");
        targetLabel.setFontScale(0.7f);
        // The preferred width already reflects the 0.7 font scale, which keeps the number centred.
        // It sits 35 px below the subtitle.
        targetLabel.setPosition(SS.WIDTH/2 - targetLabel.getPrefWidth()/2, targetSubTitle.getY() - 35);
        addActor(targetLabel);

        previewTargetGroup = levelInterface.getPreviewTargetGroup();
        previewTargetGroup.setPosition(SS.WIDTH/2, 450, Align.center);
        previewTargetGroup.setTransform(true);
        previewTargetGroup.setScale(0);
        previewTargetGroup.setOrigin(Align.center);
        // Overshoots to 1.25 and then settles at 1, a quicker pop (0.5 s) than the stars.
        previewTargetGroup.addAction(Actions.sequence(
                Actions.scaleTo(1.25f, 1.25f, 0.25f, Interpolation.sine),
                Actions.scaleTo(1f, 1f, 0.25f, Interpolation.sine)
        ));
        addActor(previewTargetGroup);

        questionMark = new TutorialButton();
        questionMark.setOrigin(Align.center);
        questionMark.setScale(0.6f);
        // Places the button near the top-right corner of the preview group. It then starts 500 px
        // off to the right and slides back in.
        questionMark.setPosition(previewTargetGroup.getX() + previewTargetGroup.getWidth() - 36, previewTargetGroup.getY() + previewTargetGroup.getHeight() - 33);
        questionMark.moveBy(500, 0);
        questionMark.addAction(Actions.moveBy(-500, 0, 0.5f, Interpolation.sineOut));
        questionMark.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.play("sounds/ui/buttonClick.mp3");
                // Opens the tutorial that matches the level type inside this window. A type with
                // no branch here adds nothing. The timer below uses the same mapping for automatic
                // display.
                if(levelInterface.getType().equals(LevelInterface.Type.remove)){
                    addActor(new RemoveLevelTutorial(levelInterface));
                } else if(levelInterface.getType().equals(LevelInterface.Type.timed)){
                    addActor(new TimedLevelTutorial(levelInterface));
                }else if(levelInterface.getType().equals(LevelInterface.Type.turns)){
                    addActor(new TurnsLevelTutorial(levelInterface));
                } else if(levelInterface.getType().equals(LevelInterface.Type.collect)){
                    addActor(new CollectLevelTutorial(levelInterface));
                } else if(levelInterface.getType().equals(LevelInterface.Type.item)){
                    addActor(new ItemLevelTutorial(levelInterface));
                } else if(levelInterface.getType().equals(LevelInterface.Type.matter)){
                    addActor(new MatterLevelTutorial(levelInterface));
                }
                // Returns the parent's result so the ClickListener keeps tracking the press as
                // usual.
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        addActor(questionMark);

        boosterButtons = new Array<>();
        boosters = new Array<>();
        Array<BoosterButton.Type> levelBoosters = levelInterface.getBoosters();
        if(levelBoosters != null) {
            // One listener instance is shared by every booster button. event.getListenerActor()
            // tells which button was released.
            ClickListener boosterClickListener = new ClickListener(){
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    BoosterButton boosterButton = (BoosterButton) event.getListenerActor();

                    BoosterButton.Type type = boosterButton.getType();
                    int usesLeft = boosterButton.getUsesLeft();
                    // The tap toggles the booster. Deselecting restores the button's default
                    // colour and refunds one use. Selecting needs a use left and spends it, so
                    // with 2 uses the first tap leaves 1 and a second tap brings it back to 2.
                    // With 0 uses and no selection, the purchase overlay opens instead.
                    if(boosters.contains(type, false)){
                        boosters.removeValue(type, false);
                        boosterButton.setColor();

                        boosterButton.increaseUsesByOne();
                    } else {
                        if(usesLeft > 0){
                            boosters.add(type);
                            boosterButton.setColor(Color.WHITE);

                            boosterButton.decreaseUsesByOne();
                        } else {
                            // The overlay goes on the stage rather than into this window.
                            getStage().addActor(new PurchaseGroup(levelInterface, PurchaseGroup.LoadInto.preLevel));
                            PurchaseGroup.animateOutGearMenu();
                        }
                    }
                }
            };

            // Buttons are spaced 125 px apart, with the first centred 125 px left of the middle.
            // Three boosters therefore sit at middle -125, middle and middle +125.
            int xPos = 0;
            for (int i = 0; i < levelBoosters.size; i++) {
                BoosterButton boosterButton = new BoosterButton(levelBoosters.get(i));
                boosterButton.setPosition(SS.WIDTH/2 - 125 + xPos, 325, Align.center);
                // Each button starts one screen height below its slot and slides up in half a
                // second.
                boosterButton.moveBy(0, -SS.HEIGHT);
                boosterButton.addAction(Actions.moveBy(0, SS.HEIGHT, 0.5f, Interpolation.sine));
                // A locked booster gets no listener, so tapping it does nothing.
                if(!SaveManager.boosterLocked(boosterButton.getType())){
                    boosterButton.addListener(boosterClickListener);
                }
                addActor(boosterButton);
                boosterButtons.add(boosterButton);
                xPos += 125;
            }
        }
        playButton = new TextButton("play", levelInterface.getColor());
        playButton.setColor(Color.GREEN, Color.WHITE);
        playButton.setPosition(SS.WIDTH/2 - playButton.getWidth()/2, 180);
        // Play cannot be tapped until the timer below enables it.
        playButton.setTouchable(Touchable.disabled);
        playButton.setOrigin(Align.center);
        playButton.setScale(0);
        playButton.addAction(Actions.sequence(
                Actions.scaleTo(1.25f, 1.25f, 0.5f, Interpolation.sine),
                Actions.scaleTo(1f, 1f, 0.5f, Interpolation.sine)
        ));
        // Uses the inherited clickListener rather than the booster listener.
        playButton.addListener(clickListener);
        addActor(playButton);

        // Runs one second after construction, once the star intro has finished. It shows the
        // level-type tutorial only if SaveManager says it is due, then enables play in every case.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                LevelInterface.Type type = levelInterface.getType();
                if(SaveManager.showLevelTutorial(type)){
                    if(type.equals(LevelInterface.Type.timed)){
                        addActor(new TimedLevelTutorial(levelInterface));
                    } else if (type.equals(LevelInterface.Type.turns)){
                        addActor(new TurnsLevelTutorial(levelInterface));
                    } else if (type.equals(LevelInterface.Type.remove)){
                        addActor(new RemoveLevelTutorial(levelInterface));
                    } else if (type.equals(LevelInterface.Type.collect)){
                        addActor(new CollectLevelTutorial(levelInterface));
                    } else if (type.equals(LevelInterface.Type.item)){
                        addActor(new ItemLevelTutorial(levelInterface));
                    } else if (type.equals(LevelInterface.Type.matter)){
                        addActor(new MatterLevelTutorial(levelInterface));
                    }
                }
                // Enabling play only here means the player cannot start the level before a due
                // tutorial appears.
                playButton.setTouchable(Touchable.enabled);
            }
        }, 1);
    }

    @Override
    protected void touchUp(Actor actor) {
        // Decides whether the window closes. Only the no-lives branch keeps it open.
        boolean enter = true;
        if(actor.equals(playButton)){
            int livesRemaining = SaveManager.getLivesRemaining();
            // With zero lives the window stays open, the lives overlay is added to the stage, and
            // the selected boosters keep their spent uses.
            if(livesRemaining == 0){
                enter = false;
                getStage().addActor(new LivesGroup());
            } else {
                // The selection is handed to the level before the screen switch reads it.
                levelInterface.setBoosters(boosters);

                // The one-second delay lets the half-second exit animations finish before the
                // level screen replaces this one.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        SS.switchScreen(new LevelScreen(levelInterface));
                    }
                }, 1);
                hideCloseButton();
            }
        } else {
            // Any other actor closes the window, and each selected booster gets one use back on
            // every button of its type. The boosters list itself is left unchanged.
            for(int x = 0; x < boosters.size; x++){
                for(int y = 0; y < boosterButtons.size; y++){
                    BoosterButton boosterButton = boosterButtons.get(y);
                    if(boosterButton.getType().equals(boosters.get(x))){
                        boosterButton.increaseUsesByOne();
                    }
                }
            }
        }
        if(enter){
            // The closing window takes no second tap, which would start or refund again.
            setTouchable(Touchable.disabled);
            super.touchUp(actor);

            // The exit animations reverse the intro: stars and preview shrink, text fades, the
            // question mark slides right and the boosters drop one screen height.
            lowStar.addAction(Actions.scaleTo(0, 0, 0.5f, Interpolation.sine));
            highStar.addAction(Actions.scaleTo(0, 0, 0.5f, Interpolation.sine));
            mediumStar.addAction(Actions.scaleTo(0, 0, 0.5f, Interpolation.sine));

            targetLabel.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
            targetSubTitle.addAction(Actions.fadeOut(0.5f, Interpolation.sine));
            previewTargetGroup.addAction(Actions.scaleTo(0, 0, 0.5f, Interpolation.sine));
            questionMark.addAction(Actions.moveBy(500, 0, 0.5f, Interpolation.sine));
            for (int i = 0; i< boosterButtons.size; i++) {
                boosterButtons.get(i).addAction(Actions.moveBy(0, -SS.HEIGHT, 0.5f, Interpolation.sine));
            }
            // Clears any unfinished intro scale so it cannot fight the shrink.
            playButton.clearActions();
            playButton.addAction(Actions.scaleTo(0, 0, 0.5f, Interpolation.sine));
        }
    }
}
