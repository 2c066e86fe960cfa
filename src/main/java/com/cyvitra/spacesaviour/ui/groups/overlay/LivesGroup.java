/*
 * Full-screen panel shown when no lives remain. It holds a red notice, one grey heart per possible
 * life, a live countdown to the next life and a button that requests a rewarded video. act
 * rewrites the countdown every frame from LivesManager. touchUp closes the panel on any click that
 * reaches it, and first asks VideoRewardManager for a free life when the video button was the
 * target.
 */
package com.cyvitra.spacesaviour.ui.groups.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.VideoRewardManager;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;

public class LivesGroup extends BottomOverlay {

    private Label timeLabel;
    private Image watchVideoForLifeButton;

    public LivesGroup() {
        super(SS.WIDTH, SS.HEIGHT);

        // overlay
        Image overlay = new Image(SS.ATLAS.findRegion("ui/overlay"));
        overlay.setSize(SS.WIDTH, SS.HEIGHT);
        // Added at index 0, this image sits behind the one BottomOverlay already placed, so two
        // full-screen overlay layers stack.
        addActorAt(0, overlay);

        // info label
        PanelGroup panelGroup = new PanelGroup();
        panelGroup.setColor(Color.RED);
        Label infoLabel = new Label("no lives remaining", SS.SKIN);
        // Panel width follows the text: the label's preferred width plus 35 on each side, and the
        // label is then centred inside it.
        panelGroup.setSize(infoLabel.getPrefWidth() + 70, 90);
        panelGroup.setPosition(SS.WIDTH / 2 - panelGroup.getWidth() / 2, 700);
        infoLabel.setPosition(panelGroup.getWidth() / 2 - infoLabel.getPrefWidth() / 2, panelGroup.getHeight() / 2 - infoLabel.getHeight() / 2);

        panelGroup.addActor(infoLabel);
        addActor(panelGroup);

        // set inActive lives
        Group livesGroup = new Group();
        for (int i = 0; i < LivesManager.MAX_LIVES; i++) {
            // heart
            Image heart = new Image(SS.ATLAS.findRegion("ui/heart"));
            heart.setSize(50, 50);
            // Hearts sit edge to edge, 50 apart, so the group's width is MAX_LIVES × 50; if that
            // were 5 lives, the width would be 250, centred by the lines below.
            heart.setPosition(heart.getWidth() * i, 0);
            heart.setColor(Color.LIGHT_GRAY);
            livesGroup.addActor(heart);
        }
        livesGroup.setWidth(LivesManager.MAX_LIVES * 50);
        livesGroup.setPosition(SS.WIDTH / 2 - livesGroup.getWidth() / 2, 610);
        addActor(livesGroup);

        // life timer caption
        Label lifeTimerLabel = new Label("time until next life", SS.SKIN);
        lifeTimerLabel.setFontScale(0.6f);
        lifeTimerLabel.setPosition(SS.WIDTH / 2 - lifeTimerLabel.getPrefWidth() / 2, 535);
        addActor(lifeTimerLabel);

        // left timer
        timeLabel = new Label("", SS.SKIN);
        timeLabel.setColor(Color.PINK);
        timeLabel.setFontScale(1.25f);
        // Only y is fixed here; x is recomputed in act because the text width changes as the time
        // ticks.
        timeLabel.setY(470);
        addActor(timeLabel);

        // watch video and get a life message
        Label watchVideoLabel = new Label("watch a video ad and get a free life as a reward", SS.SKIN, "italic");
        watchVideoLabel.setFontScale(0.6f);
        watchVideoLabel.setWrap(true);
        watchVideoLabel.setAlignment(Align.center);
        watchVideoLabel.setWidth(SS.WIDTH / 2);
        watchVideoLabel.setColor(Color.LIGHT_GRAY);
        watchVideoLabel.setPosition(SS.WIDTH / 2 - watchVideoLabel.getWidth() / 2, 350);
        addActor(watchVideoLabel);

        // watch video button
        watchVideoForLifeButton = new Image(SS.ATLAS.findRegion("buttons/menu/icons/play"));
        watchVideoForLifeButton.setPosition(SS.WIDTH / 2 - watchVideoForLifeButton.getWidth() / 2, 180);
        watchVideoForLifeButton.setOrigin(Align.center);
        // The origin is set to the centre first, so the 1.5 scale grows evenly around the position
        // computed from the unscaled width.
        watchVideoForLifeButton.setScale(1.5f);
        watchVideoForLifeButton.setColor(Color.LIME);
        watchVideoForLifeButton.addListener(clickListener);
        addActor(watchVideoForLifeButton);
    }

    @Override
    protected void touchUp(Actor clickedButton) {
        if (clickedButton.equals(watchVideoForLifeButton)) {
            VideoRewardManager.freeLifeVideoReward(getStage());
        }

        // Runs for every click, so the panel slides out whether or not a video was requested.
        super.touchUp(closeButton);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // update seconds to next life
        int seconds = LivesManager.getSecondsUntilNextLife();
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        // Each part is padded to two digits: 605 seconds gives 10 minutes and 5 seconds, shown as
        // 10:05, and 65 seconds gives 01:05.
        timeLabel.setText((minutes >= 10 ? minutes : "0" + minutes) + ":" + (remainingSeconds >= 10 ? remainingSeconds : "0" + remainingSeconds));
        timeLabel.setX(SS.WIDTH / 2 - timeLabel.getPrefWidth() / 2);
    }
}
