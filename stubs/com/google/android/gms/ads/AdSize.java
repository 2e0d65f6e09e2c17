// Stand-in for the AdMob SDK: ad services are not rebuilt; a size is only a name here.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the library's AdSize.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
