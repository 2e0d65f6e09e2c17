/*
 * Drives the feed-choice screens against a small feed tree in the database and checks both what
 * they show and what they write back. fillFeeds builds one site with three categories, the last of
 * them invisible, plus a second top-level leaf. Every test reads its results straight from the
 * feed table through column. The edit screen toggles a category's INVISIBLE flag, and an already
 * open tab screen picks the change up. The auto-download screen toggles AUTO_DOWNLOAD and keeps a
 * parent marked while any of its children is. Waits go through idleUntil because the screens load
 * and save off the main thread.
 */
package com.talvito.news.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talvito.news.world.db.Feed;
import com.talvito.news.world.model.ModelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedChoicesTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Row ids returned by the inserts, so the assertions don't depend on how ids are assigned.
     */
    private long site;
    private long first;
    private long second;
    private long hidden;
    private long other;

    @Before
    public void fillFeeds() {
        clearFeeds(context);
        // The arguments after the name are parent id, leaf, position, invisible and url. Parent -1
        // puts a row at the top level, and Hidden's invisible 1 keeps it out of the tabs and out
        // of the listed auto-download children.
        site = feed(context, "Site", -1, 0, 0, 0, null);
        first = feed(context, "First", site, 1, 0, 0, "http://news.test/1");
        second = feed(context, "Second", site, 1, 1, 0, "http://news.test/2");
        hidden = feed(context, "Hidden", site, 1, 2, 1, "http://news.test/3");
        other = feed(context, "Other", -1, 1, 1, 0, "http://news.test/4");
        // A null selection updates every row, so all feeds start unmarked whatever insertFeed
        // stores by default.
        ContentValues none = new ContentValues();
        none.put(Feed.AUTO_DOWNLOAD, 0);
        ModelManager.updateFeed(context, none, null, null);
    }

    private int column(long id, String column) {
        // Reads one int column of one row. The row must exist: on an empty cursor moveToFirst
        // returns false and getInt throws.
        Cursor cursor = ModelManager.queryFeed(context, new String[]{column}, "_id=?", new String[]{"" + id}, null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    private static ListView list(AppCompatActivity activity, int rows) throws Exception {
        final ListView list = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer)).getListView();
        // The adapter fills asynchronously, so this waits until it holds exactly the expected
        // count. Any other count fails the test after ten seconds.
        idleUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static CheckBox check(ListView list, int position) {
        // A null convertView builds a fresh row on each call, so the box reflects the current data
        // and a click on it reaches the listener bound for that position.
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.check);
    }

    private ActivityController<AutoDownloadDetailsActivity> autoDownload(long parentId) {
        Intent intent = new Intent(context, AutoDownloadDetailsActivity.class)
                .putExtra(AutoDownloadDetailsActivity.PARENT_ID, parentId);
        // setup runs create, start and resume. The controller is returned so that a test can later
        // pause, stop and destroy the screen.
        return Robolectric.buildActivity(AutoDownloadDetailsActivity.class, intent).setup();
    }

    @Test
    public void uncheckingACategoryHidesItsTabAndCheckingShowsItAgain() throws Exception {
        Intent tabsIntent = new Intent(context, FeedItemActivity.class).putExtra(FeedItemActivity.PARENT_FEED, site);
        FeedItemActivity tabsActivity = Robolectric.buildActivity(FeedItemActivity.class, tabsIntent).setup().get();
        final TabLayout tabs = (TabLayout) tabsActivity.findViewById(R.id.tabs);
        // Hidden is invisible, so the site shows only First and Second.
        idleUntil(() -> tabs.getTabCount() == 2);

        Intent intent = new Intent(context, EditFeedSourceActivity.class)
                .putExtra(EditFeedSourceActivity.PARENT_FEED_ID, site).putExtra(FeedItemActivity.SITE_NAME, "Site");
        // The edit list shows all three categories, including the invisible one. A box is checked
        // when its category is visible.
        ListView list = list(Robolectric.buildActivity(EditFeedSourceActivity.class, intent).setup().get(), 3);
        assertTrue(check(list, 0).isChecked());
        assertFalse(check(list, 2).isChecked());

        // Unchecking First writes INVISIBLE 1 at once, and the tab screen opened above drops that
        // tab without being rebuilt.
        check(list, 0).performClick();
        assertEquals(1, column(first, Feed.INVISIBLE));
        idleUntil(() -> tabs.getTabCount() == 1);
        assertEquals("Second", tabs.getTabAt(0).getText());

        check(list, 0).performClick();
        assertEquals(0, column(first, Feed.INVISIBLE));
        idleUntil(() -> tabs.getTabCount() == 2);
    }

    @Test
    public void editingWithoutExtrasListsTheSites() throws Exception {
        EditFeedSourceActivity activity = Robolectric.buildActivity(EditFeedSourceActivity.class).setup().get();
        assertEquals(context.getString(R.string.editing), activity.getSupportActionBar().getSubtitle());
        // Without a parent extra the screen lists the top-level rows in position order: Site (0)
        // comes before Other (1).
        ListView list = list(activity, 2);
        assertEquals(site, list.getAdapter().getItemId(0));
        assertEquals(other, list.getAdapter().getItemId(1));
    }

    @Test
    public void topLevelCheckMarksTheSiteAndItsChildrenAndATapOpensTheNextLevel() throws Exception {
        AutoDownloadDetailsActivity activity = autoDownload(-1).get();
        ListView list = list(activity, 2);
        // Checking a site also marks its children, even the invisible one, but leaves the other
        // top-level row alone.
        check(list, 0).performClick();
        assertEquals(1, column(site, Feed.AUTO_DOWNLOAD));
        assertEquals(1, column(first, Feed.AUTO_DOWNLOAD));
        assertEquals(1, column(hidden, Feed.AUTO_DOWNLOAD));
        assertEquals(0, column(other, Feed.AUTO_DOWNLOAD));

        // A tap on a non-leaf row opens the next level for that row. A tap on the leaf Other opens
        // nothing, so no intent is recorded.
        list.performItemClick(null, 0, site);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoDownloadDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(site, next.getLongExtra(AutoDownloadDetailsActivity.PARENT_ID, 0));
        list.performItemClick(null, 1, other);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theParentStaysMarkedUntilItsLastChildIsUnchecked() throws Exception {
        // The site level lists First and Second only; Hidden is skipped.
        ListView list = list(autoDownload(site).get(), 2);
        check(list, 0).performClick();
        check(list, 1).performClick();
        assertEquals(1, column(site, Feed.AUTO_DOWNLOAD));

        // Site keeps its mark while Second is still checked. It loses the mark only when the last
        // checked child is cleared.
        check(list, 0).performClick();
        assertEquals(0, column(first, Feed.AUTO_DOWNLOAD));
        assertEquals(1, column(site, Feed.AUTO_DOWNLOAD));
        check(list, 1).performClick();
        assertEquals(0, column(site, Feed.AUTO_DOWNLOAD));
    }

    @Test
    public void checkAllAndUncheckAllOnALevelAndAtTheTop() throws Exception {
        AutoDownloadDetailsActivity level = autoDownload(site).get();
        list(level, 2);
        // Check all runs off the main thread, so the test waits for the parent row to change
        // before it reads the children.
        level.findViewById(R.id.checkBoxCheckAll).performClick();
        idleUntil(() -> column(site, Feed.AUTO_DOWNLOAD) == 1);
        assertEquals(2, column(first, Feed.AUTO_DOWNLOAD) + column(second, Feed.AUTO_DOWNLOAD));
        // Check all on a level marks only the listed children, so the invisible one stays 0.
        assertEquals(0, column(hidden, Feed.AUTO_DOWNLOAD));
        level.findViewById(R.id.checkBoxUncheckAll).performClick();
        idleUntil(() -> column(site, Feed.AUTO_DOWNLOAD) == 0);
        assertEquals(0, column(first, Feed.AUTO_DOWNLOAD) + column(second, Feed.AUTO_DOWNLOAD));

        AutoDownloadDetailsActivity top = autoDownload(-1).get();
        list(top, 2);
        top.findViewById(R.id.checkBoxCheckAll).performClick();
        idleUntil(() -> column(other, Feed.AUTO_DOWNLOAD) == 1);
        // At the top, check all marks both top-level rows and the visible children: 1 + 1 + 1 + 1
        // = 4.
        assertEquals(4, column(site, Feed.AUTO_DOWNLOAD) + column(first, Feed.AUTO_DOWNLOAD)
                + column(second, Feed.AUTO_DOWNLOAD) + column(other, Feed.AUTO_DOWNLOAD));
        assertEquals(0, column(hidden, Feed.AUTO_DOWNLOAD));

        ContentValues marked = new ContentValues();
        marked.put(Feed.AUTO_DOWNLOAD, 1);
        // Marks the invisible child directly. This shows that uncheck all at the top clears it
        // too, although check all never set it.
        ModelManager.updateFeed(context, marked, "_id=?", new String[]{"" + hidden});
        top.findViewById(R.id.checkBoxUncheckAll).performClick();
        idleUntil(() -> column(other, Feed.AUTO_DOWNLOAD) == 0);
        // countSubAutoDownloadFeed counts the site's marked children. Added to the site row's own
        // flag, the total must be 0.
        assertEquals(0, ModelManager.countSubAutoDownloadFeed(context, site) + column(site, Feed.AUTO_DOWNLOAD));

        // leaving the screen before the task is done still saves the choice and does not crash.
        List<Runnable> background = new ArrayList<>();
        // Queued tasks are added to the list instead of running, so the screen can be destroyed
        // while the check-all work is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<AutoDownloadDetailsActivity> left = autoDownload(site);
        list(left.get(), 2);
        left.get().findViewById(R.id.checkBoxCheckAll).performClick();
        left.pause().stop().destroy();
        // Runs the first task queued after the override on this thread, then idles the main looper
        // to deliver whatever the task posts back.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, column(site, Feed.AUTO_DOWNLOAD));
    }
}
