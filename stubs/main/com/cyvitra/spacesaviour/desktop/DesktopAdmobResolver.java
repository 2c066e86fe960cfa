// Stand-in ad network for the desktop start: banner and interstitial calls only log, and a
// rewarded video loads when asked and, when shown, counts as watched to the end.
package com.cyvitra.spacesaviour.desktop;

import com.badlogic.gdx.Gdx;
import com.cyvitra.lib.AdmobResolver;
import com.cyvitra.spacesaviour.managers.VideoRewardManager;

public class DesktopAdmobResolver implements AdmobResolver {

    private static final String TAG = "ads";

    private boolean videoRewardAdLoaded;

    @Override
    public void showInterstitial() {
        Gdx.app.log(TAG, "interstitial shown");
    }

    @Override
    public boolean interstitialLoaded() {
        Gdx.app.log(TAG, "interstitial loaded");
        return true;
    }

    @Override
    public void showBannerAd() {
        Gdx.app.log(TAG, "banner shown");
    }

    @Override
    public void hideBannerAd() {
        Gdx.app.log(TAG, "banner hidden");
    }

    @Override
    public void showVideoRewardAd() {
        Gdx.app.log(TAG, "rewarded video watched");
        // Granted on the game thread, as AndroidLauncher does when its video closes.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                VideoRewardManager.processVideoRewardAd();
            }
        });
    }

    @Override
    public void loadRewardedVideoAd() {
        videoRewardAdLoaded = true;
    }

    @Override
    public boolean videoRewardAdLoaded() {
        return videoRewardAdLoaded;
    }
}
