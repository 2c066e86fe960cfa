/*
 * Hosts the game on Android and carries out its ad requests through the AdmobResolver interface.
 * onCreate builds a layout holding the game view and a hidden banner at the bottom, then sets up
 * an interstitial and a rewarded video ad and starts loading both. The game asks whether an ad is
 * ready and asks for it to be shown. The ad listeners keep the loaded flags current and request a
 * fresh ad after each one closes. Show and banner calls are posted to the UI thread, and the
 * activity's resume, pause and destroy calls are passed on to the rewarded video ad.
 */
package com.cyvitra.spacesaviour;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cyvitra.lib.AdmobResolver;
import com.cyvitra.lib.managers.MusicManager;
import com.cyvitra.spacesaviour.managers.VideoRewardManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AndroidLauncher extends AndroidApplication implements AdmobResolver {
    private static final String APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String BANNER_AD_ID = "YOUR_BANNER_AD_UNIT_ID";
    private static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED_VIDEO_AD_ID = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private AdView adView;
    /**
     * Set true by the load listener and cleared by loadInterstitialAd, so it reads false from the
     * moment a new request starts until that ad arrives.
     */
    private boolean interstitialLoaded;
    private boolean rewardVideoAdLoaded;
    /**
     * Set by onRewarded and consumed in onRewardedVideoAdClosed, so the game reward is processed
     * once per close, after the ad has gone.
     */
    private boolean videoAdRewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ads SDK is initialised before any ad view or request below is created.
        MobileAds.initialize(this, APP_ID);

        RelativeLayout layout = new RelativeLayout(this);

        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // The launcher passes itself as the AdmobResolver, which SS stores so game code can call
        // back into it.
        View gameView = initializeForView(new SS(this),configuration);
        layout.addView(gameView);

        adView = new AdView(this);
        // The banner is requested at once but kept hidden, so showBannerAd and hideBannerAd only
        // have to toggle its visibility.
        adView.setVisibility(View.GONE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(BANNER_AD_ID);
        AdRequest.Builder builder = new AdRequest.Builder();
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adView.loadAd(builder.build());
        // Added after the game view, so the banner is drawn over it, pinned to the bottom edge.
        layout.addView(adView, adParams);

        setContentView(layout);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialLoaded = true;
            }

            @Override
            public void onAdClosed() {
                // An interstitial that has been shown cannot be shown again, so a new one is
                // requested as soon as it closes.
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardVideoAdLoaded = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Game music is paused while the video plays and is restored in
                // onRewardedVideoAdClosed.
                MusicManager.pauseAll();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The flag is cleared here because loadRewardedVideoAd does not reset it itself.
                rewardVideoAdLoaded = false;
                loadRewardedVideoAd();
                MusicManager.unpauseAll();
                if (videoAdRewarded) {
                    videoAdRewarded = false;
                    VideoRewardManager.processVideoRewardAd();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                videoAdRewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        loadRewardedVideoAd();
    }

    private void loadInterstitialAd() {
        // Cleared before the request so that interstitialLoaded() reports false until onAdLoaded
        // fires for this request.
        interstitialLoaded = false;
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean interstitialLoaded() {
        // When nothing is ready, the check itself queues a new load on the UI thread and still
        // returns false for this call.
        if (!interstitialLoaded) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadInterstitialAd();
                }
            });
        }
        return interstitialLoaded;
    }

    @Override
    public void showInterstitial() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This already runs on the UI thread, so the nested runOnUiThread in
                // interstitialLoaded executes immediately, and a missing ad triggers a load
                // instead of a show.
                if (interstitialLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    @Override
    public void loadRewardedVideoAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        rewardedVideoAd.loadAd(REWARDED_VIDEO_AD_ID, adRequest);
    }

    @Override
    public boolean videoRewardAdLoaded() {
        if (!rewardVideoAdLoaded) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadRewardedVideoAd();
                }
            });
        }
        return rewardVideoAdLoaded;
    }

    @Override
    public void showVideoRewardAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoRewardAdLoaded()) {
                    rewardedVideoAd.show();
                }
            }
        });
    }

    @Override
    public void showBannerAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideBannerAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rewarded video ad receives the activity's lifecycle calls so it can pause, resume
        // and release itself along with the activity.
        rewardedVideoAd.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedVideoAd.pause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rewardedVideoAd.destroy(this);
    }
}
