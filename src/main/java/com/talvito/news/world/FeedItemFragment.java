/*
 * Shows one feed's stored news and fills it from the network. The loader reads the items stored
 * under PATH. A pull to refresh, or the flag set before the view exists, runs DownloadTask, which
 * downloads URL, stores the items and then restarts the loader. The restart is needed because this
 * query is not told of new rows. A tap on a row opens that item's link.
 */
package com.talvito.news.world;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.talvito.news.world.db.FeedItem;
import com.talvito.news.world.model.ModelManager;
import com.talvito.news.world.network.RssReader;

/**
 * The news of one feed: downloads the feed's URL, stores its items under PATH and lists the
 * stored items of PATH, newest download first.
 */
public class FeedItemFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /** Set by FeedItemActivity when no pager starts the first download. */
    public boolean needToLoadNewsFromNetworkOnActivityCreated;

    private SimpleCursorAdapter adapter;
    /**
     * Null until onCreateView runs; DownloadTask checks it because a download can start or finish
     * while no view exists.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public static FeedItemFragment newInstance(Bundle args) {
        FeedItemFragment fragment = new FeedItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_item_fragment, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{FeedItem.TITLE, FeedItem.PUB_DATE},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);

        // The flag is cleared before downloading so that a later call of this method does not
        // download again.
        if (needToLoadNewsFromNetworkOnActivityCreated) {
            needToLoadNewsFromNetworkOnActivityCreated = false;
            loadNewsFromNetworkWithoutSwipeRefreshLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume so that a changed setting takes effect when the screen comes
        // back.
        UIUtils.setKeepScreenOn(getActivity());
    }

    @Override
    public void onRefresh() {
        // Each pull starts its own task, and onPostExecute stops the spinner.
        new DownloadTask().execute();
    }

    /** Downloads again without the pull's spinner; the fragment's view need not exist yet. */
    public void loadNewsFromNetworkWithoutSwipeRefreshLayout() {
        new DownloadTask().execute();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The path is read once, when the loader is made; restartLoader makes a new loader and
        // reads it again.
        final String path = getArguments().getString(FeedItemActivity.PATH);
        return new CursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = ModelManager.queryFeedItems(getContext(), FeedItem.PATH + "=?", new String[]{path});
                // getCount runs the query and fills the cursor on the loader's thread, not later
                // on the UI thread when the list first reads it.
                cursor.getCount();
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // The adapter shows the cursor rows in order, so position is the cursor row; a failed move
        // leaves the tap unhandled.
        if (cursor != null && cursor.moveToPosition(position)) {
            String link = cursor.getString(cursor.getColumnIndex(FeedItem.LINK));
            // An item stored without a link element has a null link, so tapping it opens nothing.
            if (link != null) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        }
    }

    /**
     * Stores the feed's items in the background; on failure, or with no URL, shows a short
     * message and keeps what is stored.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * These fields are read on the UI thread when the task is made, so doInBackground never
         * touches the fragment. The application context outlives the activity, so the toast still
         * shows after the screen has closed.
         */
        private final Context context = getActivity().getApplicationContext();
        private final String url = getArguments().getString(FeedItemActivity.URL);
        private final String path = getArguments().getString(FeedItemActivity.PATH);

        @Override
        protected Integer doInBackground(Void... voids) {
            // The result is a string resource id to show, or null for success.
            if (url == null || url.isEmpty()) return R.string.no_url;
            try {
                // Download and store both run on the background thread. Any exception, from the
                // network, the parser or the database, becomes the failure message. Because of
                // this, a failed download stores nothing.
                ModelManager.insertFeedItems(context, path, RssReader.download(url));
                return null;
            } catch (Exception e) {
                return R.string.download_failed;
            }
        }

        @Override
        protected void onPostExecute(Integer message) {
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            // adapter is null when the download started before onActivityCreated, and isAdded is
            // false once the fragment has left its activity. Only otherwise is the loader
            // restarted, and that restart is what shows the new rows.
            if (adapter != null && isAdded()) getLoaderManager().restartLoader(0, null, FeedItemFragment.this);
        }
    }
}
