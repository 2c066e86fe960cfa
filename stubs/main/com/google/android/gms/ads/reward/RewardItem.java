// Stand-in for Google's ads SDK (not served here): the reward a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
