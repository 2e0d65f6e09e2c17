/*
 * Turns an RSS feed into rows for ModelManager.insertFeedItems. download opens the connection and
 * hands the stream to read. read walks the XML once with a pull parser and builds one
 * ContentValues per item. The values are plain trimmed text; dates and links are not checked.
 */
package com.talvito.news.world.network;

import android.content.ContentValues;
import android.util.Xml;

import com.talvito.news.world.db.FeedItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads an RSS 2.0 document and reads its items into feed item columns.
 */
public class RssReader {

    public static List<ContentValues> download(String url) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read get 15 s, so a stalled server ends the download with an
        // IOException instead of blocking the task.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            return read(in);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each channel/item gives title, link, description and pubDate; the image url is the first
     * enclosure or media:content of an image type (or of no given type).
     */
    public static List<ContentValues> read(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, a prefixed tag's name keeps its prefix, which is why media:content
        // is matched as a literal string.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);

        List<ContentValues> items = new ArrayList<ContentValues>();
        ContentValues item = null;
        // Holds the text of the latest text event. It is reset at each start tag, so an empty
        // title element gives an empty string rather than earlier text.
        String text = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                text = "";
                // Elements outside an item, such as the channel's own title and link, are ignored
                // because item is null there.
                if ("item".equals(name)) {
                    item = new ContentValues();
                } else if (item != null && ("enclosure".equals(name) || "media:content".equals(name))) {
                    String url = parser.getAttributeValue(null, "url");
                    String type = parser.getAttributeValue(null, "type");
                    // Only the first matching URL is kept; an enclosure whose type is not an
                    // image, such as audio, is passed over.
                    if (url != null && (type == null || type.startsWith("image"))
                            && !item.containsKey(FeedItem.IMAGE_URL)) {
                        item.put(FeedItem.IMAGE_URL, url);
                    }
                }
            } else if (event == XmlPullParser.TEXT) {
                text = parser.getText();
            } else if (event == XmlPullParser.END_TAG && item != null) {
                // An item is added only at its end tag, so an item cut off by the end of the
                // document is dropped.
                if ("item".equals(name)) {
                    items.add(item);
                    item = null;
                } else if ("title".equals(name)) {
                    // A missing element leaves its key absent, so reading that column later gives
                    // null.
                    item.put(FeedItem.TITLE, text.trim());
                } else if ("link".equals(name)) {
                    item.put(FeedItem.LINK, text.trim());
                } else if ("description".equals(name)) {
                    item.put(FeedItem.DESCRIPTION, text.trim());
                } else if ("pubDate".equals(name)) {
                    item.put(FeedItem.PUB_DATE, text.trim());
                }
            }
        }
        return items;
    }
}
