// Stand-in for Google's ads SDK (not served here): a listener for banner and interstitial events.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
