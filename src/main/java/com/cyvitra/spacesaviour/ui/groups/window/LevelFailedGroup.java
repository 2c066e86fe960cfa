/*
 * Shows the window a player sees after failing a level, and routes its buttons. The constructor
 * switches to the failure music, then builds three stars colored by the stored highscore, the
 * current score, the level's failed-target group, and a retry button. A continue-by-video button
 * is added only when this level screen has not yet used a continue and has not entered completed
 * mode. touchUp either hands the video button to VideoRewardManager or hides the window and
 * returns to the map. processContinueLevelVideoReward sets the static once-per-attempt flag and
 * resumes the level.
 */
package com.cyvitra.spacesaviour.ui.groups.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.managers.MusicManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.managers.VideoRewardManager;
import com.cyvitra.spacesaviour.screens.LevelScreen;
import com.cyvitra.spacesaviour.screens.MapScreen;
import com.cyvitra.spacesaviour.ui.actors.Star;
import com.cyvitra.spacesaviour.ui.actors.WindowSubTitle;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.groups.LevelOverlayGroup;

public class LevelFailedGroup extends WindowGroup {

    /**
     * Static, so it outlives this window. It holds the level screen of the attempt in which a video
     * continue was granted and is cleared when the player leaves through close or retry. A level
     * can therefore be continued by video at most once per attempt.
     */
    private static LevelScreen LEVEL_CONTINUE_USED_IN = null;

    /**
     * Source of the level's color, targets, scores, prebuilt groups and resume hooks. It is kept
     * for touchUp and processContinueLevelVideoReward.
     */
    private LevelInterface levelInterface;

    private Image highStar, lowStar, mediumStar;

    private WindowSubTitle scoreSubTitle;
    private Label scoreLabel;
    private Group failedTargetGroup;

    private TextButton retryButton;
    private Group extraButton;

    private LevelScreen levelScreen;

    public LevelFailedGroup(LevelInterface levelInterface, LevelScreen levelScreen) {
        super("Failed");
        this.levelInterface = levelInterface;
        this.levelScreen = levelScreen;
        MusicManager.fadeInOut("music/levels/failed.mp3", true, 2f);

        setColor(levelInterface.getColor());

        // Targets are read as low, medium and high thresholds at indices 0, 1 and 2. Stars compare
        // the stored highscore, not this run's score. With targets {100, 200, 300} and highscore
        // 250, the low and medium stars take their colors and the high star gets
        // Star.getColor(null).
        int[] targets = this.levelInterface.getTargets();
        int highscore = this.levelInterface.getHighscore();

        TextureAtlas.AtlasRegion starRegion = SS.ATLAS.findRegion("ui/star");

        highStar = new Image(starRegion);
        // Centered at y 680. The star grows from zero to 1.9, then settles at 1.5 over one second
        // in total.
        highStar.setPosition(SS.WIDTH / 2 - highStar.getWidth() / 2, 680);
        highStar.setOrigin(Align.center);
        highStar.setScale(0);
        highStar.addAction(Actions.sequence(
                Actions.scaleTo(1.9f, 1.9f, .5f, Interpolation.sine),
                Actions.scaleTo(1.5f, 1.5f, .5f, Interpolation.sine)
        ));
        if (highscore >= targets[2])
            highStar.setColor(Star.getColor(Star.Type.high));
        else
            highStar.setColor(Star.getColor(null));
        addActor(highStar);

        lowStar = new Image(starRegion);
        // Sits 90 px left of the high star, tilted -10 degrees, and ends at the smaller 1.2 scale.
        lowStar.setPosition(highStar.getX() - 90, highStar.getY());
        lowStar.setOrigin(Align.center);
        lowStar.rotateBy(-10);
        lowStar.setScale(0);
        lowStar.addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, .5f, Interpolation.sine),
                Actions.scaleTo(1.2f, 1.2f, .5f, Interpolation.sine)
        ));
        if (highscore >= targets[0])
            lowStar.setColor(Star.getColor(Star.Type.low));
        else
            lowStar.setColor(Star.getColor(null));
        addActor(lowStar);

        mediumStar = new Image(starRegion);
        // Mirrors the low star. Its right edge lands 90 px past the high star's right edge,
        // whatever the two widths are.
        mediumStar.setPosition(highStar.getX() + highStar.getWidth() + 90 - mediumStar.getWidth(), highStar.getY());
        mediumStar.setOrigin(Align.center);
        mediumStar.rotateBy(10);
        mediumStar.setScale(0f);
        mediumStar.addAction(Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, .5f, Interpolation.sine),
                Actions.scaleTo(1.2f, 1.2f, .5f, Interpolation.sine)
        ));
        if (highscore >= targets[1])
            mediumStar.setColor(Star.getColor(Star.Type.medium));
        else
            mediumStar.setColor(Star.getColor(null));
        addActor(mediumStar);

        scoreSubTitle = new WindowSubTitle("score");
        scoreSubTitle.setPosition(SS.WIDTH / 2 - scoreSubTitle.getWidth() / 2, 550);
        scoreSubTitle.setColor(this.levelInterface.getColor());
        // Alpha is zeroed after setColor so that fadeIn starts from invisible rather than from the
        // level color's alpha.
        scoreSubTitle.getColor().a = 0;
        scoreSubTitle.addAction(Actions.fadeIn(.5f, Interpolation.sine));
        addActor(scoreSubTitle);

        scoreLabel = new Label(this.levelInterface.getScore() + "", SS.SKIN, "italic");
        scoreLabel.setFontScale(.7f);
        // The font scale is set first so getPrefWidth centers the scaled text. The label goes 35
        // px below the subtitle.
        scoreLabel.setPosition(SS.WIDTH / 2 - scoreLabel.getPrefWidth() / 2, scoreSubTitle.getY() - 35);
        addActor(scoreLabel);

        failedTargetGroup = this.levelInterface.getFailedTargetGroup();
        failedTargetGroup.setPosition(SS.WIDTH / 2, 450, Align.center);
        // A Group ignores scale when drawing unless transform is on, so the pop animation below
        // needs this.
        failedTargetGroup.setTransform(true);
        failedTargetGroup.setScale(0);
        failedTargetGroup.setOrigin(Align.center);
        failedTargetGroup.addAction(Actions.sequence(
                Actions.scaleTo(1.25f, 1.25f, .25f, Interpolation.sine),
                Actions.scaleTo(1, 1, .25f, Interpolation.sine))
        );
        addActor(failedTargetGroup);

        // Holds the retry and extra buttons side by side so the pair can be centered as one unit.
        Group group = new Group();

        // empty placeholder unless the continue-by-video option is still available
        extraButton = new Group();
        // Offered only when no continue was granted for this same LevelScreen and the screen has
        // not entered completed mode. Otherwise extraButton stays an empty zero-width Group.
        if (LEVEL_CONTINUE_USED_IN != levelScreen && !levelScreen.didEnterCompletedMode()) {
            extraButton = this.levelInterface.getContinueVideoRewardButton();
            extraButton.addListener(clickListener);
            extraButton.setTouchable(Touchable.disabled);
            extraButton.setOrigin(Align.center);
            extraButton.setScale(0);
            extraButton.addAction(Actions.sequence(
                    Actions.scaleTo(1.25f, 1.25f, .5f, Interpolation.sine),
                    Actions.scaleTo(1, 1, .5f, Interpolation.sine))
            );
        }

        retryButton = new TextButton("retry", this.levelInterface.getColor());
        retryButton.setColor(Color.LIGHT_GRAY, Color.WHITE);
        retryButton.addListener(clickListener);
        retryButton.setTouchable(Touchable.disabled);
        retryButton.setOrigin(Align.center);
        retryButton.setScale(0);
        // Retry sits right of the extra button and overlaps it by 15 px. With an extra button 200
        // wide and retry 180 wide, retry goes to x 185 and the group is 365 wide. With the empty
        // placeholder, retry goes to x -15.
        retryButton.setX(extraButton.getWidth() - 15);
        retryButton.addAction(Actions.sequence(
                Actions.scaleTo(1.25f, 1.25f, .5f, Interpolation.sine),
                Actions.scaleTo(1, 1, .5f, Interpolation.sine)));
        group.addActor(retryButton);
        group.addActor(extraButton);
        group.setWidth(retryButton.getWidth() + extraButton.getWidth() - 15);
        group.setX(SS.WIDTH / 2 - group.getWidth() / 2);
        group.setY(180);
        addActor(group);

        // Both buttons stay untouchable until the one-second entrance animations finish, so early
        // taps are ignored.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                retryButton.setTouchable(Touchable.enabled);
                extraButton.setTouchable(Touchable.enabled);
            }
        }, 1f);
    }

    @Override
    protected void touchUp(Actor actor) {
        // The video button leaves the window open and hands it to VideoRewardManager. The null
        // check matters because processContinueLevelVideoReward calls this method with null.
        if (actor != null && actor.equals(extraButton)) {
            VideoRewardManager.continueLevelVideoReward(this, getStage());
            return;
        }
        super.touchUp(actor);
        // Each element shrinks or fades over 0.5 s. The 1 s delays below let these finish before
        // the screen changes.
        lowStar.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
        highStar.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
        mediumStar.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
        scoreLabel.addAction(Actions.fadeOut(.5f, Interpolation.sine));
        scoreSubTitle.addAction(Actions.fadeOut(.5f, Interpolation.sine));
        retryButton.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
        extraButton.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));
        failedTargetGroup.addAction(Actions.scaleTo(0, 0, .5f, Interpolation.sine));

        // A null actor comes from processContinueLevelVideoReward. It plays the hide animations
        // only, with no navigation, and leaves the continue flag set.
        if (actor == null)
            return;

        // Leaving through close or retry clears the flag, so the next attempt can be continued by
        // video again.
        LEVEL_CONTINUE_USED_IN = null;

        // Close and retry both show an interstitial, then open the map at this level's number.
        // They differ only in the boolean passed to MapScreen.
        if (actor.equals(closeButton)) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    SS.ADMOB_RESOLVER.showInterstitial();
                    SS.switchScreen(new MapScreen(levelInterface.getNumber(), false));
                }
            }, 1f);
        } else if (actor.equals(retryButton)) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    SS.ADMOB_RESOLVER.showInterstitial();
                    SS.switchScreen(new MapScreen(levelInterface.getNumber(), true));
                }
            }, 1f);
        }
    }

    /**
     * Order matters here. The flag is set first, and touchUp(null) then plays the hide animations
     * without clearing it or navigating.
     */
    public void processContinueLevelVideoReward() {
        LEVEL_CONTINUE_USED_IN = levelScreen;
        MusicManager.fadeInOut("music/levels/" + levelInterface.getType() + ".mp3", true, 2f);
        // The level is paused before its continue state is processed. It stays paused while the
        // start overlay plays.
        levelInterface.setPaused(true);
        levelInterface.processContinueLevelVideoReward();
        touchUp(null);
        getStage().addActor(new LevelOverlayGroup(levelInterface.getLevelStartGroup(), levelInterface.getColor()));
        // Play resumes only after the overlay's animation time plus half a second, so the player
        // sees the overlay before the level continues.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                levelScreen.continueLevelFromVideoReward();
            }
        }, LevelOverlayGroup.ANIMATION_TIME + 0.5f);
    }
}
