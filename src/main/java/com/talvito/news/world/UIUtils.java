/*
 * Screen helpers shared by the activities. One applies the keep-screen-on setting to a window. The
 * other carries out the shared feed menu, with the caller passing the parent feed id and site name
 * that the editor needs.
 */
package com.talvito.news.world;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class UIUtils {

    /** Setting: keep the screen on while the app's screens show. */
    public static final String PREF_KEEP_SCREEN_ON = "keep_screen_on";

    public static void setKeepScreenOn(Activity activity) {
        // Both branches set the flag explicitly, so turning the setting off clears a flag left by
        // an earlier resume.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREF_KEEP_SCREEN_ON, false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Handles an item of R.menu.feed for the feeds under parentFeedId (-1 for the sites):
     * menu_edit opens their editor, menu_share_this_app shares the app's store link.
     */
    public static boolean onFeedMenuItemSelected(Activity activity, int itemId, long parentFeedId, String siteName) {
        if (itemId == R.id.menu_edit) {
            Intent intent = new Intent(activity, EditFeedSourceActivity.class);
            intent.putExtra(EditFeedSourceActivity.PARENT_FEED_ID, parentFeedId);
            // siteName may be null, as when MainActivity passes none for the sites.
            intent.putExtra(FeedItemActivity.SITE_NAME, siteName);
            activity.startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_share_this_app) {
            String appName = activity.getString(R.string.app_name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            // The package name is appended directly after the store link text; a space separates
            // only the app name from the link.
            intent.putExtra(Intent.EXTRA_TEXT, appName + " " + activity.getString(R.string.store_link) + activity.getPackageName());
            activity.startActivity(intent);
            return true;
        }
        // false lets the caller fall back to its default menu handling.
        return false;
    }
}
