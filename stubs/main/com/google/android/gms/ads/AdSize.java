// Stand-in for Google's ads SDK (not served here): the banner size the launcher asks for.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
