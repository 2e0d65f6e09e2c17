/*
 * Tests the article screens against feeds fetched from a local HTTP server built by
 * TestSupport.serve. Each test inserts feed rows and fills documents with RSS for the paths those
 * rows point to. It then opens FeedItemActivity through open and waits, using shown and idleUntil,
 * until the right page fragment lists its items. Changing or removing an entry in documents
 * between refreshes changes what the next download sees, which is how the tests produce new items
 * and failed downloads. The last test calls RssReader directly, without any screen.
 */
package com.talvito.news.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.talvito.news.world.db.FeedItem;
import com.talvito.news.world.model.ModelManager;
import com.talvito.news.world.network.RssReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Maps each path to its RSS text. The server looks up every request here, so a test may change
     * the map after the server starts, and a missing path gives 404.
     */
    private final Map<String, String> documents = new HashMap<String, String>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Clears the feed rows before the server starts. The documents map is an instance field,
        // so it starts empty for each test.
        TestSupport.clearFeeds(context);
        server = TestSupport.serve(documents);
    }

    @After
    public void stopServer() {
        // Stops at once, with no grace delay. Each test gets a new server on a new free port.
        server.stop(0);
    }

    private FeedItemActivity open(long siteId, String siteName, boolean leaf, String url) {
        Intent intent = new Intent(context, FeedItemActivity.class)
                .putExtra(FeedItemActivity.PARENT_FEED, siteId)
                .putExtra(FeedItemActivity.SITE_NAME, siteName)
                .putExtra(FeedItemActivity.LEAF, leaf);
        // The URL extra is left out entirely when url is null, which the no-URL test relies on.
        if (url != null) intent.putExtra(FeedItemActivity.URL, url);
        return Robolectric.buildActivity(FeedItemActivity.class, intent).setup().get();
    }

    private static FeedItemFragment page(FeedItemActivity activity, String path) {
        // Pages are found by their PATH argument, such as "Site > First" for a category tab or
        // "Leaf" for a leaf site. Null means the page isn't created yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedItemFragment
                    && path.equals(fragment.getArguments().getString(FeedItemActivity.PATH))) {
                return (FeedItemFragment) fragment;
            }
        }
        return null;
    }

    private static int shown(FeedItemFragment fragment) {
        // Returns -1 when the page or its adapter doesn't exist yet, so a wait for a positive
        // count keeps polling instead of throwing.
        return fragment == null || fragment.getListAdapter() == null ? -1 : fragment.getListAdapter().getCount();
    }

    private FeedItemActivity openLeafSite() throws Exception {
        documents.put("/leaf", TestSupport.rss("One", "http://news.test/1", "Two", "http://news.test/2"));
        String url = TestSupport.url(server, "/leaf");
        // Inserts a top-level leaf row (parent -1, leaf 1) that points at the served /leaf
        // document with two items.
        long site = TestSupport.feed(context, "Leaf", -1, 1, 0, 0, url);
        return open(site, "Leaf", true, url);
    }

    @Test
    public void siteWithCategoriesShowsATabPerVisibleCategoryAndThePopupSwitchesTabs() throws Exception {
        documents.put("/a", TestSupport.rss("A1", "http://news.test/a1", "A2", "http://news.test/a2"));
        long site = TestSupport.feed(context, "Site", -1, 0, 0, 0, null);
        // The categories are inserted out of order and one of them is invisible, so the tabs must
        // come out by position with Hidden skipped. Only /a is served; the other pages get 404.
        TestSupport.feed(context, "Second", site, 1, 2, 0, TestSupport.url(server, "/b"));
        TestSupport.feed(context, "Hidden", site, 1, 1, 1, TestSupport.url(server, "/c"));
        TestSupport.feed(context, "First", site, 1, 0, 0, TestSupport.url(server, "/a"));

        final FeedItemActivity activity = open(site, "Site", false, null);
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Waits for the first tab's page to list A1 and A2 before checking the tabs.
        TestSupport.idleUntil(() -> shown(page(activity, "Site > First")) == 2);
        assertEquals(2, tabs.getTabCount());
        assertEquals("First", tabs.getTabAt(0).getText());
        assertEquals("Second", tabs.getTabAt(1).getText());

        activity.findViewById(R.id.buttonCategory).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("First", rows.getAdapter().getItem(0));
        assertEquals("Second", rows.getAdapter().getItem(1));
        // Choosing the second popup row moves the pager to page 1.
        rows.performItemClick(null, 1, 1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void leafSiteShowsItsOwnFeedAndATapOpensTheLink() throws Exception {
        final FeedItemActivity activity = openLeafSite();
        TestSupport.idleUntil(() -> shown(page(activity, "Leaf")) == 2);
        // A leaf site has no categories, so the tab bar container is gone.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.tabbarContainer).getVisibility());

        FeedItemFragment fragment = page(activity, "Leaf");
        // Row 1 is "Two", so the started view intent carries that item's link.
        fragment.getListView().performItemClick(null, 1, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.test/2", view.getDataString());
    }

    @Test
    public void refreshAddsOnlyNewItemsAndAFailedDownloadKeepsThem() throws Exception {
        final FeedItemActivity activity = openLeafSite();
        final FeedItemFragment fragment = page(activity, "Leaf");
        TestSupport.idleUntil(() -> shown(fragment) == 2);

        // Only "Three" is new in this document, since "One" is already stored. The list therefore
        // grows from 2 to 3, not 4, and "Three" comes first.
        documents.put("/leaf", TestSupport.rss("Three", "http://news.test/3", "One", "http://news.test/1"));
        fragment.onRefresh();
        TestSupport.idleUntil(() -> shown(fragment) == 3);
        android.database.Cursor first = (android.database.Cursor) fragment.getListAdapter().getItem(0);
        assertEquals("Three", first.getString(first.getColumnIndex(FeedItem.TITLE)));

        // The next refresh gets a 404. The failure shows a toast, and the three stored items stay.
        documents.remove("/leaf");
        fragment.onRefresh();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // A null selection counts the items of every feed.
        assertEquals(3, ModelManager.queryFeedItems(context, null, null).getCount());
    }

    @Test
    public void feedWithoutUrlShowsAMessage() throws Exception {
        long site = TestSupport.feed(context, "Empty", -1, 1, 0, 0, null);
        // A leaf with no URL ends with the no_url toast instead of a download.
        open(site, "Empty", true, null);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.no_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedMenuEditsTheSiteAndSharesTheApp() throws Exception {
        long site = TestSupport.feed(context, "Site", -1, 0, 0, 0, null);
        FeedItemActivity activity = open(site, "Site", false, null);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_edit));

        // clickMenuItem runs the item's handler. The edit intent carries the site's id and name.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditFeedSourceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(site, edit.getLongExtra(EditFeedSourceActivity.PARENT_FEED_ID, 0));
        assertEquals("Site", edit.getStringExtra(FeedItemActivity.SITE_NAME));

        shadowOf(activity).clickMenuItem(R.id.menu_share_this_app);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=com.talvito.news.world"));

        // The leaf site's toolbar has no edit item.
        FeedItemActivity leaf = openLeafSite();
        assertNull(((Toolbar) leaf.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_edit));
    }

    @Test
    public void rssItemsAreReadWithAndWithoutAnImage() throws Exception {
        // The first item has an entity in a padded title, a CDATA description and an audio
        // enclosure. The second has an image given both as media:content and as an image
        // enclosure.
        String rss = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Channel</title>"
                + "<item><title> Plain &amp; simple </title><link>http://news.test/p</link>"
                + "<description><![CDATA[<b>Text</b>]]></description><pubDate>Mon, 14 Dec 2026</pubDate>"
                + "<enclosure url=\"http://news.test/a.mp3\" type=\"audio/mpeg\"/></item>"
                + "<item><title>Pictured</title><link>http://news.test/i</link>"
                + "<media:content url=\"http://news.test/i.jpg\" medium=\"image\"/>"
                + "<enclosure url=\"http://news.test/e.jpg\" type=\"image/jpeg\"/></item>"
                + "</channel></rss>";
        List<ContentValues> items = RssReader.read(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, items.size());
        // The title is trimmed and the entity decoded.
        assertEquals("Plain & simple", items.get(0).getAsString(FeedItem.TITLE));
        assertEquals("http://news.test/p", items.get(0).getAsString(FeedItem.LINK));
        // CDATA content comes back as raw markup.
        assertEquals("<b>Text</b>", items.get(0).getAsString(FeedItem.DESCRIPTION));
        assertEquals("Mon, 14 Dec 2026", items.get(0).getAsString(FeedItem.PUB_DATE));
        // A non-image enclosure gives no image URL.
        assertNull(items.get(0).getAsString(FeedItem.IMAGE_URL));
        assertEquals("Pictured", items.get(1).getAsString(FeedItem.TITLE));
        // The media:content URL is taken, not the image enclosure that follows it.
        assertEquals("http://news.test/i.jpg", items.get(1).getAsString(FeedItem.IMAGE_URL));
    }
}
