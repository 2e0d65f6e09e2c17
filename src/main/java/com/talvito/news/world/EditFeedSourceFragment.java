/*
 * Lets the user choose which feeds under one parent are shown, where a parent of -1 means the
 * sites. A FeedCursorLoader fills the list with all rows of that parent, hidden ones included.
 * Each row's checkbox writes the INVISIBLE column through ModelManager.updateFeed. That update is
 * announced on FEED_URI, which reloads this list and MainActivity's list in turn.
 */
package com.talvito.news.world;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvito.news.world.db.Feed;
import com.talvito.news.world.model.FeedCursorLoader;
import com.talvito.news.world.model.ModelManager;

/**
 * Lists every feed under EditFeedSourceActivity.PARENT_FEED_ID (the sites when it is -1 or
 * missing), hidden ones too; a row's checkbox shows the feed when checked and hides it when not.
 */
public class EditFeedSourceFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds the cursor the loader delivers; it is set to null on reset so the old cursor is no
     * longer read.
     */
    private SimpleCursorAdapter adapter;

    private long parentId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, or no id in them, the value is -1, which selects the top-level rows,
        // the sites.
        parentId = (args == null) ? -1L : args.getLong(EditFeedSourceActivity.PARENT_FEED_ID, -1L);

        adapter = new SimpleCursorAdapter(getActivity(), R.layout.auto_download_details_item, null,
                new String[]{Feed.NAME}, new int[]{R.id.main_text}, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // Read once per bind and captured by the listener below, because the cursor moves
                // on to other rows after binding.
                final long id = cursor.getLong(cursor.getColumnIndex(Feed._ID));
                ((TextView) view.findViewById(R.id.main_text)).setText(cursor.getString(cursor.getColumnIndex(Feed.NAME)));
                view.findViewById(R.id.arrowImage).setVisibility(View.INVISIBLE);

                CheckBox checkbox = view.findViewById(R.id.check);
                checkbox.setChecked(cursor.getInt(cursor.getColumnIndex(Feed.INVISIBLE)) == 0);
                // A new listener is set on every bind because rows are recycled; a listener kept
                // from an earlier row would update the wrong feed.
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentValues values = new ContentValues();
                        // Checked stores INVISIBLE 0 and unchecked stores 1. A site set to 1 drops
                        // out of MainActivity's list, which only asks for invisible 0.
                        values.put(Feed.INVISIBLE, ((CheckBox) view).isChecked() ? 0 : 1);
                        ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{"" + id});
                    }
                });
            }
        };
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unlike MainActivity's query there is no invisible filter here, so hidden feeds stay
        // listed and can be checked again.
        return new FeedCursorLoader(getActivity(), "parentid=?", new String[]{"" + parentId});
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
