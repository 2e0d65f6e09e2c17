/*
 * Test classes extend this type to inherit closeDatabases, which runs after every test, and call
 * its static helpers to seed feed rows, serve RSS and wait. feed and clearFeeds write the feed
 * table, serve and url expose a documents map over HTTP, and rss builds those documents. idleUntil
 * pumps the main looper so that results posted from background work get delivered.
 */
package com.talvito.news.world;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talvito.news.world.db.Feed;
import com.talvito.news.world.db.InternalDatabaseHelper;
import com.talvito.news.world.db.SdcardDatabaseHelper;
import com.talvito.news.world.model.ModelManager;

import org.junit.After;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared steps of the tests: feed rows, a local RSS server, waiting for background work. */
public class TestSupport {

    /** The helpers' instances are static and outlive a test's application: drop them. */
    @After
    public void closeDatabases() {
        InternalDatabaseHelper.tryToClose();
        SdcardDatabaseHelper.tryToClose();
    }

    static void clearFeeds(Context context) {
        // Deletes all feed rows through the internal helper directly; a null where clause matches
        // every row.
        InternalDatabaseHelper.getInstance(context).getWritableDatabase().delete(Feed.TABLE_NAME, null, null);
    }

    static long feed(Context context, String name, long parentId, int leaf, int position, int invisible, String url) {
        ContentValues values = new ContentValues();
        values.put(Feed.NAME, name);
        values.put(Feed.PARENT_ID, parentId);
        values.put(Feed.LEAF, leaf);
        values.put(Feed.POSITION, position);
        values.put(Feed.INVISIBLE, invisible);
        values.put(Feed.URL, url);
        // Returns the new row's id. In these tests, parent -1 means the top level.
        return ModelManager.insertFeed(context, values);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Uses real time, and the sleep gives background threads a chance to run between looper
        // idles.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after an idle, so work already posted to the main
            // thread is seen.
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Serves each path's document on 127.0.0.1; documents may be replaced while it runs. */
    static HttpServer serve(final Map<String, String> documents) throws Exception {
        // Port 0 picks a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = documents.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A missing path gives 404 and an empty document gives 200. Both send -1, which means
            // no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static String rss(String... titlesAndLinks) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>");
        // Arguments come in title, link pairs: rss("One", u1, "Two", u2) gives two items, and an
        // odd count throws at i + 1. The text isn't escaped, and every item gets the same pubDate.
        for (int i = 0; i < titlesAndLinks.length; i += 2) {
            rss.append("<item><title>").append(titlesAndLinks[i]).append("</title><link>")
                    .append(titlesAndLinks[i + 1]).append("</link><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate></item>");
        }
        return rss.append("</channel></rss>").toString();
    }
}
