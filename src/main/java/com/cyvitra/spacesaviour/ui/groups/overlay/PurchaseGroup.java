/*
 * Shop overlay where gears are spent on boosters and a rewarded video grants free gears. The
 * constructor builds three tabs (pre-level boosters, in-game boosters and gears), each a column of
 * panels parked one screen width off to the side, and menuButtonTouchUp slides the chosen tab's
 * panels in and the previous tab's panels out. A purchase locks the buttons and saves the new gear
 * total at once, then animateBoosterPurchase reschedules itself every 0.1 s, flying one gear per
 * tick and lowering the count in the shared GearMenuGroup until the shared counter equals the
 * cost. The static GEAR_MENU_GROUP holds the live gear count shown in the HUD, and addGears and
 * purchases keep it in step with SaveManager. A 30-minute cooldown, kept as a timestamp in
 * SaveManager, decides whether the video offer or a countdown label shows, and act switches
 * between them.
 */
package com.cyvitra.spacesaviour.ui.groups.overlay;

import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.managers.VideoRewardManager;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.buttons.TutorialButton;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.BombBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.LineBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.MatchSpecialsBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.MissileBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.ShuffleBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.SpaceshipBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.StarBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.SwapBoosterTutorial;

import java.util.Date;

public class PurchaseGroup extends BottomOverlay {
    /**
     * Single shared HUD group holding the live gear count; every PurchaseGroup reads and changes
     * this one instance, and the shop button inside it opens new PurchaseGroups.
     */
    public static final GearMenuGroup GEAR_MENU_GROUP = new GearMenuGroup();


    /**
     * Gears charged for one purchase of each booster type, filled once by the static block below.
     */
    private static final ObjectMap<BoosterButton.Type, Integer> boosterGearCostMap = new ObjectMap<>();
    /**
     * Boosters granted per purchase; every type matched in the static block grants 1.
     */
    private static final ObjectMap<BoosterButton.Type, Integer> boosterGearRewardMap = new ObjectMap<>();
    /**
     * Cooldown between free-gear videos in milliseconds: 1000*60*30 = 1,800,000 ms, which is 30
     * minutes.
     */
    private static final int INTERVAL = 1000*60*30;

    static {
        // Walks every BoosterButton.Type so both maps hold a key for each type; a type not matched
        // by the chain below is stored with cost 0 and reward 0.
        Array<BoosterButton.Type> boosterTypes = new Array<>(BoosterButton.Type.values());

        for (int i = 0; i < boosterTypes.size; i++) {
            BoosterButton.Type type = boosterTypes.get(i);
            Integer cost = 0;
            Integer reward = 0;
            if(type.equals(BoosterButton.Type.missile)) {
                cost = 10;
                reward = 1;
            } else if (type.equals(BoosterButton.Type.swap)) {
                cost = 10;
                reward = 1;
            } else if (type.equals(BoosterButton.Type.star)) {
                cost = 20;
                reward = 1;
            } else if (type.equals(BoosterButton.Type.bomb)) {
                cost = 10;
                reward = 1;
            } else if (type.equals(BoosterButton.Type.line)) {
                cost = 10;
                reward = 1;
            } else if (type.equals(BoosterButton.Type.spaceship)) {
                cost = 20;
                reward = 1;
            }  else if (type.equals(BoosterButton.Type.shuffle)) {
                cost = 20;
                reward = 1;
            } else if (type.equals(BoosterButton.Type.matchSpecials)) {
                cost = 15;
                reward = 1;
            }
            boosterGearCostMap.put(type,cost);
            boosterGearRewardMap.put(type,reward);
        }
    }

    /**
     * Level to unpause on close; null when the overlay is opened from the HUD shop button, which
     * is why touchUp checks it before use.
     */
    private LevelInterface levelInterface;

    /**
     * Tab whose panels are currently on screen; null until the constructor's first
     * menuButtonTouchUp call, and it decides which panels slide out on the next switch or on
     * close.
     */
    private TextButton selectedButton;

    private TextButton preLevelMenuButton;
    private TextButton levelMenuButton;
    private TextButton gearMenuButton;

    /**
     * Top reference for the panel rows; it is set in the constructor before any panel is built,
     * because every row's position is computed from it.
     */
    private int baseY;


    private Array<PanelGroup> levelBoosterPanelGroups;
    private Array<PanelGroup> preLevelBoosterPanelGroups;
    /**
     * Maps each Buy button to its booster type; its keys are the buttons locked and unlocked
     * around a purchase.
     */
    private ObjectMap<TextButton, BoosterButton.Type> textButtonTypeMap;
    /**
     * One display BoosterButton per type, used to add uses after a purchase and as the target the
     * flying gears move towards.
     */
    private ObjectMap<BoosterButton.Type, BoosterButton> typeBoosterButtonMap;
    private Array<PanelGroup> gearPanelGroups;

    private Image watchVideoForGearsButton;
    private Label watchVideoForGearsLabel;
    private Label timeLabel;

    /**
     * Gears flown so far in the running purchase animation; it goes back to 0 when the chain
     * finishes, so the next purchase starts counting from zero.
     */
    private int counter;

    public PurchaseGroup(LevelInterface levelInterface, LoadInto loadInto) {
        // The overlay covers the full screen, and the build order matters: baseY and both maps
        // must exist before the panels are built, and the panels before the closing
        // menuButtonTouchUp slides one set in.
        super(SS.WIDTH, SS.HEIGHT);
        this.levelInterface = levelInterface;

        Label label = new Label("boosters", SS.SKIN, "italic");
        label.setColor(Color.LIGHT_GRAY);
        label.setFontScale(0.7f);
        label.setPosition(130, SS.HEIGHT - 125);
        addActor(label);

        preLevelMenuButton = new TextButton("pre-level", Color.WHITE);
        preLevelMenuButton.setScale(0.6f);
        preLevelMenuButton.setPosition(50, SS.HEIGHT - 170);
        preLevelMenuButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                menuButtonTouchUp(preLevelMenuButton);
            }

        });
        addActor(preLevelMenuButton);

        levelMenuButton = new TextButton("in-game", Color.WHITE);
        levelMenuButton.setScale(0.6f);
        // Placed just right of the scaled pre-level tab, overlapping it by 5 px; the width is
        // multiplied by the scale because setScale leaves getWidth unchanged.
        levelMenuButton.setPosition(preLevelMenuButton.getX() + preLevelMenuButton.getWidth() * preLevelMenuButton.getScaleX() - 5, SS.HEIGHT - 170);
        levelMenuButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                menuButtonTouchUp(levelMenuButton);
            }
        });
        addActor(levelMenuButton);

        gearMenuButton = new TextButton("gears", Color.WHITE);
        gearMenuButton.setScale(0.6f);
        // Right-aligned 50 px from the screen edge, again using the scaled width.
        gearMenuButton.setPosition(SS.WIDTH - gearMenuButton.getWidth() * gearMenuButton.getScaleX() - 50, SS.HEIGHT - 170);
        gearMenuButton.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                menuButtonTouchUp(gearMenuButton);
            }
        });
        addActor(gearMenuButton);


        baseY = SS.HEIGHT - 225;

        levelBoosterPanelGroups = new Array<>();
        preLevelBoosterPanelGroups = new Array<>();


        textButtonTypeMap = new ObjectMap<>();
        typeBoosterButtonMap = new ObjectMap<>();

        // Builds the panels for both booster tabs now, all off-screen; a set only slides in when
        // its tab is selected.
        addBoosterPanelToPanelGroup(BoosterButton.PRE_LEVEL_BOOSTERS, preLevelBoosterPanelGroups);
        addBoosterPanelToPanelGroup(BoosterButton.LEVEL_BOOSTERS, levelBoosterPanelGroups);

        gearPanelGroups = new Array<>();

        // Runs once, giving a single gear panel at row 0; the same even/odd rule as the booster
        // panels parks it one screen width to the left.
        for (int i = 0; i < 1; i++) {
            PanelGroup panelGroup = new PanelGroup(SS.WIDTH - 180, 110);
            panelGroup.setColor(Color.BLACK, Color.LIGHT_GRAY);
            panelGroup.setPosition(SS.WIDTH / 2, baseY - (panelGroup.getHeight() * i) - 30, Align.center);
            panelGroup.moveBy(i % 2 == 0 ? -SS.WIDTH : SS.WIDTH, 0);
            addActor(panelGroup);
            gearPanelGroups.add(panelGroup);

            Image image = new Image(SS.ATLAS.findRegion("ui/gear"));
            image.setPosition(52, panelGroup.getHeight() / 2, Align.center);
            image.setOrigin(Align.center);
            image.setScale(1.2f);
            panelGroup.addActor(image);

            // The [LIGHT_GRAY]...[] tags depend on markup being enabled on the italic font, which
            // addBoosterPanelToPanelGroup has already done above.
            watchVideoForGearsLabel = new Label("[LIGHT_GRAY]watch ad for[] + 10", SS.SKIN, "italic");
            watchVideoForGearsLabel.setFontScale(0.6f);
            watchVideoForGearsLabel.setPosition(322, panelGroup.getHeight() / 2, Align.center);
            panelGroup.addActor(watchVideoForGearsLabel);

            watchVideoForGearsButton = new Image(SS.ATLAS.findRegion("buttons/menu/icons/play"));
            watchVideoForGearsButton.setPosition(panelGroup.getWidth() - 6, panelGroup.getHeight() / 2, Align.right);
            watchVideoForGearsButton.setOrigin(Align.center);
            watchVideoForGearsButton.setColor(Color.LIME);
            // Shares the inherited click listener with the Buy buttons; touchUp recognises this
            // image by identity.
            watchVideoForGearsButton.addListener(clickListener);
            panelGroup.addActor(watchVideoForGearsButton);

            timeLabel = new Label("", SS.SKIN, "italic");
            timeLabel.setFontScale(0.6f);
            timeLabel.setPosition(105, panelGroup.getHeight() / 2, Align.center);
            panelGroup.addActor(timeLabel);

            // Sets the starting state of the video offer: more than 30 minutes since the last
            // rewarded video shows the offer and hides the timer, otherwise the timer shows and
            // act counts it down. Example: a timestamp 40 minutes old gives 2,400,000 > 1,800,000,
            // so the offer shows.
            long videoTime = SaveManager.getFreeGearsVideoTime();
            if ((new Date().getTime() - videoTime) > INTERVAL) {
                timeLabel.setVisible(false);
            } else {
                watchVideoForGearsLabel.setVisible(false);
                watchVideoForGearsButton.setVisible(false);
            }

        }

        // Opens the requested tab; selectedButton is still null here, so this first call only
        // slides panels in.
        if (loadInto.equals(LoadInto.level)) {
            menuButtonTouchUp(levelMenuButton);
        } else if (loadInto.equals(LoadInto.preLevel))  {
            menuButtonTouchUp(preLevelMenuButton);
        } else if (loadInto.equals(LoadInto.gears)) {
            menuButtonTouchUp(gearMenuButton);
        }
    }


    /**
     * Which tab is open when the overlay is created.
     */
    public enum LoadInto {level, preLevel, gears}

    @Override
    public void act(float delta) {
        super.act(delta);
        if (timeLabel != null) {
            // Integer division truncates toward zero, so the reading is 00:00 from 999 ms before
            // expiry and negative once past it, as after a stalled frame. Example: 125 s left
            // shows "02:05".
            int seconds = getSecondsUntilNextFreeGearsVideo();
            int minutes = seconds/60;
            seconds = seconds%60;
            // Countdown reached or passed zero: swap the timer back for the video offer.
            if (minutes <= 0 && seconds <= 0) {
                watchVideoForGearsLabel.setVisible(true);
                watchVideoForGearsButton.setVisible(true);
                timeLabel.setVisible(false);
            } else timeLabel.setText("[LIGHT_GRAY]free gears in[] " + (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds));
        }
    }

    @Override
    protected void touchUp(Actor actor) {
        if (actor instanceof TextButton) {
            // Any TextButton reaching this branch is treated as a Buy button and looked up in
            // textButtonTypeMap.
            BoosterButton.Type type = textButtonTypeMap.get((TextButton) actor);
            // Locked boosters cannot be bought; their Buy buttons are also built disabled.
            if (SaveManager.boosterLocked(type)) return;
            // Gears left after paying. Example: 25 gears buying star (cost 20) leaves 5 and
            // proceeds, while 12 gears gives -8 and opens the gears tab instead.
            final int left = GEAR_MENU_GROUP.gears - boosterGearCostMap.get(type);
            if (left >= 0) {
               // Locks every Buy button for the length of the animation, so a second purchase
               // cannot start while counter is in use.
               Array<TextButton> textButtons =  textButtonTypeMap.keys().toArray();
               for (int i = 0; i < textButtons.size; i++) {
                   TextButton textButton = textButtons.get(i);
                   textButton.setTouchable(Touchable.disabled);
                   textButton.setColor(Color.DARK_GRAY);
               }
                // The tab being viewed is already disabled by menuButtonTouchUp, so only the other
                // booster tab, the gears tab and the close button still need locking.
                if (BoosterButton.PRE_LEVEL_BOOSTERS.contains(type, false)) {
                    levelMenuButton.setTouchable(Touchable.disabled);
                    levelMenuButton.setColor(Color.DARK_GRAY);
                } else if (BoosterButton.LEVEL_BOOSTERS.contains(type, false)) {
                    preLevelMenuButton.setTouchable(Touchable.disabled);
                    preLevelMenuButton.setColor(Color.DARK_GRAY);
                }
                gearMenuButton.setTouchable(Touchable.disabled);
                gearMenuButton.setColor(Color.DARK_GRAY);
                closeButton.setTouchable(Touchable.disabled);
                closeButton.setColor(Color.DARK_GRAY);

                BoosterButton boosterButton = typeBoosterButtonMap.get(type);
                boosterButton.setColor(Color.WHITE);
                // The full cost is saved at once, while the in-memory count in GEAR_MENU_GROUP
                // drops one gear per tick in animateBoosterPurchase; both end at the same value.
                SaveManager.setGearsRemaining(GEAR_MENU_GROUP.gears - boosterGearCostMap.get(type));
                boosterButton.addUses(boosterGearRewardMap.get(type));
                animateBoosterPurchase(type);
            } else {
                // Not enough gears: switches to the gears tab, where the free video is offered.
                menuButtonTouchUp(gearMenuButton);
            }
        } else if (actor.equals(watchVideoForGearsButton)) {
            // Starts the rewarded video flow with this group and its stage;
            // processVideoRewardAdGears is the method here that credits the gears and restarts the
            // cooldown.
            VideoRewardManager.freeGearsVideoReward(this, this.getStage());
        } else {
            // Any other actor is passed to the inherited touchUp only after ANIMATION_TIME, giving
            // the panels below time to slide out first.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    PurchaseGroup.super.touchUp(actor);
                }
            }, ANIMATION_TIME);
            // Resumes the level behind the overlay, when one was given, and slides the HUD gear
            // menu back in.
            if (levelInterface != null) levelInterface.setPaused(false);
            animateInGearMenu();
            // Slides out whichever tab's panels are on screen, reversing the slide-in direction:
            // even rows go left, odd rows right.
            Array<PanelGroup> panelGroups = null;
            if (selectedButton == preLevelMenuButton) {
                panelGroups = preLevelBoosterPanelGroups;
            } else if (selectedButton == levelMenuButton) {
                panelGroups = levelBoosterPanelGroups;
            } else if (selectedButton == gearMenuButton) {
                panelGroups = gearPanelGroups;
            }
            if (panelGroups != null) {
                for (int i = 0; i < panelGroups.size; i++) {
                    PanelGroup panelGroup = panelGroups.get(i);
                    panelGroup.addAction(Actions.moveBy(i % 2 == 0 ? SS.WIDTH : -SS.WIDTH, 0, ANIMATION_TIME, Interpolation.sine));
                }
            }
        }
    }

    // Flies one gear per tick towards the booster until the cost is paid, then re-enables the buttons
    private void animateBoosterPurchase(final BoosterButton.Type type) {
        // Each call schedules one tick 0.1 s later and that tick calls this method again, so a
        // cost of 20 takes 20 flying gears plus one final tick, about 2.1 s.
        final int gearCost = boosterGearCostMap.get(type);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
               BoosterButton boosterButton = typeBoosterButtonMap.get(type);
               // The counter reaches the cost after that many ticks; this final tick restores the
               // buttons instead of flying another gear.
               if (counter == gearCost) {
                   counter = 0;
                   Array<TextButton> textButtons =  textButtonTypeMap.keys().toArray();
                   for (int i = 0; i < textButtons.size; i++) {
                       TextButton textButton = textButtons.get(i);
                       // Lock state is read again from SaveManager, so the Buy buttons end with
                       // the same colours and touchability they were built with.
                       if (SaveManager.boosterLocked(textButtonTypeMap.get(textButton))) {
                           textButton.setColor(Color.GRAY, Color.WHITE);
                           textButton.setTouchable(Touchable.disabled);
                       } else {
                           textButton.setColor(Color.GREEN, Color.YELLOW);
                           textButton.setTouchable(Touchable.enabled);
                       }
                   }
                   // Re-enables only the tab locked in touchUp; the tab being viewed stays
                   // disabled as its selected state.
                   if (BoosterButton.PRE_LEVEL_BOOSTERS.contains(type, false)) {
                       levelMenuButton.setTouchable(Touchable.enabled);
                       levelMenuButton.setColor(Color.DARK_GRAY, Color.LIGHT_GRAY);
                   } else if (BoosterButton.LEVEL_BOOSTERS.contains(type, false)) {
                       preLevelMenuButton.setTouchable(Touchable.enabled);
                       preLevelMenuButton.setColor(Color.DARK_GRAY, Color.LIGHT_GRAY);
                   }
                   gearMenuButton.setTouchable(Touchable.enabled);
                   gearMenuButton.setColor(Color.DARK_GRAY, Color.LIGHT_GRAY);

                   closeButton.setTouchable(Touchable.enabled);
                   closeButton.setColor(Color.RED);
                   boosterButton.setColor();
               } else {
                   counter++;
                   Image image = new Image(SS.ATLAS.findRegion("ui/gear"));
                   // Each gear starts at the HUD gear position in the top-left corner, pulses up
                   // and back in scale, flies to a point offset from the booster's panel, then
                   // fades and removes itself.
                   image.setPosition(10, SS.HEIGHT - 15 - image.getHeight());
                   image.setOrigin(Align.center);
                   addActor(image);
                   // Counts the displayed gear total down one per tick; the saved total was
                   // already reduced in touchUp.
                   GEAR_MENU_GROUP.gears--;
                   Actor actor = boosterButton.getParent();
                   // The drop sound plays on every second gear only.
                   if ((counter % 2) == 0) SoundManager.play("sounds/ui/gearDrop.mp3", 0.8f);
                   image.addAction(Actions.parallel(Actions.sequence(Actions.scaleBy(0.5f, 0.5f, 0.05f, Interpolation.sine), Actions.scaleBy(-0.5f, -0.5f, 0.05f, Interpolation.sine)), Actions.sequence(Actions.moveTo(actor.getX() + 227, actor.getY() + 30, 0.1f, Interpolation.exp5), Actions.fadeOut(0.1f, Interpolation.sine), Actions.removeActor())));
                   animateBoosterPurchase(type);
               }
            }
        }, 0.1f);
    }

    /**
     * Builds one panel row per booster type in the given list, parks it one screen width
     * off-screen (even rows left, odd rows right) and records its BoosterButton and Buy button in
     * the shared maps. Rows are 110 px apart, so row 2 is centred at baseY - 250.
     */
    private void addBoosterPanelToPanelGroup(Array<BoosterButton.Type> boosterTypes, Array<PanelGroup> panelGroups) {
        // Turns on colour markup for the shared italic font so tags such as [LIGHT_GRAY]...[]
        // render as colours; this applies to every label using that font.
        SS.SKIN.getFont("italic").getData().markupEnabled = true;
        for (int i = 0; i < boosterTypes.size; i++) {
            final BoosterButton.Type type = boosterTypes.get(i);
            PanelGroup panelGroup = new PanelGroup(SS.WIDTH - 180, 110);
            panelGroup.setColor(Color.BLACK, BoosterButton.getBoosterColor(type));
            panelGroup.setPosition(SS.WIDTH / 2, baseY - (panelGroup.getHeight() * i) - 30, Align.center);
            panelGroup.moveBy(i % 2 == 0 ? -SS.WIDTH : SS.WIDTH, 0);
            addActor(panelGroup);
            panelGroups.add(panelGroup);

            BoosterButton boosterButton = new BoosterButton(type);
            boosterButton.setScale(0.75f);
            boosterButton.setPosition(65, (panelGroup.getHeight() / 2) + 3, Align.center);
            // Removes the booster button's own listeners, so in the shop it only displays the
            // booster.
            boosterButton.clearListeners();
            panelGroup.addActor(boosterButton);

            // A tutorial button is added only for unlocked boosters, and it opens the tutorial
            // matching the row's type on the stage.
            if (!SaveManager.boosterLocked(type)) {
                TutorialButton tutorialButton = new TutorialButton();
                tutorialButton.setScale(.6f);
                tutorialButton.moveBy(-5, 85);
                tutorialButton.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        SoundManager.play("sounds/ui/buttonClick.mp3");
                        if (type.equals(BoosterButton.Type.bomb)) {
                            getStage().addActor(new BombBoosterTutorial());
                        } else if (type.equals(BoosterButton.Type.line)) {
                            getStage().addActor(new LineBoosterTutorial());
                        } else if (type.equals(BoosterButton.Type.missile)) {
                            getStage().addActor(new MissileBoosterTutorial());
                        } else if (type.equals(BoosterButton.Type.swap)) {
                            getStage().addActor(new SwapBoosterTutorial());
                        } else if (type.equals(BoosterButton.Type.spaceship)) {
                            getStage().addActor(new SpaceshipBoosterTutorial());
                        } else if (type.equals(BoosterButton.Type.star)) {
                            getStage().addActor(new StarBoosterTutorial());
                        } else if (type.equals(BoosterButton.Type.shuffle)) {
                            getStage().addActor(new ShuffleBoosterTutorial());
                        } else if (type.equals(BoosterButton.Type.matchSpecials)) {
                            getStage().addActor(new MatchSpecialsBoosterTutorial());
                        }
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                panelGroup.addActor(tutorialButton);
            }
            // Registered by type, which is how touchUp and the purchase animation find the booster
            // to credit and to aim at.
            typeBoosterButtonMap.put(type, boosterButton);

            // Reads, for example, 1 for 20 for the star booster, followed by a small gear icon
            // placed using the label's preferred width.
            Label label = new Label(String.valueOf(boosterGearRewardMap.get(type)) + " [LIGHT_GRAY]for[] " + String.valueOf(boosterGearCostMap.get(type)), SS.SKIN, "italic");
            label.setFontScale(0.6f);
            label.setPosition(220, panelGroup.getHeight() / 2, Align.center);
            panelGroup.addActor(label);
            Image image = new Image(SS.ATLAS.findRegion("ui/gear"));
            image.setPosition(label.getX() + label.getPrefWidth() - 10, label.getY() - 5);
            image.setOrigin(Align.center);
            image.setScale(0.5f);
            panelGroup.addActor(image);

            TextButton textButton = new TextButton("Buy", Color.WHITE);
            textButton.setPosition(panelGroup.getWidth(), panelGroup.getHeight()/2, Align.right);
            textButton.setOrigin(Align.center);
            textButton.setScale(0.75f);

            // Locked boosters get a gray, disabled Buy button; unlocked ones are green and
            // clickable.
            if (SaveManager.boosterLocked(type)) {
                textButton.setColor(Color.GRAY, Color.WHITE);
                textButton.setTouchable(Touchable.disabled);
            } else {
                textButton.setColor(Color.GREEN, Color.YELLOW);
                textButton.setTouchable(Touchable.enabled);
            }
            // Shares the inherited click listener with the video button; touchUp tells them apart.
            textButton.addListener(clickListener);
            panelGroup.addActor(textButton);

            textButtonTypeMap.put(textButton, type);

        }
    }

    /**
     * Switches tabs: the chosen tab button is disabled and highlighted, the other two are enabled,
     * the new tab's panels slide in from where they are parked and the previous tab's panels slide
     * back out, all over ANIMATION_TIME.
     */
    private void menuButtonTouchUp(TextButton newSelectedButton) {
        TextButton unselectedButton1;
        TextButton unselectedButton2;

        Array<PanelGroup> newPanelGroups;

        if (newSelectedButton == preLevelMenuButton) {
            unselectedButton1 = levelMenuButton;
            unselectedButton2 = gearMenuButton;
            newPanelGroups = preLevelBoosterPanelGroups;
        } else if (newSelectedButton == levelMenuButton) {
            unselectedButton1 = preLevelMenuButton;
            unselectedButton2 = gearMenuButton;
            newPanelGroups = levelBoosterPanelGroups;
        } else {
            unselectedButton1 = preLevelMenuButton;
            unselectedButton2 = levelMenuButton;
            newPanelGroups = gearPanelGroups;
        }

        // Disabling the selected tab stops it from being chosen again, which would slide its
        // panels another screen width.
        newSelectedButton.setTouchable(Touchable.disabled);
        newSelectedButton.setColor(Color.CYAN, Color.WHITE);

        unselectedButton1.setTouchable(Touchable.enabled);
        unselectedButton1.setColor(Color.DARK_GRAY, Color.CYAN);

        unselectedButton2.setTouchable(Touchable.enabled);
        unselectedButton2.setColor(Color.DARK_GRAY, Color.CYAN);

        for (int i = 0; i < newPanelGroups.size; i++) {
            PanelGroup panelGroup = newPanelGroups.get(i);
            panelGroup.addAction(Actions.moveBy(i % 2 == 0 ? SS.WIDTH : -SS.WIDTH, 0, ANIMATION_TIME, Interpolation.sine));
        }

        // selectedButton is null on the first call, so no branch runs and only the new panels
        // move.
        if (selectedButton == gearMenuButton) {
            for (int i = 0; i < gearPanelGroups.size; i++) {
                PanelGroup panelGroup = gearPanelGroups.get(i);
                panelGroup.addAction(Actions.moveBy(i % 2 == 0 ? -SS.WIDTH : SS.WIDTH, 0, ANIMATION_TIME, Interpolation.sine));
            }
        } else if (selectedButton == levelMenuButton) {
            for (int i = 0; i < levelBoosterPanelGroups.size; i++) {
                PanelGroup panelGroup = levelBoosterPanelGroups.get(i);
                panelGroup.addAction(Actions.moveBy(i % 2 == 0 ? -SS.WIDTH : SS.WIDTH, 0, ANIMATION_TIME, Interpolation.sine));
            }
        } else if (selectedButton == preLevelMenuButton) {
            for (int i = 0; i < preLevelBoosterPanelGroups.size; i++) {
                PanelGroup panelGroup = preLevelBoosterPanelGroups.get(i);
                panelGroup.addAction(Actions.moveBy(i % 2 == 0 ? -SS.WIDTH : SS.WIDTH, 0, ANIMATION_TIME, Interpolation.sine));
            }
        }

        // Recorded last, because the slide-out above must use the previous selection.
        selectedButton = newSelectedButton;
    }

    /**
     * Slides the HUD gear menu 140 px left and brings it in front of the shop; the flag makes
     * repeat calls do nothing, so the offset is never applied twice.
     */
    public static void animateOutGearMenu() {
        if (!GEAR_MENU_GROUP.isAnimatedOut) {
            GEAR_MENU_GROUP.isAnimatedOut = true;
            GEAR_MENU_GROUP.addAction(Actions.moveBy(-140, 0, 0.5f, Interpolation.sine));
            GEAR_MENU_GROUP.shopButton.setColor(Color.GREEN, Color.WHITE);
            GEAR_MENU_GROUP.toFront();
        }
    }

    /**
     * Reverse of animateOutGearMenu, run only while the menu is out, so the pair always returns it
     * to its resting position.
     */
    public static void animateInGearMenu() {
        if (GEAR_MENU_GROUP.isAnimatedOut) {
            GEAR_MENU_GROUP.isAnimatedOut = false;
            GEAR_MENU_GROUP.addAction(Actions.moveBy(140, 0, 0.5f, Interpolation.sine));
            GEAR_MENU_GROUP.shopButton.setColor(Color.GREEN, Color.YELLOW);
        }
    }

    public static void setShopButtonVisibility(boolean visible) {
        GEAR_MENU_GROUP.shopButton.setVisible(visible);
    }

    /**
     * HUD strip holding the shop button and the gear count; its constructor is private, so
     * GEAR_MENU_GROUP is the one instance.
     */
    public static class GearMenuGroup extends Group {
        private TextButton shopButton;
        private Label gearsLabel;
        private int gears;
        private boolean isAnimatedOut;

        private GearMenuGroup() {
            shopButton = new TextButton("Shop", Color.WHITE);
            shopButton.setScale(0.75f);
            shopButton.setPosition(8, SS.HEIGHT - 8 - shopButton.getHeight() * shopButton.getScaleY());
            shopButton.setColor(Color.GREEN, Color.YELLOW);
            shopButton.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // Opens the shop on the pre-level tab with no level to unpause, then moves the
                    // gear menu aside.
                    getStage().addActor(new PurchaseGroup(null, LoadInto.preLevel));
                    animateOutGearMenu();
                }
            });
            addActor(shopButton);

            Image gearImage = new Image(SS.ATLAS.findRegion("ui/gear"));
            gearImage.setPosition(150, SS.HEIGHT - 15 - gearImage.getHeight());
            addActor(gearImage);

            // Loaded from SaveManager once, when the class is initialised; after that, addGears
            // and purchases change it directly.
            gears = SaveManager.getGearsRemaining();

            gearsLabel = new Label("" + gears, SS.SKIN, "italic");
            gearsLabel.setFontScale(0.6f);
            gearsLabel.setPosition(gearImage.getX() + gearImage.getWidth() + 6, gearImage.getY() + 4);
            addActor(gearsLabel);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Rewritten every frame, so the gear-by-gear decrements of a purchase show as they
            // happen.
            gearsLabel.setText("" + gears);
        }
    }


    /**
     * Saves the new total before updating the in-memory count; a negative argument subtracts.
     */
    public static void addGears(final int gears) {
        SaveManager.setGearsRemaining(GEAR_MENU_GROUP.gears + gears);
        GEAR_MENU_GROUP.gears += gears;
    }

    /**
     * Grants 10 gears to match the + 10 label, records now as the last video time and swaps the
     * offer for the timer, which act then counts down from 30:00.
     */
    public void processVideoRewardAdGears() {
        addGears(10);
        SaveManager.setFreeGearsVideoTime(new Date().getTime());
        watchVideoForGearsLabel.setVisible(false);
        watchVideoForGearsButton.setVisible(false);
        timeLabel.setVisible(true);
    }

    /**
     * Milliseconds left in the cooldown, divided by 1000. Example: a video 10 minutes ago gives
     * (1,800,000 - 600,000) / 1000 = 1200 s; once the cooldown has passed, the result is negative.
     */
    public int getSecondsUntilNextFreeGearsVideo() {
        return (int) ((INTERVAL - (new Date().getTime() - SaveManager.getFreeGearsVideoTime())) / 1000);
    }
}
