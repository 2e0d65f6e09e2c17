/*
 * Lists the children of one feed with a checkbox each for their "autodownload" flag, and lets the
 * user toggle one, check or uncheck all, or open a non-leaf child as a new level. A loader
 * supplies the visible rows, while checkList caches each child's flag by id; bindView takes the
 * checked state from that cache, not from the cursor. Single toggles update the cache directly,
 * bulk tasks rebuild it afterwards, and both then restart the loader so the list redraws. A
 * parentId of -1 marks the top level and changes which related rows each write also touches.
 */
package com.talvito.news.world;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talvito.news.world.model.FeedCursorLoader;
import com.talvito.news.world.model.ModelManager;

public class AutoDownloadDetailsFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter adapter;

    private long parentId;

    /**
     * Column positions resolved from the first non-null cursor in onLoadFinished; bindView and
     * onListItemClick read rows through them.
     */
    private int nameIndex;
    private int idIndex;
    private int isLeafIndex;

    private boolean isIndexMapped = false;

    /**
     * Set in onPause so that onResume, when returning from a child level, re-reads the flags; the
     * first resume skips this because onActivityCreated has just built the cache.
     */
    private boolean paused = false;

    /**
     * Keyed by feed id read with getInt; an id with no entry reads as false.
     */
    private SparseBooleanArray checkList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentId = getArguments().getLong(AutoDownloadDetailsActivity.PARENT_ID);

        // Built before the adapter so the first bind already has states to read.
        initCheckList();

        // bindView is overridden, so the from/to mapping is not used for binding; the name, arrow
        // and checkbox are set by hand below.
        adapter = new SimpleCursorAdapter(this.getActivity(), R.layout.auto_download_details_item, null, new String[]{"icon", "name"}, new int[]{
                R.id.main_icon,
                R.id.main_text}, 0) {

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                if (view == null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    view = inflater.inflate(R.layout.auto_download_details_item, getListView(), false);
                }

                String name = cursor.getString(nameIndex);

                TextView textName = view.findViewById(R.id.main_text);
                textName.setText(name);

                int id = cursor.getInt(idIndex);
                int isLeaf = cursor.getInt(isLeafIndex);

                View arrowImageView = view.findViewById(R.id.arrowImage);

                if (isLeaf == 1) {
                    // hide arrow for leaf sources
                    arrowImageView.setVisibility(View.INVISIBLE);
                } else {
                    arrowImageView.setVisibility(View.VISIBLE);
                }

                // A child missing from the cache shows unchecked, for example a row added after
                // the cache was last built.
                boolean checked = checkList.get(id);

                CheckBox checkbox = view.findViewById(R.id.check);
                checkbox.setChecked(checked);

                // A new listener on every bind because rows are recycled; its id ties the click to
                // the row now shown, not the one first bound to that view.
                CheckBoxListener checkBoxListener = new CheckBoxListener();
                checkBoxListener.id = id;
                checkbox.setOnClickListener(checkBoxListener);
            }

        };

        setListAdapter(adapter);

        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        // Loader id 0; initLoader reuses a loader already registered under that id instead of
        // starting a new query.
        loaderManager.initLoader(0, null, this);

        final CheckBox checkAllButton = getView().findViewById(R.id.checkBoxCheckAll);
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forcing the state makes the box act as a button: it shows checked after every
                // click instead of toggling.
                checkAllButton.setChecked(true);
                CheckAllTask checkAllTask = new CheckAllTask();
                checkAllTask.execute();
            }
        });

        final CheckBox uncheckAllButton = getView().findViewById(R.id.checkBoxUncheckAll);
        uncheckAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Likewise forced unchecked after every click.
                uncheckAllButton.setChecked(false);

                UnCheckAllTask uncheckAllTask =  new UnCheckAllTask();
                uncheckAllTask.execute();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_download_details, null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are children of parentId that are neither invisible nor direct. The throttle limits
        // reloads to at most one per 1000 ms when the data changes.
        FeedCursorLoader loader = new FeedCursorLoader(getActivity(), "parentid=? AND invisible=? AND direct=?", new String[]{"" + parentId, "0","0"});
        loader.setUpdateThrottle(1000L);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // Mapped only once, so every later cursor must share the first one's column layout.
        if (!isIndexMapped && cursor != null) {
            nameIndex = cursor.getColumnIndex("name");
            idIndex = cursor.getColumnIndex("_id");
            isLeafIndex = cursor.getColumnIndex("leaf");

            isIndexMapped = true;
        }

        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    private void reloadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Cursor cursor = adapter.getCursor();

        // The adapter may hold a closed or shorter cursor between reloads; the row is read only
        // after the move succeeds.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position) && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            boolean isLeaf = cursor.getInt(isLeafIndex) == 1;
            long feedSourceId = cursor.getLong(idIndex);
            // Tapping a leaf row does nothing; its flag changes only through the checkbox.
            if (!isLeaf) {
                Intent intent = new Intent(this.getActivity(), AutoDownloadDetailsActivity.class);
                intent.putExtra(AutoDownloadDetailsActivity.PARENT_ID, feedSourceId);
                this.getActivity().startActivity(intent);
            }
        }
    }

    private void initCheckList() {
        checkList =  new SparseBooleanArray();
        // Unlike the loader, this query does not filter on direct, so the cache can hold ids the
        // list never shows.
        Cursor cursor = ModelManager.queryFeed(this.getActivity(), null, "parentid=? AND invisible=?", new String[]{""+parentId,"0"}, "position ASC");
        int idIndex = cursor.getColumnIndex("_id");
        while(cursor.moveToNext()) {
            int id = cursor.getInt(idIndex);

            // One flag lookup per child, run on the calling thread.
            boolean isAuto = ModelManager.isFeedAutoDownload(getActivity(), id);
            checkList.put(id, isAuto);
        }
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (paused) {
            initCheckList();
            reloadData();
            paused = false;
        }

        UIUtils.setKeepScreenOn(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private class CheckBoxListener implements View.OnClickListener {
        int id;
        @Override
        public void onClick(View view) {
            CheckBox checkbox = (CheckBox)view;
            boolean checked = checkbox.isChecked();

            // The cache is updated first so the rebind after reloadData shows the new state.
            checkList.put(id, checked);

            // Example: at level parentId 7, checking child 12 sets autodownload=1 on rows 12 and
            // 7; at the top level, checking 12 sets it on row 12 and on every row with parentid
            // 12.
            if (checked) {
                ContentValues values = new ContentValues();
                values.put("autodownload", 1);
                ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+id});

                if (parentId != -1L) {
                    ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+parentId});
                } else {
                    ModelManager.updateFeed(getActivity(), values, "parentid=?", new String[]{""+id});
                }

            } else {
                ContentValues values = new ContentValues();
                values.put("autodownload", 0);
                ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+id});

                if (parentId != -1L) {
                    // The parent is cleared only when countSubAutoDownloadFeed reports no child
                    // still flagged, so unchecking one of two flagged children leaves the parent
                    // on.
                    int autoDownloadSubFeeds = ModelManager.countSubAutoDownloadFeed(getContext(), parentId);

                    if (autoDownloadSubFeeds == 0) {
                        ModelManager.updateFeed(getActivity(), values, "_id=?", new String[]{""+parentId});
                    }
                } else {
                    ModelManager.updateFeed(getActivity(), values, "parentid=?", new String[]{""+id});
                }
            }
            // Restarts loader 0 so the list re-reads the flags just written.
            reloadData();
        }
    }

    /**
     * database writes run off the main thread; onPostExecute rebuilds the cache and reloads on the
     * main thread while the fragment is still attached.
     */
    private class CheckAllTask extends AsyncTask<Void,Void,Void> {
        // taken while the fragment is attached; the writes still need it after the user leaves.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // initCheckList and reloadData both need the activity, so nothing is refreshed once
            // the fragment has gone.
            if (getActivity() == null) return;
            initCheckList();
            reloadData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ContentValues values = new ContentValues();
            values.put("autodownload", 1);

            // At the top level every visible feed in the table is set, not only the rows listed;
            // at a nested level the visible children and the parent itself are set.
            if (parentId == -1L) {
                ModelManager.updateFeed(context, values, "invisible=?", new String[]{"0"});
            } else {
                ModelManager.updateFeed(context, values, "parentid=? AND invisible=?", new String[]{""+parentId, "0"});
                ModelManager.updateFeed(context, values, "_id=?", new String[]{""+parentId});
            }
            return null;
        }
    }

    /**
     * Mirrors CheckAllTask but writes 0, and its filters differ from the check-all ones as shown
     * below.
     */
    private class UnCheckAllTask extends AsyncTask<Void,Void,Void> {
        // taken while the fragment is attached; the writes still need it after the user leaves.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity() == null) return;
            initCheckList();
            reloadData();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ContentValues values = new ContentValues();
            values.put("autodownload", 0);
            if (parentId == -1L) {
                // A null selection updates every row, invisible ones included; at a nested level
                // all children are cleared regardless of the invisible flag, and then the parent.
                ModelManager.updateFeed(context, values, null, null);
            } else {
                ModelManager.updateFeed(context, values, "parentid=?", new String[]{""+parentId});
                ModelManager.updateFeed(context, values, "_id=?", new String[]{""+parentId});
            }
            return null;
        }
    }
}
