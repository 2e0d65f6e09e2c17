/*
 * Keeps a list of feeds current. Each load queries ModelManager ordered by POSITION plus the given
 * direction, registers the loader's observer on the cursor and points the cursor at FEED_URI.
 * ModelManager.updateFeed's notice on that URI then makes the loader load again.
 */
package com.talvito.news.world.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.talvito.news.world.db.Feed;

/**
 * Loads rows of the feeds table ordered by position; sortOrder is the direction (ASC or DESC).
 * A change announced by ModelManager on FEED_URI loads the rows again.
 */
public class FeedCursorLoader extends CursorLoader {

    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public FeedCursorLoader(Context context, String selection, String[] selectionArgs) {
        this(context, selection, selectionArgs, "ASC");
    }

    public FeedCursorLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
        super(context, ModelManager.FEED_URI, null, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = ModelManager.queryFeed(getContext(), getProjection(), getSelection(),
                getSelectionArgs(), Feed.POSITION + " " + getSortOrder());
        // Fills the cursor on the loader's thread before it is handed to the UI.
        cursor.getCount();
        cursor.registerContentObserver(observer);
        // insertFeed sends no notice on FEED_URI, so inserts alone do not reload an open list.
        cursor.setNotificationUri(getContext().getContentResolver(), ModelManager.FEED_URI);
        return cursor;
    }
}
