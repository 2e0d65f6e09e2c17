/*
 * Hosts EditFeedSourceFragment under a toolbar and hands it the launching intent's extras
 * unchanged as its arguments. The subtitle depends on PARENT_FEED_ID: with no extras or a value of
 * -1 it shows a generic editing label, otherwise the edit-site text followed by the quoted
 * SITE_NAME extra. The screen is kept on while the activity is resumed, and startActivity and
 * finish add the application's enter and leave animations.
 */
package com.talvito.news.world;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class EditFeedSourceActivity extends AppCompatActivity{

    public static final String PARENT_FEED_ID = "com.talvito.news.world.EditFeedSourceActivity.ParentFeedId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noad_toolbar_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.icon);

        Bundle extras = getIntent().getExtras();

        if (extras == null || extras.getLong(PARENT_FEED_ID, -1L) == -1L) {
            actionBar.setSubtitle(R.string.editing);
        } else {
            String siteName = extras.getString(FeedItemActivity.SITE_NAME);
            // Example: with SITE_NAME "Daily", the subtitle is the edit_site text followed by
            // 'Daily'; a missing SITE_NAME is concatenated as the text null.
            String title = getString(R.string.edit_site) + " '" + siteName + "'";
            actionBar.setSubtitle(title);
        }

        Drawable overflowIcon =  ContextCompat.getDrawable(this, R.drawable.ic_action_menu_moreoverflow);
        toolbar.setOverflowIcon(overflowIcon);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.contentContainer);
        // Only on first creation; after a configuration change the restored fragment keeps its
        // arguments.
        if (fragment == null) {
            fragment = new EditFeedSourceFragment();
            // When the intent had no extras, the fragment gets null arguments.
            fragment.setArguments(extras);
            fm.beginTransaction().replace(R.id.contentContainer, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIUtils.setKeepScreenOn(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        NewsApplication.setEnterAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        NewsApplication.setLeaveAnimation(this);
    }
}
