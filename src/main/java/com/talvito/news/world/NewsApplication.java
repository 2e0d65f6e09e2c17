/*
 * Holds the process-wide instance and seeds the feeds table on first start. onCreate sets the
 * instance before querying, so code reached from there can already call getInstance. When the
 * feeds table is empty, it reads the default feed list from resources and stores the sites and
 * their feeds with parent ids and positions. The remaining methods read settings and set screen
 * transitions.
 */
package com.talvito.news.world;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.talvito.news.world.db.Feed;
import com.talvito.news.world.model.ModelManager;

import org.xmlpull.v1.XmlPullParser;

public class NewsApplication extends Application {

    /** Setting: keep the feed item table in the database on external storage. */
    public static final String PREF_USE_SDCARD_DATABASE = "use_sdcard_database";

    /** This build is the one published on Google's app store, so it may offer its store link. */
    private static final boolean GOOGLE_APP_STORE = true;

    private static NewsApplication instance;

    public static NewsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Seeding runs only while the table is empty. Edits such as hidden feeds therefore survive
        // restarts, and a table emptied by reset is filled again at the next start.
        Cursor feeds = ModelManager.queryFeed(this, null, null, null, null);
        boolean empty = feeds.getCount() == 0;
        feeds.close();
        if (empty) {
            insertDefaultFeeds();
        }
    }

    /**
     * Fills the feeds table from res/xml/default_feeds.xml: each site is a top-level row, a leaf
     * when it has its own url, and its feed children are rows under it.
     */
    private void insertDefaultFeeds() {
        XmlResourceParser parser = getResources().getXml(R.xml.default_feeds);
        try {
            // Stays -1 until the first site is stored, so a feed element that comes before any
            // site is stored as top-level.
            long siteId = -1;
            int sitePosition = 0;
            int feedPosition = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // End tags, text and the root element are skipped; any other start tag that is not
                // a site is taken as a feed of the last site.
                if (event != XmlPullParser.START_TAG || "feeds".equals(parser.getName())) continue;
                boolean site = "site".equals(parser.getName());
                String url = parser.getAttributeValue(null, "url");
                ContentValues values = new ContentValues();
                values.put(Feed.NAME, parser.getAttributeValue(null, "name"));
                values.put(Feed.URL, url);
                values.put(Feed.LEAF, url != null ? 1 : 0);
                values.put(Feed.PARENT_ID, site ? -1 : siteId);
                // Example: site A, its feeds a1 and a2, then site B get positions A 0, a1 0, a2 1
                // and B 1, because feedPosition restarts at each site.
                values.put(Feed.POSITION, site ? sitePosition++ : feedPosition++);
                values.put(Feed.DEFAULT, 1);
                long id = ModelManager.insertFeed(this, values);
                if (site) {
                    siteId = id;
                    feedPosition = 0;
                }
            }
        } catch (Exception e) {
            // Any read or insert failure stops the application start, and the feeds already
            // inserted stay in place.
            throw new IllegalStateException("default feeds", e);
        } finally {
            parser.close();
        }
    }

    public boolean isUseSdcardDatabase(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_USE_SDCARD_DATABASE, false);
    }

    public boolean isGoogleAppStore() {
        return GOOGLE_APP_STORE;
    }

    public static void setEnterAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void setLeaveAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
