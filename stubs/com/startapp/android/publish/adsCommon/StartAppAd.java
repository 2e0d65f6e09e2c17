// Stand-in for the StartApp SDK: ad services are not rebuilt; these switches do nothing.
package com.startapp.android.publish.adsCommon;

public class StartAppAd {
    public static void enableAutoInterstitial() {
    }

    public static void disableAutoInterstitial() {
    }

    public static void disableSplash() {
    }
}
