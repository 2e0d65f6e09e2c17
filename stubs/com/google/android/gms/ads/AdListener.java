// Stand-in for the AdMob SDK: ad services are not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The library's AdListener has more callbacks, such as onAdOpened; only these two exist here.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
