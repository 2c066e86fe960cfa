/*
 * Builds the level-complete window. On construction it saves the level's progress and score and
 * finds which of the three star targets this score reached for the first time. It animates those
 * stars with a particle burst and shows one spinning gear per reward above a gear total. It also
 * grants the gears and a life, may pick a booster tutorial, and enables the next button only after
 * a timer. Star bursts sit in a pooled set: act updates and frees them, and draw renders them over
 * the window. touchUp hides everything and, for close or next, opens the map for the following
 * level after one second.
 */
package com.cyvitra.spacesaviour.ui.groups.window;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.managers.MusicManager;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.actors.Star;
import com.cyvitra.spacesaviour.ui.actors.WindowSubTitle;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.AbstractBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.BombBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.LineBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.MatchSpecialsBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.MissileBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.ShuffleBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.SpaceshipBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.StarBoosterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.booster.SwapBoosterTutorial;

public class LevelSuccessGroup extends WindowGroup {

    /**
     * Level being finished; it supplies the number, score, targets and color, and its number picks
     * the map screen opened in touchUp.
     */
    private LevelInterface levelInterface;

    /**
     * Star bursts currently playing; earnStar fills this set, act advances and empties it, and
     * draw renders it.
     */
    private ObjectSet<PooledEffect> pooledEffectsSet;
    /**
     * Pool of star burst effects; it keeps at most 3 freed effects for reuse, which does not limit
     * how many can play at once.
     */
    private ParticleEffectPool starGainedPool;

    /**
     * Laid out low on the left, high in the centre and medium on the right; kept as fields so the
     * earnStar runnables and touchUp can reach them.
     */
    private Image lowStar, mediumStar, highStar;
    private WindowSubTitle scoreSubTitle;
    private Label scoreLabel;

    private PanelGroup successPanelGroup;
    private TextButton nextButton;

    public LevelSuccessGroup(LevelInterface levelInterface) {
        super("Success");

        this.levelInterface = levelInterface;

        // Zero-based world index with 25 levels per world: level 25 gives 24 / 25 = 0, and level
        // 26 gives 25 / 25 = 1.
        int world = (levelInterface.getNumber() - 1) / 25;

        // Particles
        pooledEffectsSet = new ObjectSet<PooledEffect>();
        ParticleEffect particleEffect = SS.ASSET_MANAGER.get("particles/starGained.p", ParticleEffect.class);
        starGainedPool = new ParticleEffectPool(particleEffect, 0, 3);

        MusicManager.fadeInOut("music/levels/success.mp3", true, 2.0f);

        // WindowGroup's override also tints the side panel and the rocket particles with this
        // color.
        setColor(levelInterface.getColor());

        // Read before saveLevelScore below, so the target comparisons see the old best and not
        // this run's score.
        int previousHighscore = SaveManager.getLevelScore(levelInterface.getNumber());
        int score = levelInterface.getScore();

        // Unlocks the following level.
        SaveManager.saveLevelProgress(levelInterface.getNumber() + 1);
        SaveManager.saveLevelScore(levelInterface.getNumber(), score);

        // Indexes 0 to 2 are read as the low, medium and high star thresholds; a fourth entry
        // switches the subtitle to the highscore variant below.
        int[] targets = levelInterface.getTargets();

        // Stars
        AtlasRegion starRegion = SS.ATLAS.findRegion("ui/star");

        // The high star sits at the horizontal centre; the other two are placed relative to it.
        highStar = new Image(starRegion);
        highStar.setPosition(SS.WIDTH / 2 - highStar.getWidth() / 2, 680);
        highStar.setOrigin(Align.center);
        highStar.setScale(0.0f);
        highStar.setColor(Star.getColor(null));
        addActor(highStar);

        lowStar = new Image(starRegion);
        // Left star: its left edge is 90 units left of the high star's left edge, and it is tilted
        // -10 degrees.
        lowStar.setPosition(highStar.getX() - 90, highStar.getY());
        lowStar.setOrigin(Align.center);
        lowStar.rotateBy(-10);
        lowStar.setScale(0.0f);
        lowStar.setColor(Star.getColor(null));
        addActor(lowStar);

        mediumStar = new Image(starRegion);
        // Right star: its right edge lands 90 units past the high star's right edge, mirroring the
        // low star, and it is tilted +10 degrees.
        mediumStar.setPosition(highStar.getX() + highStar.getWidth() + 90 - mediumStar.getWidth(), highStar.getY());
        mediumStar.setOrigin(Align.center);
        mediumStar.rotateBy(10);
        mediumStar.setScale(0.0f);
        mediumStar.setColor(Star.getColor(null));
        addActor(mediumStar);

        // Gears
        Array<Color> gears = new Array<>(3);

        // Color of the latest reward. Later branches overwrite it, so high beats medium, medium
        // beats low and a highscore beats all; null leaves the subtitle white.
        Color scoreColor = null;

        // Low target newly reached
        if (previousHighscore < targets[0] && score >= targets[0]) {
            // A star adds to the world total only when the old best was under the threshold and
            // this score meets it, so replaying a level never counts the same star twice.
            SaveManager.increaseWorldStars(world);

            // Pops in, settles at 1.2, then in parallel fires the burst, swells by 0.4 and shifts
            // to the low color, then shrinks by 0.4 to end at 1.2.
            lowStar.addAction(sequence(
                    scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine),
                    scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine),
                    parallel(
                            // Play star effect
                            run(new Runnable() {
                                public void run() {
                                    earnStar(lowStar, Star.getColor(Star.Type.low));
                                }
                            }),
                            // Scale up
                            Actions.scaleBy(0.4f, 0.4f, 0.25f, Interpolation.sine),
                            color(Star.getColor(Star.Type.low), 0.25f,
                                    Interpolation.sine)
                    ),
                    // Scale down
                    Actions.scaleBy(-0.4f, -0.4f, 0.25f, Interpolation.sine)));

            // One gear color per newly earned star; the size of this list sets how many gears are
            // granted and how long later star animations wait.
            gears.add(Star.getColor(Star.Type.low));

            // Get score color
            scoreColor = Star.getColor(Star.Type.low);
        }
        // Low target reached before or not reached
        else {
            // Set color
            if (previousHighscore >= targets[0]) {
                // A star earned on an earlier run shows its color at once without a burst; an
                // unearned one keeps the neutral color.
                lowStar.setColor(Star.getColor(Star.Type.low));
            }
            else {
                lowStar.setColor(Star.getColor(null));
            }

            lowStar.addAction(sequence(
                    scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine),
                    scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine)
            ));
        }

        // Medium target newly reached
        if (previousHighscore < targets[1] && score >= targets[1]) {
            SaveManager.increaseWorldStars(world);

            // Same animation as the low star, but it waits 0.5 s per gear already earned so its
            // burst follows the low star's: with the low star just earned, the wait is 0.5 s.
            mediumStar.addAction(sequence(
                    scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine),
                    scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine),
                    delay(gears.size * 0.5f),
                    parallel(
                            // Play star effect
                            run(new Runnable() {
                                public void run() {
                                    earnStar(mediumStar, Star.getColor(Star.Type.medium));
                                }
                            }),
                            // Scale up
                            Actions.scaleBy(0.4f, 0.4f, 0.25f, Interpolation.sine),
                            color(Star.getColor(Star.Type.medium), 0.25f,
                                    Interpolation.sine)
                    ),
                    // Scale down
                    Actions.scaleBy(-0.4f, -0.4f, 0.25f, Interpolation.sine)));

            gears.add(Star.getColor(Star.Type.medium));

            // Get score color
            scoreColor = Star.getColor(Star.Type.medium);

        }
        // Medium target reached before or not reached
        else {
            // Set color
            if (previousHighscore >= targets[1]) {
                mediumStar.setColor(Star.getColor(Star.Type.medium));
            }
            else {
                mediumStar.setColor(Star.getColor(null));
            }

            mediumStar.addAction(sequence(
                    scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine),
                    scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine)
            ));
        }

        // High target newly reached
        if (previousHighscore < targets[2] && score >= targets[2]) {
            SaveManager.increaseWorldStars(world);

            // The centre star pops larger (1.9, then 1.5). Its wait uses gears.size before the
            // insert below, so with both side stars just earned it bursts 1.0 s after settling.
            highStar.addAction(sequence(
                    scaleTo(1.9f, 1.9f, 0.5f, Interpolation.sine),
                    scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine),
                    delay(gears.size * 0.5f),
                    parallel(
                            // Play star effect
                            run(new Runnable() {
                                public void run() {
                                    earnStar(highStar, Star.getColor(Star.Type.high));
                                }
                            }),
                            // Scale up
                            Actions.scaleBy(0.4f, 0.4f, 0.25f, Interpolation.sine),
                            color(Star.getColor(Star.Type.high), 0.25f,
                                    Interpolation.sine)
                    ),
                    // Scale down
                    Actions.scaleBy(-0.4f, -0.4f, 0.25f, Interpolation.sine)));

            // Insert to the correct position
            if (gears.size == 2) {
                // With low and medium both present, index 1 gives the gear row the same order as
                // the star row: low, high, medium. With one or none, high goes first.
                gears.insert(1, Star.getColor(Star.Type.high));
            }
            else {
                gears.insert(0, Star.getColor(Star.Type.high));
            }

            // Get score color
            scoreColor = Star.getColor(Star.Type.high);
        }
        // High target reached before or not reached
        else {
            // Set color
            if (previousHighscore >= targets[2]) {
                highStar.setColor(Star.getColor(Star.Type.high));
            }
            else {
                highStar.setColor(Star.getColor(null));
            }

            highStar.addAction(sequence(
                    scaleTo(1.9f, 1.9f, 0.5f, Interpolation.sine),
                    scaleTo(1.5f, 1.5f, 0.5f, Interpolation.sine)

            ));

        }

        // New highscore
        float titleDelay = 1.0f;
        // Only the length of the target list decides this; the score itself is not compared here.
        if (targets.length == 4) {
            gears.add(Star.getColor(Star.Type.highscore));

            scoreSubTitle = new WindowSubTitle("new highscore");

            // Get score color
            scoreColor = Star.getColor(Star.Type.highscore);
        }
        else {
            scoreSubTitle = new WindowSubTitle("score");
        }

        scoreSubTitle.setPosition(SS.WIDTH / 2 - scoreSubTitle.getWidth() / 2, 550);
        // A null color means no reward was added, so the subtitle stays white; alpha is zeroed
        // next so the subtitle can fade in.
        scoreSubTitle.setColor(scoreColor == null ? Color.WHITE : scoreColor);
        scoreSubTitle.getColor().a = 0.0f;
        scoreSubTitle.addAction(Actions.fadeIn(0.5f, Interpolation.sine));
        addActor(scoreSubTitle);

        // The score text sits 35 units below the subtitle and is centred by its preferred width.
        scoreLabel = new Label("" + score, SS.SKIN, "italic");
        scoreLabel.setFontScale(0.7f);
        scoreLabel.setPosition(SS.WIDTH / 2 - scoreLabel.getPrefWidth() / 2, scoreSubTitle.getY() - 35);
        addActor(scoreLabel);

        // Read before PurchaseGroup.addGears below, so the label shows the old total plus this
        // reward, e.g. 12 + 2.
        int gearsRemaining = SaveManager.getGearsRemaining();

        // Gear label
        Label gearLabel = new Label("gears earned", SS.SKIN);
        gearLabel.setFontScale(0.7f);

        // Success Panel
        successPanelGroup = new PanelGroup();
        // The panel is 70 units wider than the "gears earned" text and 90 units tall, and the text
        // is centred inside it.
        successPanelGroup.setSize(gearLabel.getPrefWidth() + 70.0f, 90.0f);
        successPanelGroup.setColor(Color.BLACK, levelInterface.getColor());
        gearLabel.setPosition(successPanelGroup.getWidth() / 2 - gearLabel.getPrefWidth() / 2, successPanelGroup.getHeight() / 2 - gearLabel.getHeight() / 2);
        successPanelGroup.addActor(gearLabel);

        // Calculate padding and offset
        int padding = 0, offset = 0;
        // Spreads the gears around the panel centre: three gears get offsets -50, 0 and 50, and
        // two get -25 and 25. Any other count keeps padding and offset at 0, so every gear sits at
        // the centre.
        if (gears.size == 3) {
            padding = 50;
            offset = -50;
        } else if (gears.size == 2) {
            padding = 50;
            offset = -25;
        }

        // Gears
        AtlasRegion region = SS.ATLAS.findRegion("ui/gear");
        for (int i = 0; i < gears.size; i++) {
            Image gear = new Image(region);
            gear.setColor(gears.get(i));
            gear.setOrigin(Align.center);
            // A negative y puts the gear row 75 units below the panel's bottom, in the panel's
            // local space.
            gear.setPosition(successPanelGroup.getWidth() / 2 - gear.getWidth() / 2 + offset, -75.0f);
            gear.addAction(forever(Actions.rotateBy(360.0f, 2.0f, Interpolation.sine)));
            successPanelGroup.addActor(gear);

            offset += padding;
        }

        // Enable color markup for the default font
        SS.SKIN.getFont("default").getData().markupEnabled = true;

        // Markup was switched on for the shared default font just above, so the plus sign renders
        // light gray; the setting stays on for every label that uses that font.
        Label remainingGearsLabel = new Label(gearsRemaining + " [LIGHT_GRAY]+[] " + gears.size,
                SS.SKIN);
        remainingGearsLabel.setFontScale(0.5f);
        // Centres the label using its preferred width times its 0.5 scale.
        remainingGearsLabel.setPosition(successPanelGroup.getWidth() / 2 -
                remainingGearsLabel.getPrefWidth() * remainingGearsLabel.getScaleX() / 2, -120.0f);
        successPanelGroup.addActor(remainingGearsLabel);

        successPanelGroup.setPosition(SS.WIDTH / 2, 450, Align.center);
        // Transform must be on for the group's scale to apply to its children, so the whole panel
        // can pop from 0 to 1.25 and back to 1.
        successPanelGroup.setTransform(true);
        successPanelGroup.setScale(0.0f);
        successPanelGroup.setOrigin(Align.center);
        successPanelGroup.addAction(sequence(
                scaleTo(1.25f, 1.25f, 0.25f, Interpolation.sine),
                scaleTo(1.0f, 1.0f, 0.25f, Interpolation.sine)
        ));
        addActor(successPanelGroup);

        // Next button
        nextButton = new TextButton("next", levelInterface.getColor());
        nextButton.setColor(Color.GREEN, Color.WHITE);
        nextButton.setPosition(SS.WIDTH / 2 - nextButton.getWidth() / 2, 180);
        nextButton.setOrigin(Align.center);
        nextButton.setScale(0.0f);
        nextButton.addAction(sequence(
                scaleTo(1.25f, 1.25f, 0.5f, Interpolation.sine),
                scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sine)
        ));
        nextButton.addListener(clickListener);
        // Stays untouchable until the timer below fires, so next cannot be pressed while the
        // animations run.
        nextButton.setTouchable(Touchable.disabled);
        addActor(nextButton);

        // Grants one gear for each gear shown.
        PurchaseGroup.addGears(gears.size);

        LivesManager.increaseLivesByOne();

        // Booster tutorial
        final AbstractBoosterTutorial boosterTutorial;
        // A tutorial appears only at levels 6, 10, 16, 22, 30, 36, 42 and 48, and only while
        // SaveManager reports that level's booster as locked; otherwise it is null.
        if (levelInterface.getNumber() == 6 && SaveManager.boosterLocked(BoosterButton.Type.missile))
            boosterTutorial = new MissileBoosterTutorial();
        else if (levelInterface.getNumber() == 10 && SaveManager.boosterLocked(BoosterButton.Type.line))
            boosterTutorial = new LineBoosterTutorial();
        else if (levelInterface.getNumber() == 16 && SaveManager.boosterLocked(BoosterButton.Type.bomb))
            boosterTutorial = new BombBoosterTutorial();
        else if (levelInterface.getNumber() == 22 && SaveManager.boosterLocked(BoosterButton.Type.swap))
            boosterTutorial = new SwapBoosterTutorial();
        else if (levelInterface.getNumber() == 30 && SaveManager.boosterLocked(BoosterButton.Type.star))
            boosterTutorial = new StarBoosterTutorial();
        else if (levelInterface.getNumber() == 36 && SaveManager.boosterLocked(BoosterButton.Type.spaceship))
            boosterTutorial = new SpaceshipBoosterTutorial();
        else if (levelInterface.getNumber() == 42 && SaveManager.boosterLocked(BoosterButton.Type.shuffle))
            boosterTutorial = new ShuffleBoosterTutorial();
        else if (levelInterface.getNumber() == 48 && SaveManager.boosterLocked(BoosterButton.Type.matchSpecials))
            boosterTutorial = new MatchSpecialsBoosterTutorial();
        else
            boosterTutorial = null;

        // Shows the tutorial, if any, and enables next after max(0.5, 0.5 × gears) s, plus 0.5 s
        // without a tutorial or titleDelay (1.0 s) with one. Three gears and no tutorial give 1.5
        // + 0.5 = 2.0 s; no gears with a tutorial give 0.5 + 1.0 = 1.5 s.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (boosterTutorial != null)
                    addActor(boosterTutorial);

                nextButton.setTouchable(Touchable.enabled);
            }
        }, Math.max(0.5f, 0.5f * gears.size) + (boosterTutorial == null ? 0.5f : titleDelay));
    }

    /**
     * Called from the star animations' run actions. It plays the sound, takes an effect from the
     * pool and tints every emitter to the star's color. It then centres the effect on the star 25
     * units low, restarts it and registers it so that act and draw handle it until it completes.
     */
    private void earnStar(Image star, Color color) {
        SoundManager.play("sounds/ui/starGained.mp3");

        // Particle effects
        PooledEffect effect = starGainedPool.obtain();
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for (int j = 0; j < emitters.size; j++) {
            // The first three tint entries are the red, green and blue of the first tint point.
            float[] tintColors = effect.getEmitters().get(j).getTint().getColors();
            tintColors[0] = color.r;
            tintColors[1] = color.g;
            tintColors[2] = color.b;
        }

        effect.setPosition(star.getX() + star.getWidth() / 2,
                star.getY() + star.getHeight() / 2 - 25);
        // Restarts a possibly reused effect from its beginning.
        effect.reset();
        pooledEffectsSet.add(effect);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Drawn after the children, so bursts appear on top of the stars and the panel.
        super.draw(batch, parentAlpha);

        // Draw pooled effects
        ObjectSet.ObjectSetIterator<PooledEffect> it = pooledEffectsSet.iterator();
        while (it.hasNext)
            it.next().draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Update pooled effects
        ObjectSet.ObjectSetIterator<PooledEffect> it = pooledEffectsSet.iterator();
        while (it.hasNext) {
            PooledEffect effect = it.next();
            // Ends this frame's update pass at a null entry.
            if (effect == null)
                break;

            effect.update(delta);

            // Finished bursts leave the set through the iterator and return to the pool for the
            // next earnStar.
            if (effect.isComplete()) {
                it.remove();
                effect.free();
            }
        }
    }

    @Override
    protected void touchUp(Actor actor) {
        // The parent slides the window out and removes this group after its one-second delay; the
        // shrinks and fades below take 0.5 s, so they finish first.
        super.touchUp(actor);
        lowStar.addAction(scaleTo(0.0f, 0.0f, 0.5f, Interpolation.sine));
        highStar.addAction(scaleTo(0.0f, 0.0f, 0.5f, Interpolation.sine));
        mediumStar.addAction(scaleTo(0.0f, 0.0f, 0.5f, Interpolation.sine));

        scoreLabel.addAction(fadeOut(0.5f, Interpolation.sine));
        scoreSubTitle.addAction(fadeOut(0.5f, Interpolation.sine));

        successPanelGroup.addAction(scaleTo(0.0f, 0.0f, 0.5f, Interpolation.sine));
        nextButton.addAction(scaleTo(0.0f, 0.0f, 0.5f, Interpolation.sine));

        // Only the close and next buttons lead on: both open the map for the following level after
        // 1.0 s, the same delay as the parent's removal.
        if (actor.equals(closeButton) || actor.equals(nextButton)) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    SS.switchScreen(new MapScreen(levelInterface.getNumber() + 1, true));
                }
            }, 1.0f);
        }
    }
}
