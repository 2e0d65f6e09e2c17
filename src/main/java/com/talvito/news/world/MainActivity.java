/*
 * Starting screen. A loader reads the visible top-level feeds into a plain list. A tap passes the
 * chosen site's id and name to FeedItemActivity, plus its URL when the site is itself a feed. The
 * menu opens the editor on the sites or shares the app. Every activity this screen starts, also
 * through UIUtils, gets the fade animation from the startActivity override.
 */
package com.talvito.news.world;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvito.news.world.db.Feed;
import com.talvito.news.world.model.FeedCursorLoader;

/**
 * The start: lists the visible sites; a tap opens FeedItemActivity for the site.
 */
public class MainActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noad_toolbar_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon);

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{Feed.NAME}, new int[]{android.R.id.text1}, 0);
        // The list is made in code and added as the container's first child; AppStart finds it at
        // index 0.
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((ViewGroup) findViewById(R.id.contentContainer)).addView(listView);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Top-level rows have parent -1, as NewsApplication stores sites. Invisible 0 leaves out
        // the sites unchecked in the editor, and updateFeed's notice reloads this list.
        return new FeedCursorLoader(this, "parentid=? AND invisible=?", new String[]{"-1", "0"});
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) return;
        // LEAF is 1 when the site row was stored with its own url.
        boolean leaf = cursor.getInt(cursor.getColumnIndex(Feed.LEAF)) == 1;
        Intent intent = new Intent(this, FeedItemActivity.class);
        // id is the row's _id as given by the cursor adapter, so FeedItemActivity receives the
        // feed's row id.
        intent.putExtra(FeedItemActivity.PARENT_FEED, id);
        intent.putExtra(FeedItemActivity.SITE_NAME, cursor.getString(cursor.getColumnIndex(Feed.NAME)));
        intent.putExtra(FeedItemActivity.LEAF, leaf);
        // The URL is passed only for a leaf, since a site with children has no URL to download.
        if (leaf) intent.putExtra(FeedItemActivity.URL, cursor.getString(cursor.getColumnIndex(Feed.URL)));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.feed, menu);
        // The share item points to the store page, so it is removed from builds that are not for
        // that store.
        if (!NewsApplication.getInstance().isGoogleAppStore()) menu.removeItem(R.id.menu_share_this_app);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // -1 and a null name make the editor open on the sites; items that UIUtils does not handle
        // fall through to the default handling.
        return UIUtils.onFeedMenuItemSelected(this, item.getItemId(), -1, null)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIUtils.setKeepScreenOn(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applied after every start, including those made by UIUtils, because it calls
        // startActivity on this activity.
        NewsApplication.setEnterAnimation(this);
    }
}
