// Stand-in for the StartApp SDK: ad services are not rebuilt. The banner is a plain placeholder
// marked "Ad"; it loads nothing and so never calls its listener.
package com.startapp.android.publish.ads.banner.banner3d;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.startapp.android.publish.ads.banner.BannerListener;

public class Banner3D extends TextView {
    public Banner3D(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setBannerListener(BannerListener listener) {
    }
}
