/*
 * Sends rewarded-video ad requests through SS.ADMOB_RESOLVER and routes the reward to the right
 * place. Each request method checks that an ad is loaded. If none is, it starts a load and briefly
 * shows an "ad not ready" notice instead. Otherwise it records the reward type, plus the group to
 * call back where one is needed, in static fields and shows the ad. processVideoRewardAd then acts
 * on whatever was recorded last.
 */
package com.cyvitra.spacesaviour.managers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.cyvitra.spacesaviour.SS;
import com.cyvitra.spacesaviour.ui.groups.PanelGroup;
import com.cyvitra.spacesaviour.ui.groups.overlay.PurchaseGroup;
import com.cyvitra.spacesaviour.ui.groups.window.LevelFailedGroup;

public abstract class VideoRewardManager {

    private static LevelFailedGroup levelFailedGroup;
    private static PurchaseGroup purchaseGroup;

    private enum REWARD_TYPE {
        FREE_GEARS, FREE_LIFE, CONTINUE_LEVEL,
    }

    /**
     * Set by the most recent successful request; a later request overwrites it.
     */
    private static REWARD_TYPE TYPE;

    public static void continueLevelVideoReward(LevelFailedGroup levelFailedGroup, Stage stage) {
        if (!SS.ADMOB_RESOLVER.videoRewardAdLoaded()) {
            loadVideoRewardAd(stage);

            return;
        }

        VideoRewardManager.levelFailedGroup = levelFailedGroup;

        TYPE = REWARD_TYPE.CONTINUE_LEVEL;

        SS.ADMOB_RESOLVER.showVideoRewardAd();
    }

    public static void freeGearsVideoReward(PurchaseGroup purchaseGroup, Stage stage) {
        if (!SS.ADMOB_RESOLVER.videoRewardAdLoaded()) {
            loadVideoRewardAd(stage);

            return;
        }

        VideoRewardManager.purchaseGroup = purchaseGroup;

        TYPE = REWARD_TYPE.FREE_GEARS;

        SS.ADMOB_RESOLVER.showVideoRewardAd();
    }

    public static void freeLifeVideoReward(Stage stage) {
        if (!SS.ADMOB_RESOLVER.videoRewardAdLoaded()) {
            loadVideoRewardAd(stage);

            return;
        }

        TYPE = REWARD_TYPE.FREE_LIFE;

        SS.ADMOB_RESOLVER.showVideoRewardAd();
    }

    /**
     * Needs TYPE to have been set by an earlier request method. FREE_LIFE needs no stored group,
     * unlike the other two types.
     */
    public static void processVideoRewardAd() {

        if (TYPE.equals(REWARD_TYPE.FREE_GEARS)) {
            purchaseGroup.processVideoRewardAdGears();
        } else if (TYPE.equals(REWARD_TYPE.FREE_LIFE)) {
            LivesManager.increaseLivesByOne();
        } else if (TYPE.equals(REWARD_TYPE.CONTINUE_LEVEL)) {
            levelFailedGroup.processContinueLevelVideoReward();
        }
    }

    private static void loadVideoRewardAd(Stage stage) {
        SS.ADMOB_RESOLVER.loadRewardedVideoAd();

        final Group group = new Group();

        Image overlay = new Image(SS.ATLAS.findRegion("ui/overlay"));

        PanelGroup panelGroup = new PanelGroup(SS.WIDTH - 60, 100);
        panelGroup.setPosition(SS.WIDTH / 2, SS.HEIGHT / 2, Align.center);
        panelGroup.setColor(Color.LIGHT_GRAY);
        panelGroup.getColor().a = 0; // start transparent so it can be flashed in
        // Two cycles of fading in for 0.5 s, holding for 0.25 s and fading out for 0.5 s, 2.5 s in
        // all. Then the whole group, overlay included, is removed from the stage.
        panelGroup.addAction(Actions.sequence(Actions.repeat(2, Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(0.25f), Actions.fadeOut(0.5f))), Actions.run(new Runnable() {
            @Override
            public void run() {
                group.remove();
            }
        })));

        Label text = new Label("ad not ready", SS.SKIN);
        text.setPosition(panelGroup.getWidth() / 2, panelGroup.getHeight() / 2, Align.center);
        panelGroup.addActor(text);

        group.addActor(overlay);
        group.addActor(panelGroup);

        stage.addActor(group);
    }
}
