/*
 * Platform interface for showing interstitial, banner and rewarded video ads and checking their
 * load state.
 */
package com.cyvitra.lib;

public interface AdmobResolver {

    void showInterstitial();
    boolean interstitialLoaded();

    void showBannerAd();
    void hideBannerAd();

    void showVideoRewardAd();
    void loadRewardedVideoAd();
    boolean videoRewardAdLoaded();


}
