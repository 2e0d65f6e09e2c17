/*
 * Returns the integer array resource as it stands, so changing which networks are used, or their
 * order, needs only the resource.
 */
package com.talvito.news.world.network;

import android.content.Context;

import com.talvito.news.world.R;

/**
 * The banner ad networks in the order they are tried: 1 StartApp, 2 AdMob, 4 MoPub.
 */
public class RemoteAdType {
    public static int[] getAdTypeForHomeScreen(Context context) {
        return context.getResources().getIntArray(R.array.banner_ad_networks);
    }
}
