/*
 * Shows a world picker window in which the player steps through the worlds read from
 * worlds/worlds.json with two arrow images and then travels to the chosen one. Each time the
 * selection changes, setWorldGroup is called; it rebuilds the inner worldGroup with that world's
 * picture, name, star icons, star count and, for a locked world, a lock. It also sets whether the
 * travel button and the arrows can be used. Passing unlock opens the window on the next world and
 * plays a delayed animation that removes its lock and records it as unlocked through SaveManager.
 */
package com.cyvitra.spacesaviour.ui.groups.window;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.WorldDef;
import com.cyvitra.spacesaviour.ui.actors.Star;
import com.cyvitra.spacesaviour.ui.actors.WindowSubTitle;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.switches.MusicSwitch;
import com.cyvitra.spacesaviour.ui.switches.SoundSwitch;

public class WorldGroup extends WindowGroup {

    /**
     * currentWorld is the world the window was opened from and never changes; selectedWorld is the
     * world being shown and moves with the arrows.
     */
    private int currentWorld, selectedWorld;
    private Array<WorldDef> worldDefs;
    private Group worldGroup;
    private TextButton travelButton;
    private Image leftArrow, rightArrow, mainImage;
    private WindowSubTitle windowSubTitle;
    private Image lowStar, highStar, mediumStar, locked;
    private Label starsLabel;
    private MusicSwitch musicSwitch;
    private SoundSwitch soundSwitch;
    /**
     * One-shot flag: when set, the first locked world that is shown plays its unlock animation,
     * and the flag is then cleared.
     */
    private boolean unlockWorld;
    private int worldUnlocked;
    /**
     * The most recently scheduled unlock animation; setWorldGroup resets it so that an older task
     * can tell it has been superseded.
     */
    private Timer.Task reveal;


    /**
     * The arrows start 500 px off each side and the travel button 600 px below, and each slides
     * into place over half a second. The close branch of touchUp reverses these offsets.
     */
    public WorldGroup (int world, boolean unlock) {
        super("Worlds");

        leftArrow = new Image(SS.ATLAS.findRegion("buttons/menu/icons/play"));
            leftArrow.addListener(clickListener);
            leftArrow.setOrigin(Align.center);
            leftArrow.rotateBy(180);
            leftArrow.setPosition(100, SS.HEIGHT / 2 + 100, Align.center);
            leftArrow.moveBy(-500, 0);
            leftArrow.addAction(Actions.moveBy(500, 0, .5f, Interpolation.sine));
        addActor(leftArrow);
        rightArrow = new Image(SS.ATLAS.findRegion("buttons/menu/icons/play"));
            rightArrow.addListener(clickListener);
            rightArrow.setOrigin(Align.center);
            rightArrow.setPosition(SS.WIDTH - 100, SS.HEIGHT / 2 + 100, Align.center);
            rightArrow.moveBy(500, 0);
            rightArrow.addAction(Actions.moveBy(-500, 0, .5f, Interpolation.sine));
        addActor(rightArrow);

        currentWorld = world;
        selectedWorld = world;
        unlockWorld = unlock;

        // The JSON holds the world definitions in order, so a world's number is its index in this
        // array and worldDefs.size is the number of worlds.
        worldDefs = SS.JSON.fromJson(Array.class, Gdx.files.internal("worlds/worlds.json"));

        worldGroup = new Group();
        addActor(worldGroup);

        travelButton = new TextButton("travel", Color.WHITE);
        travelButton.addListener(clickListener);
        travelButton.setColor(Color.WHITE, Color.RED);
        travelButton.setPosition(SS.WIDTH / 2, 360, Align.center);
        travelButton.setOrigin(Align.center);
        travelButton.moveBy(0, -600);
        travelButton.addAction(Actions.moveBy(0, 600, .5f, Interpolation.sine));
        addActor(travelButton);

        // With unlock, the next world is shown when one exists. For example, with 3 worlds and
        // world 2, unlockedWorld is 3, which is not below 3, so world 2 is shown and selectedWorld
        // stays 2.
        if (unlock) {
            int unlockedWorld = world + 1;
            if (unlockedWorld < worldDefs.size) selectedWorld += 1;
            setWorldGroup(unlockedWorld < worldDefs.size ? unlockedWorld : world, false);
        } else {
            setWorldGroup(world, false);
        }

        musicSwitch = new MusicSwitch("Music");
        musicSwitch.setPosition(SS.WIDTH / 2 - musicSwitch.getWidth() / 2, 240);
        addActor(musicSwitch);

        soundSwitch = new SoundSwitch("Sound");
        soundSwitch.setPosition(musicSwitch.getX() - (soundSwitch.getWidth() - musicSwitch.getWidth()), 190);
        addActor(soundSwitch);

        setColor(Color.SLATE);
    }

    @Override
    protected void touchUp(Actor actor) {
        if (actor.equals(travelButton)) {
            // Open the map at the first level of the selected world
            SS.switchScreen(new MapScreen(selectedWorld * 25 + 1, false));
        } else if (actor.equals(leftArrow)) {
            // No bounds check is made here because setWorldGroup disables the left arrow at world
            // 0 and the right arrow at the last world.
            selectedWorld--;
            setWorldGroup(selectedWorld, true);
            SoundManager.play("sounds/ui/buttonClick.mp3");

        } else if (actor.equals(rightArrow)) {
            selectedWorld++;
            setWorldGroup(selectedWorld, true);
            SoundManager.play("sounds/ui/buttonClick.mp3");
        } else if (actor.equals(closeButton)) {
            // locked is null whenever the shown world is unlocked, so it needs a guard, while
            // every other actor always exists after the constructor.
            if (locked != null) locked.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
            mainImage.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
            leftArrow.addAction(Actions.moveBy(-500, 0, .5f, Interpolation.sine));
            rightArrow.addAction(Actions.moveBy(500, 0, .5f, Interpolation.sine));
            travelButton.addAction(Actions.moveBy(0, -600, .5f, Interpolation.sine));
            musicSwitch.addAction(Actions.fadeOut(.5f, Interpolation.sine));
            soundSwitch.addAction(Actions.fadeOut(.5f, Interpolation.sine));
            windowSubTitle.addAction(Actions.moveBy(0, 600, .5f, Interpolation.sine));
            lowStar.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
            highStar.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
            mediumStar.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
            starsLabel.addAction(Actions.moveBy(0, -1000, .5f, Interpolation.sine));
            // super.touchUp is called after the exit animations have been queued on every actor.
            super.touchUp(actor);
        }
    }

    private void setWorldGroup(int world, boolean fade) {
        // The unlocked count is read again from the save on each call because an earlier unlock
        // may have written a new value.
        worldUnlocked = SaveManager.getWorldUnlocked();
        // A reveal still pending belongs to the actors replaced below, so it is dropped.
        reveal = null;
        // The travel button is shown only for a world other than the current one that the save has
        // unlocked. With fade false (the constructor's call), it is hidden at once with a
        // zero-length action.
        if (world != currentWorld && worldUnlocked >= world) {
            travelButton.addAction(Actions.scaleTo(1, 1, .5f, Interpolation.sine));
        } else {
            travelButton.addAction(Actions.scaleTo(0, 0, fade ? .5f : 0, Interpolation.sine));
        }

        if (world + 1 >= worldDefs.size) {
            rightArrow.setTouchable(Touchable.disabled);
            rightArrow.setColor(Color.GRAY);
        } else {
            rightArrow.setTouchable(Touchable.enabled);
            rightArrow.setColor(Color.WHITE);
        }

        if (world == 0) {
            leftArrow.setTouchable(Touchable.disabled);
            leftArrow.setColor(Color.GRAY);
        } else {
            leftArrow.setTouchable(Touchable.enabled);
            leftArrow.setColor(Color.WHITE);
        }

        // Removes the previous world's actors, including any lock still falling from an earlier
        // unlock, before new ones are built.
        worldGroup.clear();

        // The world's images are looked up by index under worlds/<world>/actor, and worldDef.main
        // chooses which of them is the main picture.
        Array<TextureAtlas.AtlasRegion> images = SS.ATLAS.findRegions("worlds/" + world + "/actor");
        WorldDef worldDef = worldDefs.get(world);

        mainImage = new Image(images.get(worldDef.main));
        {
            mainImage.setOrigin(Align.center);
            mainImage.setPosition(SS.WIDTH / 2, 580, Align.center);
            mainImage.setScale(0);
            mainImage.addAction(Actions.scaleTo(1, 1, .5f, Interpolation.sine));
        }

        windowSubTitle = new WindowSubTitle(worldDef.name);
            windowSubTitle.setPosition(SS.WIDTH / 2, 670, Align.center);
            windowSubTitle.setOrigin(Align.center);
            windowSubTitle.setScale(0);
            windowSubTitle.addAction(Actions.scaleTo(1, 1, .5f, Interpolation.sine));
        worldGroup.addActor(mainImage);
        worldGroup.addActor(windowSubTitle);

        // All three stars start at scale 0 and the label starts 1000 px below its place. They stay
        // hidden for a locked world until its unlock animation runs.
        mediumStar = new Image(SS.ATLAS.findRegion("ui/star"));
            mediumStar.setOrigin(Align.center);
            mediumStar.setScale(0);
            mediumStar.setColor(Star.getColor(Star.Type.medium));
            mediumStar.setPosition(SS.WIDTH / 2, SS.HEIGHT / 2 + 100, Align.center);
        worldGroup.addActor(mediumStar);

        lowStar = new Image(SS.ATLAS.findRegion("ui/star"));
            lowStar.setOrigin(Align.center);
            lowStar.setScale(0);
            lowStar.setColor(Star.getColor(Star.Type.low));
            lowStar.setPosition(SS.WIDTH / 2 - 60, SS.HEIGHT / 2 + 100, Align.center);
        worldGroup.addActor(lowStar);

        highStar = new Image(SS.ATLAS.findRegion("ui/star"));
            highStar.setOrigin(Align.center);
            highStar.setScale(0);
            highStar.setColor(Star.getColor(Star.Type.high));
            highStar.setPosition(SS.WIDTH / 2 + 60, SS.HEIGHT / 2 + 100, Align.center);
        worldGroup.addActor(highStar);

        starsLabel = new Label(SaveManager.getWorldStars(world) + " / 75", SS.SKIN);
            starsLabel.setAlignment(Align.center);
            starsLabel.setFontScale(0.6f);
            starsLabel.setPosition(SS.WIDTH / 2, SS.HEIGHT / 2 + 20, Align.center);
            starsLabel.moveBy(0, -1000);
        worldGroup.addActor(starsLabel);

        // A world is locked when its index is higher than the unlocked count from the save.
        if (worldUnlocked < world) {
            locked = new Image(SS.ATLAS.findRegion("ui/locked"));
                locked.setOrigin(Align.center);
                locked.setPosition(SS.WIDTH / 2, 580, Align.center);
                locked.setScale(0);
                // The lock grows to twice its size over the same spot as the main image and covers
                // it.
                locked.addAction(Actions.scaleTo(2, 2, .5f, Interpolation.sine));
            worldGroup.addActor(locked);

            if (unlockWorld) {
                // Drop the lock and reveal the world after a short delay
                reveal = Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // If the player has changed worlds before the task fires, setWorldGroup
                        // has reset reveal, so this stale task does nothing and cannot animate
                        // actors that belong to another world.
                        if (reveal != this) return;
                        SoundManager.play("sounds/grid/matchWire.mp3");

                        // The lock spins forever with a random direction and period while it drops
                        // 1000 px. removeActor then takes it off, which also ends the endless
                        // rotation.
                        locked.addAction(Actions.sequence(
                                Actions.parallel(
                                        Actions.forever(Actions.rotateBy(360 * MathUtils.randomSign(), MathUtils.random(0.25f, 1.25f), Interpolation.sine)),
                                        Actions.moveBy(0, -1000, MathUtils.random(1.25f, 2.25f), Interpolation.sine)
                                ),
                                Actions.removeActor()
                        ));

                        // The travel button is shown here, after the lock falls, because the
                        // earlier check hid it while the world still counted as locked.
                        travelButton.addAction(Actions.scaleTo(1, 1, .5f, Interpolation.sine));
                        mediumStar.addAction(Actions.scaleTo(0.7f, 0.7f, .5f, Interpolation.sine));
                        lowStar.addAction(Actions.scaleTo(0.7f, 0.7f, .5f, Interpolation.sine));
                        highStar.addAction(Actions.scaleTo(0.7f, 0.7f, .5f, Interpolation.sine));
                        starsLabel.addAction(Actions.moveBy(0, 1000, .5f, Interpolation.sine));
                    }
                }, 0.5f);

                unlockWorld = false;

                // The unlock is saved at once rather than when the animation plays, so it is kept
                // even if the task is superseded.
                SaveManager.setWorldUnlocked(world);
            }
        } else {
            // locked is cleared so that the close branch of touchUp does not animate a lock that
            // has already been removed with the previous group.
            locked = null;
            mediumStar.addAction(Actions.scaleTo(0.7f, 0.7f, .5f, Interpolation.sine));
            lowStar.addAction(Actions.scaleTo(0.7f, 0.7f, .5f, Interpolation.sine));
            highStar.addAction(Actions.scaleTo(0.7f, 0.7f, .5f, Interpolation.sine));
            starsLabel.addAction(Actions.moveBy(0, 1000, .5f, Interpolation.sine));
        }
    }
}
