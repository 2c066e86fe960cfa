/*
 * Base for score-target levels: it loads a level's grid, builds the score heads-up display, and
 * tracks score against three star thresholds. init must run first: it needs targets already set,
 * reads the saved high score, and picks the current target and its colour. initGrid then loads the
 * grid and builds the panels and progress bar, which getLevelGroup hands out and which update and
 * addScore change later. addScore adds a star each time the running score crosses a threshold, and
 * update redraws the score label and bar width. Subclasses supply targets, getColor, getType and
 * the start text.
 */
package com.cyvitra.spacesaviour.levels;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.cyvitra.lib.managers.SoundManager;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.engine.Cell;
import com.cyvitra.spacesaviour.engine.Generator;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.engine.Matchable;
import com.cyvitra.spacesaviour.engine.actors.Portal;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.ui.actors.Star;
import com.cyvitra.spacesaviour.ui.buttons.BoosterButton;
import com.cyvitra.spacesaviour.ui.buttons.TextButton;
import com.cyvitra.spacesaviour.ui.groups.MapGroup;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.BlockerTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.BombTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.ComboTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.LineTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.MatchingTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.MatterTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.MetalTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.StarTutorial;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.TutorialInterface;
import com.cyvitra.spacesaviour.ui.groups.tutorial.matching.WireTutorial;
import com.cyvitra.spacesaviour.ui.groups.window.LevelPreviewGroup;

abstract public class ScoreLevel implements LevelInterface {
    
    /**
     * Stays null unless initGrid picks a feature tutorial for this level number.
     */
    private TutorialInterface tutorial;
    private Array<BoosterButton.Type> boosters;
    
    /** Populated when the JSON in the level files are loaded into a grid. */
    protected Grid grid;
    private int number;
    /**
     * Ascending thresholds for low, medium and high stars; init appends the saved high score as a
     * fourth entry once all three are beaten.
     */
    protected int[] targets;
    protected int score;
    
    /**
     * One divider image per target, in the same index order as targets, so addScore can find the
     * divider for threshold i with divides.get(i).
     */
    private Array<Image> divides;
    private float minWidth;
    private float maxWidth;
    /**
     * Pixels per score point, derived from maxWidth and the last target in initGrid.
     */
    private float scoreWidth;
    private Image progressBar;
    private int x;
    private int y;
    private float scrollPaneContainerHeight;
    /**
     * Score needed for this play: the first threshold above the saved high score, or the high
     * score itself once all stars are held.
     */
    protected int currentTargetScore;
    protected int highscore;
    protected Label levelEndLabel;
    private Label scoreLabel;
    protected PanelGroup levelEndPanel;
    private PanelGroup progressPanel;
    private PanelGroup scorePanel;
    protected PanelGroup targetPanel;
    private Label levelTargetLabel;
    protected PanelGroup previewTargetPanel = new PanelGroup();
    protected PanelGroup failedTargetPanel = new PanelGroup();
    protected Color targetColor;
    protected Array<Generator> generators;
    private Array<Portal> portals;
    protected boolean paused;
    
    @Override
    public void initGrid() {
        // Resets the score so a replay starts from zero before any panel is rebuilt.
        score = 0;
        // The grid file is chosen by level number, so level 7 reads grids/7.json; portals are only
        // bound after grid.init has run on the loaded grid.
        grid = SS.JSON.fromJson(Grid.class, Gdx.files.internal("grids/" + number + ".json"));
        grid.init(this);
        if(portals != null) {
            for(Portal portal : portals) {
                portal.init(grid);
            }
        }
        levelEndPanel = new PanelGroup(130, 100);
        levelEndPanel.setY(SS.HEIGHT - levelEndPanel.getHeight());
        levelEndPanel.setColor(Color.LIME);
        levelEndLabel = new Label(" ", SS.SKIN, "italic");
        levelEndLabel.setFontScale(0.65f);
        levelEndLabel.setPosition(levelEndPanel.getWidth() / 2 - levelEndLabel.getPrefWidth() / 2, 15);
        levelEndPanel.addActor(levelEndLabel);
        
        scorePanel = new PanelGroup(180, 100);
        scorePanel.setPosition(110, SS.HEIGHT - scorePanel.getHeight());
        scorePanel.setColor(Color.LIGHT_GRAY);
        Label scoreTitleLabel = new Label("score", SS.SKIN);
        scoreTitleLabel.setColor(Color.LIGHT_GRAY);
        scoreTitleLabel.setFontScale(0.5f);
        scoreTitleLabel.setPosition(scorePanel.getWidth() / 2 - scoreTitleLabel.getPrefWidth() / 2, scorePanel.getHeight() - scoreTitleLabel.getHeight() - 15);
        scorePanel.addActor(scoreTitleLabel);
        scoreLabel = new Label("0", SS.SKIN, "italic");
        scoreLabel.setFontScale(0.6f);
        scoreLabel.setPosition(scorePanel.getWidth() / 2 - scoreLabel.getPrefWidth() / 2, 15);
        scorePanel.addActor(scoreLabel);
        
        targetPanel = new PanelGroup(370, 100);
        // targetPanel must exist before getLevelTargetGroup runs, because setLevelTargetLabelText
        // centres the label using this panel's size.
        targetPanel.setColor(getCurrentTargetColor());
        targetPanel.setPosition(SS.WIDTH - targetPanel.getWidth(), SS.HEIGHT - targetPanel.getHeight());
        targetPanel.addActor(getLevelTargetGroup());
        
        progressPanel = new PanelGroup(SS.WIDTH, 52);
        progressPanel.setColor(Color.LIGHT_GRAY);
        progressPanel.setPosition(SS.WIDTH / 2 - progressPanel.getWidth() / 2, SS.HEIGHT - progressPanel.getHeight() - 80);
        minWidth = 8;
        // The bar spans the panel minus 21 px of inset on each side, matching the bar's position
        // at x 21.
        maxWidth = progressPanel.getWidth() - 42;
        // Worked example: with maxWidth 600 and a last target of 3000, each point is 0.2 px, so a
        // score of 1500 fills 300 px. When init has appended the high score, the last target is
        // that high score instead.
        scoreWidth = maxWidth / targets[targets.length - 1]; // Px per score point.
        progressBar = new Image(SS.ATLAS.createPatch("ui/progressBar"));
        progressBar.setColor(Color.LIGHT_GRAY);
        progressBar.getColor().a = 0.5f;
        progressBar.setWidth(0);
        progressBar.setPosition(21, 21);
        
        divides = new Array<Image>();
        Star.Type[] types = Star.Type.values();
        // Same scale as scoreWidth, so each divider sits where the bar ends at that target: for
        // the example above, a 1000 target lands at x 200.
        float multi = maxWidth / targets[targets.length - 1]; // Width multiplier.
        for(int i = 0; i < targets.length; ++i) {
            Image divide = new Image(SS.ATLAS.findRegion("ui/progressDivide"));
            divide.setPosition(targets[i] * multi, -4);
            divide.setColor(Star.getColor(types[i]));
            divide.addAction(forever(sequence(alpha(0.5f, 1.5f), alpha(1, 1.5f))));
            progressPanel.addActor(divide);
            divides.add(divide);
            // Stars already earned in earlier plays are drawn at once. With targets 1000, 2000 and
            // 3000 and a current target of 3000, stars appear at 1000 and 2000. In the four-target
            // case the high-score entry equals the current target, so it gets no star.
            if(targets[i] < currentTargetScore) {
                Image star = new Image(SS.ATLAS.findRegion("ui/star"));
                star.setColor(Star.getColor(types[i]));
                star.setOrigin(Align.center);
                star.setPosition(divide.getX(Align.center), divide.getY(Align.center), Align.center);
                star.setScale(0);
                star.addAction(sequence(scaleTo(0.6f, 0.6f, 0.5f, Interpolation.sine), scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));
                progressPanel.addActorBefore(divide, star);
            }
        }
        
        // Add the tutorial for levels that introduce a feature, if it should be shown.
        if(getNumber() == 1 && SaveManager.showMatchingTutorial(1)) {
            tutorial = new MatchingTutorial(this);
        } else if(getNumber() == 2 && SaveManager.showMatchingTutorial(2)) {
            tutorial = new BombTutorial(this);
        } else if(getNumber() == 3 && SaveManager.showMatchingTutorial(3)) {
            tutorial = new LineTutorial(this);
        } else if(getNumber() == 4 && SaveManager.showMatchingTutorial(4)) {
            tutorial = new StarTutorial(this);
        } else if(getNumber() == 5 && SaveManager.showMatchingTutorial(5)) {
            tutorial = new ComboTutorial(this);
        } else if(getNumber() == 13 && SaveManager.showMatchingTutorial(13)) {
            tutorial = new MetalTutorial(this);
        } else if(getNumber() == 17 && SaveManager.showMatchingTutorial(17)) {
            tutorial = new WireTutorial(this);
        } else if(getNumber() == 26 && SaveManager.showMatchingTutorial(26)) {
            tutorial = new MatterTutorial(this);
        } else if(getNumber() == 33 && SaveManager.showMatchingTutorial(33)) {
            tutorial = new BlockerTutorial(this);
        }
    }
    
    @Override
    public void init(int number, float scrollPaneContainerHeight) {
        // Stored first because initGrid later uses number to pick the grid file and the tutorial.
        this.number = number;
        this.scrollPaneContainerHeight = scrollPaneContainerHeight;
        // In test mode the saved score is wiped, so the level always starts with no stars.
        if(SS.TEST_MODE) {
        	SaveManager.removeLevelScore(number);
        }
        highscore = SaveManager.getLevelScore(number);
        // Picks the first threshold not yet reached. Example: targets 1000, 2000, 3000 with a
        // saved 2500 gives a target of 3000 in the high colour. A saved 3500 adds 3500 as a fourth
        // target and makes it the target to beat.
        if(highscore < targets[0]) {
            currentTargetScore = targets[0];
            targetColor = Star.getColor(Star.Type.low);
        } else if(highscore < targets[1]) {
            currentTargetScore = targets[1];
            targetColor = Star.getColor(Star.Type.medium);
        } else if(highscore < targets[2]) {
            currentTargetScore = targets[2];
            targetColor = Star.getColor(Star.Type.high);
        } else {
            targets = new int[] {targets[0], targets[1], targets[2], highscore};
            currentTargetScore = highscore;
            targetColor = Star.getColor(Star.Type.highscore);
        }
    }
    
    @Override
    public void processMatchableAsMatched(Matchable matchable) {
        // The matched piece shrinks to half size, then to nothing; each step takes half of
        // MATCH_ANIMATION_TIME.
        matchable.addAction(sequence(scaleTo(0.5f, 0.5f, Matchable.MATCH_ANIMATION_TIME / 2),
                scaleTo(0f, 0f, Matchable.MATCH_ANIMATION_TIME / 2)));
    }
    
    @Override
    public void processObstacleAsMatched(Actor obstacle) {
        // Spins forever in a random direction, one turn every 0.25 to 1.25 s, while falling 1000
        // px over 1.25 to 2.25 s. removeActor then detaches it, which ends the endless rotation
        // with it.
        obstacle.addAction(parallel(forever(rotateBy(360 * MathUtils.randomSign(), MathUtils.random(0.25f, 1.25f), Interpolation.sine)),
                sequence(moveBy(0, -1000, MathUtils.random(1.25f, 2.25f), Interpolation.sine), removeActor())
        ));
    }
    
    @Override
    public Group getLevelStartGroup() {
        Group group = new Group();
        // The target number is wrapped in a colour tag built from getColor(). Markup is switched
        // on in the shared font data of the skin font, so it applies to every label using that
        // font.
        Label text = new Label("score [#" + getColor().toString() + "]" + currentTargetScore + "[] points in " + getLevelStartGroupText(), SS.SKIN);
        text.getStyle().font.getData().markupEnabled = true;
        text.setFontScale(0.6f);
        text.setX(SS.WIDTH / 2 - text.getPrefWidth() / 2);
        group.addActor(text);
        group.setHeight(text.getHeight());
        return group;
    }
    
    @Override
    public Group getLevelCompleteGroup() {
        Group group = new Group();
        Label text = new Label("target score reached", SS.SKIN);
        text.setFontScale(0.6f);
        text.setX(SS.WIDTH / 2 - text.getPrefWidth() / 2);
        group.addActor(text);
        group.setHeight(text.getHeight());
        return group;
    }
    
    @Override
    public Group getLevelTargetGroup() {
        levelTargetLabel = new Label("", SS.SKIN, "italic");
        Group group = new Group();
        // The label must be created before setLevelTargetLabelText, which sets its text and
        // position.
        setLevelTargetLabelText(currentTargetScore);
        group.addActor(levelTargetLabel);
        return group;
    }
    
    private void setLevelTargetLabelText(int score) {
        levelTargetLabel.setText("[LIGHT_GRAY]target:[] " + score);
        levelTargetLabel.getStyle().font.getData().markupEnabled = true;
        levelTargetLabel.setFontScale(0.6f);
        // Centres the label in targetPanel, so it must be called again after every text change to
        // keep it centred.
        levelTargetLabel.setPosition(targetPanel.getWidth() / 2 - levelTargetLabel.getPrefWidth() / 2, targetPanel.getHeight() / 2 - levelTargetLabel.getHeight() / 2);
    }
    
    @Override
    public MapGroup getMapGroup(boolean showStars, boolean showAnimation) {
        MapGroup mapGroup = new MapGroup(this, showStars, showAnimation);
        // y is treated as a distance from the top of the scroll container and flipped into
        // bottom-up stage coordinates.
        mapGroup.setPosition(x, scrollPaneContainerHeight - y - mapGroup.getHeight());
        return mapGroup;
    }
    
    @Override
    public LevelPreviewGroup getLevelPreviewGroup() {
        LevelPreviewGroup panel = new LevelPreviewGroup(this);
        panel.setColor(getColor());
        return panel;
    }
    
    @Override
    public Group getPreviewTargetGroup() {
        Label targetLabel = new Label("obtain the score", SS.SKIN);
        targetLabel.setFontScale(0.7f);
        // The panel is sized to the label plus 70 px of width, at a fixed height of 90. The same
        // panel object is reused on each call.
        previewTargetPanel.setSize(targetLabel.getPrefWidth() + 70, 90);
        previewTargetPanel.setColor(Color.BLACK, getColor());
        targetLabel.setPosition(previewTargetPanel.getWidth() / 2 - targetLabel.getPrefWidth() / 2, previewTargetPanel.getHeight() / 2 - targetLabel.getHeight() / 2);
        previewTargetPanel.addActor(targetLabel);
        
        Actor star;
        // Three targets means the high star is still open, so a plain star in the target colour is
        // shown. Four targets means the goal is the saved high score, so the special high-score
        // star is used.
        if(targets.length == 3) {
            star = new Image(SS.ATLAS.findRegion("ui/star"));
            star.setColor(getCurrentTargetColor());
        } else {
            star = Star.getHighscoreStar();
        }
        star.setPosition(0, previewTargetPanel.getHeight() / 2, Align.center);
        star.setOrigin(Align.center);
        // Shrinks the star by 0.2 from its current scale, around its centre.
        star.scaleBy(-0.2f);
        previewTargetPanel.addActor(star);
        return previewTargetPanel;
    }
    
    @Override
    public Group getFailedTargetGroup() {
        // Unlike the preview panel, a new panel is built on each call.
        failedTargetPanel = new PanelGroup();
        Label targetLabel = new Label("score not reached", SS.SKIN);
        targetLabel.setFontScale(0.7f);
        failedTargetPanel.setSize(targetLabel.getPrefWidth() + 70, 90);
        failedTargetPanel.setColor(Color.BLACK, getColor());
        targetLabel.setPosition(failedTargetPanel.getWidth() / 2 - targetLabel.getPrefWidth() / 2, failedTargetPanel.getHeight() / 2 - targetLabel.getHeight() / 2);
        failedTargetPanel.addActor(targetLabel);
        
        Actor star;
        if(targets.length == 3) {
            star = new Image(SS.ATLAS.findRegion("ui/star"));
            star.setColor(getCurrentTargetColor());
        } else {
            star = Star.getHighscoreStar();
        }
        star.setPosition(failedTargetPanel.getWidth() / 2 - star.getWidth() / 2, -75);
        star.setOrigin(Align.center);
        star.setScale(0.9f);
        failedTargetPanel.addActor(star);
        
        // Enables markup on the default font so the LIGHT_GRAY tag around the slash is rendered
        // rather than printed.
        SS.SKIN.getFont("default").getData().markupEnabled = true;
        Label scoreLabel = new Label(getScore() + " [LIGHT_GRAY]/[] " + getCurrentTargetScore(), SS.SKIN);
        scoreLabel.setFontScale(0.5f);
        // Centred under the star, 45 px below it, and shows the reached score against the current
        // target.
        scoreLabel.setPosition(failedTargetPanel.getWidth() / 2 - scoreLabel.getPrefWidth() * scoreLabel.getScaleX() / 2, star.getY() - 45);
        failedTargetPanel.addActor(scoreLabel);
        return failedTargetPanel;
    }
    
    @Override
    public Group getLevelGroup() {
        Group group = new Group();
        group.addActor(scorePanel);
        group.addActor(levelEndPanel);
        group.addActor(targetPanel);
        group.addActor(progressPanel);
        return group;
    }
    
    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    @Override
    public boolean isPaused() {
        return paused;
    }
    
    @Override
    public void update(Grid g) {
        scoreLabel.setText("" + score);
        scoreLabel.setX(scorePanel.getWidth() / 2 - scoreLabel.getPrefWidth() / 2);
        // The bar is only attached once there is a positive score, inserted at child index 1 so it
        // draws before the children after it. On the call that attaches it, its width is not yet
        // changed, so it grows from the next update.
        if(!progressBar.hasParent() && score > 0) {
            progressPanel.addActorAt(1, progressBar);
        } else {
            // Clamped between 8 px and the full width. With 0.2 px per point, a score of 10 gives
            // 2 px but shows 8, and any score past the last target shows the full bar.
            float newWidth = Math.min(maxWidth, Math.max(minWidth, score * scoreWidth));
            progressBar.setWidth(newWidth);
        }
    }
    
    @Override
    public void addScore(int gainedScore) {
        // Each threshold is checked against the old and new score, so a star appears only on the
        // gain that crosses it. One large gain can cross several thresholds: going from 900 to
        // 2100 adds the low and medium stars.
        int oldScore = this.score;
        this.score += gainedScore;
        // Ends up holding the colour of the highest threshold crossed in this call, or null if
        // none was crossed.
        Color newGainedStarColor = null;
        if(oldScore < targets[0] && this.score >= targets[0]) {
            newGainedStarColor = Star.getColor(Star.Type.low);
            // Star for achieving low target.
            final Image divide = divides.get(0);
            Image star = new Image(SS.ATLAS.findRegion("ui/star"));
            star.setColor(newGainedStarColor);
            star.setOrigin(Align.center);
            star.setPosition(divide.getX(Align.center), divide.getY(Align.center), Align.center);
            star.setScale(0);
            star.addAction(sequence(scaleTo(0.6f, 0.6f, 0.5f, Interpolation.sine), scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));
            progressPanel.addActorBefore(divide, star);
            
            if(score >= targets[0]) {
                // The target panel only moves to the next colour once the current target is
                // reached. The label text changes only when the runtime class is exactly
                // TurnsLevel or TimedLevel; subclasses of those do not match getClass equality.
                if(currentTargetScore <= score) {
                    targetPanel.setColor(Star.getColor(Star.Type.medium));
                    if(this.getClass().equals(TurnsLevel.class) || this.getClass().equals(TimedLevel.class)) {
                        setLevelTargetLabelText(targets[1]);
                    }
                }
            }
        }
        if(oldScore < targets[1] && this.score >= targets[1]) {
            newGainedStarColor = Star.getColor(Star.Type.medium);
            // Star for achieving medium target.
            final Image divide = divides.get(1);
            Image star = new Image(SS.ATLAS.findRegion("ui/star"));
            star.setColor(newGainedStarColor);
            star.setOrigin(Align.center);
            star.setPosition(divide.getX(Align.center), divide.getY(Align.center), Align.center);
            star.setScale(0);
            star.addAction(sequence(scaleTo(0.6f, 0.6f, 0.5f, Interpolation.sine), scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));
            progressPanel.addActorBefore(divide, star);
            
            if(score >= targets[1]) {
                if(currentTargetScore <= score) {
                    targetPanel.setColor(Star.getColor(Star.Type.high));
                    if(this.getClass().equals(TurnsLevel.class) || this.getClass().equals(TimedLevel.class)) {
                        setLevelTargetLabelText(targets[2]);
                    }
                }
            }
        }
        if(oldScore < targets[2] && this.score >= targets[2]) {
            newGainedStarColor = Star.getColor(Star.Type.high);
            // Star for achieving high target.
            final Image divide = divides.get(2);
            Image star = new Image(SS.ATLAS.findRegion("ui/star"));
            star.setColor(newGainedStarColor);
            star.setOrigin(Align.center);
            star.setPosition(divide.getX(Align.center), divide.getY(Align.center), Align.center);
            star.setScale(0);
            star.addAction(sequence(scaleTo(0.6f, 0.6f, 0.5f, Interpolation.sine), scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));
            progressPanel.addActorBefore(divide, star);
            
            if(score >= targets[2]) {
                if(currentTargetScore <= score) {
                    // Reaching the high threshold adds a completion tick instead of a new target
                    // text, because there is no further fixed threshold.
                    if(this.getClass().equals(TurnsLevel.class) || this.getClass().equals(TimedLevel.class)) {
                        addCompletedTick(targetPanel, targetPanel.getWidth() / 2, targetPanel.getHeight() / 2, Align.center);
                    }
                }
            }
        }
        // A fourth threshold exists only when init appended the high score. Its divider exists
        // because initGrid made one divider per target.
        if(targets.length == 4 && oldScore < targets[3] && this.score >= targets[3]) {
            newGainedStarColor = Star.getColor(Star.Type.highscore);
            // Star for achieving highest target.
            final Image divide = divides.get(3);
            Image star = new Image(SS.ATLAS.findRegion("ui/star"));
            star.setColor(newGainedStarColor);
            star.setOrigin(Align.center);
            star.setPosition(divide.getX(Align.center), divide.getY(Align.center), Align.center);
            star.setScale(0);
            star.addAction(sequence(scaleTo(0.6f, 0.6f, 0.5f, Interpolation.sine), scaleTo(0.3f, 0.3f, 0.5f, Interpolation.sine)));
            progressPanel.addActorBefore(divide, star);
            
            if(score >= targets[3]) {
                if(currentTargetScore <= score) {
                    if(this.getClass().equals(TurnsLevel.class) || this.getClass().equals(TimedLevel.class)) {
                        addCompletedTick(targetPanel, targetPanel.getWidth() / 2, targetPanel.getHeight() / 2, Align.center);
                    }
                }
            }
        }
        
        // Score panel and bar take the newest star colour, and the bar's alpha is reset to 0.5
        // because setColor replaces it.
        if(newGainedStarColor != null) {
            scorePanel.setColor(newGainedStarColor);
            progressBar.setColor(newGainedStarColor);
            progressBar.getColor().a = 0.5f;
            // The chime is delayed 0.3 s to sit inside the star's scale-up animation, and plays
            // once per call however many stars were gained.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    SoundManager.play("sounds/ui/starGained.mp3", 0.1f);
                }
            }, 0.3f);
        }
    }
    
    @Override
    public int getScore() {
        return score;
    }
    
    @Override
    public boolean isComplete() {
        // Depends on saved progress: a player who already holds the low star must reach the medium
        // threshold to complete the level again.
        return score >= currentTargetScore;
    }
    
    @Override
    public Grid getGrid() {
        return grid;
    }
    
    @Override
    public int getNumber() {
        return number;
    }
    
    @Override
    public int[] getTargets() {
        return targets;
    }
    
    @Override
    public int getHighscore() {
        return highscore;
    }
    
    @Override
    public int getCurrentTargetScore() {
        return currentTargetScore;
    }
    
    @Override
    public Color getCurrentTargetColor() {
        return targetColor;
    }
    
    @Override
    public Array<BoosterButton.Type> getBoosters() {
        return boosters;
    }
    
    @Override
    public void setBoosters(Array<BoosterButton.Type> boosterTypes) {
        boosters = boosterTypes;
    }
    
    @Override
    public void addCompletedTick(Group panelGroup, float x, float y, int align) {
        Image tick = new Image(SS.ATLAS.findRegion("ui/tick"));
        tick.setPosition(x, y, align);
        panelGroup.addActor(tick);
        SoundManager.play("sounds/ui/tickComplete.mp3");
    }
    
    @Override
    public TutorialInterface getTutorial() {
        // Null for levels without a selected tutorial. The cast in getTutorialGroup passes that
        // null through.
        return tutorial;
    }
    
    @Override
    public Group getTutorialGroup() {
        return (Group) tutorial;
    }
    
    @Override
    public void processMatchedForLevelGenerators(Array<Cell> matchedCells) {
        // Levels without generators skip the whole pass.
        if(generators == null) {
            return;
        }
        for(Cell cell : matchedCells) {
            for(Generator generator : generators) {
                // The do-while redraws random types until it gets a non-null one; it is only
                // entered after this check on the generator returns true.
                if(generator.containsTypesWhichAreNotNull()) {
                    Matchable.Type type;
                    do {
                        type = generator.getMatchableTypes().random();
                    } while(type == null);
                    // Each generator may retype a matched cell, so with several generators the
                    // last one that generates for a cell decides its type.
                    if(generator.doesGenerate(cell, type)) {
                        cell.getMatchable().setType(type, true);
                    }
                }
            }
        }
    }
    
    @Override
    public void processMatchedForLevelMatchables(ObjectSet<Cell> matchedCells) {
    }
    
    @Override
    public Group getContinueVideoRewardButton() {
        TextButton button = new TextButton("+" + this.getVideoRewardContinueAmount() + "   ", this.getColor());
        button.setColor(this.getColor(), Color.WHITE);
        // The play icon's x offset depends on the level type: 65 for timed levels, 58 for others.
        // It is placed over the button, after the text that ends in spaces.
        int xPos;
        if(this.getType().equals(LevelInterface.Type.timed)) {
            xPos = 65;
        } else {
            xPos = 58;
        }
        Image videoIcon = new Image(SS.ATLAS.findRegion("buttons/menu/icons/play"));
        videoIcon.setScale(0.7f);
        videoIcon.setOrigin(Align.center);
        videoIcon.setPosition(xPos, -7);
        button.addActor(videoIcon);
        return button;
    }
    
}
