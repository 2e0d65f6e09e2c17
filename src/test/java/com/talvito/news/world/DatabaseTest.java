/*
 * Checks the storage split behind ModelManager. Feed items follow the external-storage setting and
 * the storage state, while feeds always stay in the internal database. The helpers' reset and
 * deleteDatabase calls empty or remove the data, and getInstance then opens fresh databases.
 */
package com.talvito.news.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.talvito.news.world.db.DatabaseManager;
import com.talvito.news.world.db.Feed;
import com.talvito.news.world.db.FeedItem;
import com.talvito.news.world.db.InternalDatabaseHelper;
import com.talvito.news.world.db.SdcardDatabaseHelper;
import com.talvito.news.world.model.ModelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so the external helper can open its file; the first test unmounts the
     * storage later on.
     */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Counts rows through the helper's readable database, which opens it first if needed.
     */
    private static long count(android.database.sqlite.SQLiteOpenHelper helper, String table) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
    }

    @Test
    public void feedItemsFollowTheSettingWhileFeedsStayInternal() {
        // commit writes the setting synchronously, so the next DatabaseManager lookup already sees
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(NewsApplication.PREF_USE_SDCARD_DATABASE, true).commit();
        ContentValues item = new ContentValues();
        item.put(FeedItem.TITLE, "Title");
        item.put(FeedItem.LINK, "http://example.org/1");
        ModelManager.insertFeedItems(context, "Site", Collections.singletonList(item));

        // The setting together with mounted storage makes DatabaseManager pick the external
        // helper.
        assertTrue(DatabaseManager.getInstance().getDatabase(context) instanceof SdcardDatabaseHelper);
        assertEquals(1, count(SdcardDatabaseHelper.getInstance(context), FeedItem.TABLE_NAME));
        assertEquals(0, count(InternalDatabaseHelper.getInstance(context), FeedItem.TABLE_NAME));
        // Feeds are still read from the internal database, filled at application start; 9 is the
        // count this test expects from the default list.
        assertEquals(9, ModelManager.queryFeed(context, null, null, null, null).getCount());

        // reset empties the helper's tables, and the internal reset also clears the feeds.
        SdcardDatabaseHelper.getInstance(context).reset();
        assertEquals(0, count(SdcardDatabaseHelper.getInstance(context), FeedItem.TABLE_NAME));
        InternalDatabaseHelper.getInstance(context).reset();
        assertEquals(0, count(InternalDatabaseHelper.getInstance(context), Feed.TABLE_NAME));

        // without external storage the items stay internal until it is mounted again.
        SdcardDatabaseHelper.tryToClose();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ModelManager.insertFeedItems(context, "Site", Collections.singletonList(item));
        assertEquals(1, count(InternalDatabaseHelper.getInstance(context), FeedItem.TABLE_NAME));
    }

    @Test
    public void deleteDatabaseRemovesTheFilesAndGetInstanceOpensNewOnes() {
        InternalDatabaseHelper internal = InternalDatabaseHelper.getInstance(context);
        SdcardDatabaseHelper sdcard = SdcardDatabaseHelper.getInstance(context);
        // Opening the external database creates its file, which the exists check below needs.
        sdcard.getWritableDatabase();
        File external = DatabaseManager.getInstance().getExternalDatabaseFile(context);
        assertTrue(InternalDatabaseHelper.isInternalDatabaseExists(context));
        assertTrue(external.exists());

        InternalDatabaseHelper.deleteDatabase(context);
        SdcardDatabaseHelper.deleteDatabase(context);
        assertFalse(InternalDatabaseHelper.isInternalDatabaseExists(context));
        assertFalse(external.exists());

        // assertNotSame shows that deleteDatabase drops the kept helpers, so getInstance returns
        // new objects.
        assertNotSame(internal, InternalDatabaseHelper.getInstance(context));
        assertNotSame(sdcard, SdcardDatabaseHelper.getInstance(context));
        // Counting through the new helpers opens them, which recreates both files with empty
        // tables.
        assertEquals(0, count(InternalDatabaseHelper.getInstance(context), Feed.TABLE_NAME));
        assertTrue(InternalDatabaseHelper.isInternalDatabaseExists(context));
        assertEquals(0, count(SdcardDatabaseHelper.getInstance(context), FeedItem.TABLE_NAME));
        assertTrue(external.exists());
    }
}
