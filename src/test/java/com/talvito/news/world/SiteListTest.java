/*
 * Tests the start screen and a display preference using the sites the app's database already
 * holds, since no test here inserts or clears feed rows. The first test hides one site by name,
 * opens MainActivity, taps rows and reads the intents the screen starts. The second changes a
 * saved preference and then drives an activity's lifecycle.
 */
package com.talvito.news.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.talvito.news.world.db.Feed;
import com.talvito.news.world.model.ModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteListTest extends TestSupport {

    /**
     * Reads each row's NAME from the adapter's cursor, in list order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex(Feed.NAME)));
        }
        return names;
    }

    @Test
    public void startListsVisibleSitesInOrderAndOpensTheTappedSite() throws Exception {
        ContentValues hidden = new ContentValues();
        hidden.put(Feed.INVISIBLE, 1);
        // Hides one of the sites the database starts with, so the list must show the remaining
        // three in position order.
        ModelManager.updateFeed(RuntimeEnvironment.getApplication(), hidden, "name=?", new String[]{"Al Jazeera"});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is the first child of the content container.
        final ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.contentContainer)).getChildAt(0);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("BBC News", "The New York Times", "The Guardian"), names(list));

        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(list.getAdapter().getItemId(2), started.getLongExtra(FeedItemActivity.PARENT_FEED, 0));
        assertEquals("The Guardian", started.getStringExtra(FeedItemActivity.SITE_NAME));
        // The third site is a leaf, so the intent also carries its feed URL.
        assertTrue(started.getBooleanExtra(FeedItemActivity.LEAF, false));
        assertEquals("https://www.theguardian.com/world/rss", started.getStringExtra(FeedItemActivity.URL));

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        started = shadowOf(activity).getNextStartedActivity();
        // The default here is true, so the check passes only if LEAF is present and false. A
        // non-leaf site also gets no URL extra.
        assertFalse(started.getBooleanExtra(FeedItemActivity.LEAF, true));
        assertFalse(started.hasExtra(FeedItemActivity.URL));
    }

    @Test
    public void keepScreenOnSettingSetsAndClearsTheWindowFlag() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(UIUtils.PREF_KEEP_SCREEN_ON, true).commit();
        org.robolectric.android.controller.ActivityController<EditFeedSourceActivity> controller =
                Robolectric.buildActivity(EditFeedSourceActivity.class).setup();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flag, controller.get().getWindow().getAttributes().flags & flag);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(UIUtils.PREF_KEEP_SCREEN_ON, false).commit();
        // The flag follows the changed setting only after a pause and resume, so the screen
        // applies the preference when it resumes.
        controller.pause().resume();
        assertEquals(0, controller.get().getWindow().getAttributes().flags & flag);
    }
}
