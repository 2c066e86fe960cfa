/*
 * Boots the Android activity under Robolectric and checks several things in one pass. It lays out
 * the game surface beside a hidden banner. It shows the banner on request. It stands as Gdx.app,
 * so a video reward gives back a spent life. It logs once when an interstitial is asked for. Each
 * ad call is followed by idling the main looper, which runs the work those calls queued there, so
 * the checks after it see the result.
 */
package com.cyvitra.spacesaviour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.cyvitra.spacesaviour.managers.LivesManager;
import com.cyvitra.spacesaviour.managers.SaveManager;
import com.cyvitra.spacesaviour.managers.VideoRewardManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void launcherHostsGameAndAds() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        ViewGroup layout = (ViewGroup) launcher.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) layout.getChildAt(0);
        // The content root must hold exactly two children: the GL surface first and the banner
        // second. The casts below rely on that order.
        assertEquals(2, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof GLSurfaceView);
        AdView banner = (AdView) root.getChildAt(1);
        assertEquals(View.GONE, banner.getVisibility());

        launcher.showBannerAd();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A rewarded video brings back the life a level start took, through the activity's Gdx.app.
        assertEquals(Gdx.app, launcher);
        LivesManager.decreaseLivesByOne();
        assertEquals(LivesManager.MAX_LIVES - 1, SaveManager.getLivesRemaining());
        VideoRewardManager.freeLifeVideoReward(null);
        ShadowLooper.idleMainLooper();
        assertEquals(LivesManager.MAX_LIVES, SaveManager.getLivesRemaining());

        launcher.showInterstitial();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
