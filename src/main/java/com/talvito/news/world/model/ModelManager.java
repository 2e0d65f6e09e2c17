/*
 * Single entry point for the app's data. Feed rows always use the internal helper, whatever the
 * storage setting. Feed item reads and writes ask DatabaseManager for the current helper on each
 * call, so a changed setting or storage state applies from the next call. Only updateFeed sends a
 * change notice.
 */
package com.talvito.news.world.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talvito.news.world.db.DatabaseManager;
import com.talvito.news.world.db.Feed;
import com.talvito.news.world.db.FeedItem;
import com.talvito.news.world.db.InternalDatabaseHelper;

import java.util.List;

/**
 * Reads and writes the feeds table (internal database only) and the feed item table (the database
 * DatabaseManager chooses). Feed changes are announced on FEED_URI, which FeedCursorLoader watches.
 */
public class ModelManager {

    public static final Uri FEED_URI = Uri.parse("content://com.talvito.news.world/" + Feed.TABLE_NAME);

    private static SQLiteDatabase feedDatabase(Context context) {
        return InternalDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public static Cursor queryFeed(Context context, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return feedDatabase(context).query(Feed.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    public static boolean isFeedAutoDownload(Context context, long id) {
        // Counts rows with that id and AUTO_DOWNLOAD 1; the result is true only when the feed
        // exists and is set.
        return DatabaseUtils.queryNumEntries(feedDatabase(context), Feed.TABLE_NAME,
                Feed._ID + "=? AND " + Feed.AUTO_DOWNLOAD + "=1", new String[]{"" + id}) > 0;
    }

    public static int countSubAutoDownloadFeed(Context context, long parentId) {
        // Counts the children of parentId that are set to auto-download; the long count is
        // narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(feedDatabase(context), Feed.TABLE_NAME,
                Feed.PARENT_ID + "=? AND " + Feed.AUTO_DOWNLOAD + "=1", new String[]{"" + parentId});
    }

    public static int updateFeed(Context context, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = feedDatabase(context).update(Feed.TABLE_NAME, values, selection, selectionArgs);
        context.getContentResolver().notifyChange(FEED_URI, null);
        return count;
    }

    public static long insertFeed(Context context, ContentValues values) {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return feedDatabase(context).insert(Feed.TABLE_NAME, null, values);
    }

    /**
     * Stores downloaded items under path, all with the same added time; a link already stored
     * under that path is skipped by the unique (path, link) index.
     */
    public static void insertFeedItems(Context context, String path, List<ContentValues> items) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(context).getWritableDatabase();
        // One time for the whole batch is what lets the query's order group a download. Example:
        // items a, b, c stored at t1 get ids 1 to 3, and x, y stored at t2 get ids 4 and 5, so the
        // list reads x, y, a, b, c.
        long now = System.currentTimeMillis();
        // All inserts commit together; an exception before setTransactionSuccessful rolls back the
        // whole batch.
        db.beginTransaction();
        try {
            for (ContentValues item : items) {
                // PATH and ADDED_TIME are put into the caller's own ContentValues.
                item.put(FeedItem.PATH, path);
                item.put(FeedItem.ADDED_TIME, now);
                db.insertWithOnConflict(FeedItem.TABLE_NAME, null, item, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Newest download first, and within one download in the feed's own order.
     */
    public static Cursor queryFeedItems(Context context, String selection, String[] selectionArgs) {
        return DatabaseManager.getInstance().getDatabase(context).getReadableDatabase().query(
                FeedItem.TABLE_NAME, null, selection, selectionArgs, null, null,
                FeedItem.ADDED_TIME + " DESC, " + FeedItem._ID + " ASC");
    }
}
