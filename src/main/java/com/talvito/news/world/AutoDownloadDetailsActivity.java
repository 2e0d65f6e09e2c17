/*
 * Hosts the auto-download settings list for one level of the feed tree. It reads a parent id from
 * the launching intent and passes it to AutoDownloadDetailsFragment through the fragment's
 * arguments. The fragment opens a new instance of this activity for each non-leaf child it drills
 * into, so each level is its own activity on the back stack. On stop, a launch from the widget is
 * answered with a broadcast asking the widget to show its first item, and startActivity and finish
 * add the application's enter and leave animations.
 */
package com.talvito.news.world;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class AutoDownloadDetailsActivity extends AppCompatActivity{

    private long parentId;

    public static final String PARENT_ID = "com.talvito.news.world.AutoDownloadDetailsActivity.PARENT_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noad_toolbar_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.icon);
        actionBar.setSubtitle(R.string.check_for_auto_download);

        // The value is -1 when the extra is absent. The fragment treats -1 as the top level, where
        // a toggle also updates the feed's own children instead of its parent.
        parentId = getIntent().getLongExtra(PARENT_ID, -1L);

        createAndAddFragment();
    }

    private void createAndAddFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the existing fragment into
        // the container, so a new one is built only on first launch; without this check the
        // restored fragment and its state would be replaced.
        Fragment fragment = fm.findFragmentById(R.id.contentContainer);
        if (fragment == null) {

            fragment = new AutoDownloadDetailsFragment();
            Bundle extras = new Bundle();
            // The id is always put, even when it is -1, so the fragment's getLong never falls back
            // to its own default of 0.
            extras.putLong(PARENT_ID, parentId);
            fragment.setArguments(extras);
            fm.beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // when opened from the widget, tell the widget to go back to its first item
        if (getIntent().hasExtra("StartFromWidget")) {
            Intent intent = new Intent(this, NewsAppWidgetProvider.class);
            intent.setAction(NewsAppWidgetProvider.ACTION_WIDGET_FIRST);
            sendBroadcast(intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Runs after super so the animation follows the transition that was just started.
        NewsApplication.setEnterAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        NewsApplication.setLeaveAnimation(this);
    }
}
