/*
 * Checks the home-screen widget and the ad banner through Robolectric shadows. The widget test
 * seeds feed items through store, taps the widget's view and follows the recorded intent into
 * AutoDownloadDetailsActivity. Stopping that screen then makes the widget show the newest title.
 * The banner test opens a leaf FeedItemActivity and waits until the ad container settles on a
 * single Banner3D, which is what remains once the AdView in stubs reports no fill.
 */
package com.talvito.news.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.talvito.news.world.db.FeedItem;
import com.talvito.news.world.model.ModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndAdsTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    private void store(String title) {
        ContentValues item = new ContentValues();
        item.put(FeedItem.TITLE, title);
        item.put(FeedItem.LINK, "http://news.test/" + title);
        // Stores one item under the feed name "Site", with a link built from the title.
        ModelManager.insertFeedItems(context, "Site", Collections.singletonList(item));
    }

    @Test
    public void widgetShowsTheNewestTitleOpensTheChoiceAndShowsTheFirstAgain() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget also runs the provider's update, so the view holds text at once.
        int widgetId = widgets.createWidget(NewsAppWidgetProvider.class, R.layout.widget);
        TextView text = (TextView) widgets.getViewFor(widgetId);
        assertEquals(context.getString(R.string.no_news_yet), text.getText().toString());

        store("Older");
        // The pause keeps the two inserts from sharing a clock millisecond.
        Thread.sleep(5);
        store("Newest");
        // getViewFor returns a real view, so the click fires its pending intent and the
        // application shadow records the started activity.
        text.performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AutoDownloadDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("StartFromWidget"));
        ActivityController<AutoDownloadDetailsActivity> controller =
                Robolectric.buildActivity(AutoDownloadDetailsActivity.class, tap).setup();
        // Stopping the screen opened from the widget leads to a widget update. The test idles so
        // the update is delivered, then expects the newer title.
        controller.stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Newest", ((TextView) widgets.getViewFor(widgetId)).getText().toString());
    }

    @Test
    public void bannerFallsBackToTheNetworkAfterTheFailingOnes() throws Exception {
        // No PARENT_FEED or URL extra is given, since only the ad container is checked.
        Intent intent = new Intent(context, FeedItemActivity.class).putExtra(FeedItemActivity.LEAF, true)
                .putExtra(FeedItemActivity.SITE_NAME, "Site");
        FeedItemActivity activity = Robolectric.buildActivity(FeedItemActivity.class, intent).setup().get();
        final RelativeLayout ads = (RelativeLayout) activity.findViewById(R.id.adContainer);
        idleUntil(() -> ads.getChildCount() == 1 && ads.getChildAt(0) instanceof Banner3D);
        // Idles once more and repeats the checks, so nothing posted later may replace the banner
        // or add a second view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof Banner3D);
    }
}
