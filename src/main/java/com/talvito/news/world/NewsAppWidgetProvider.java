/*
 * Fills every instance of the home-screen widget with one stored news title and a tap target.
 * onUpdate runs both for the system's regular updates and for ACTION_WIDGET_FIRST, which rebuilds
 * all instances of this provider at once.
 */
package com.talvito.news.world;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.talvito.news.world.db.FeedItem;
import com.talvito.news.world.model.ModelManager;

/**
 * Home-screen widget: shows the newest stored news title; a tap opens the auto-download choice.
 */
public class NewsAppWidgetProvider extends AppWidgetProvider {

    /** Makes the widget show its first item again. */
    public static final String ACTION_WIDGET_FIRST = "com.talvito.news.world.NewsAppWidgetProvider.ACTION_WIDGET_FIRST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WIDGET_FIRST.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The broadcast carries no widget ids, so all ids of this provider are looked up.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, NewsAppWidgetProvider.class)));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        // There is no filter, so the first row is the first item of the newest download across all
        // feeds, following queryFeedItems' order.
        Cursor cursor = ModelManager.queryFeedItems(context, null, null);
        if (cursor.moveToFirst()) {
            views.setTextViewText(R.id.widgetText, cursor.getString(cursor.getColumnIndex(FeedItem.TITLE)));
        } else {
            views.setTextViewText(R.id.widgetText, context.getString(R.string.no_news_yet));
        }
        cursor.close();

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for all instances and
        // replaces its extras on each update.
        Intent intent = new Intent(context, AutoDownloadDetailsActivity.class);
        intent.putExtra("StartFromWidget", true);
        views.setOnClickPendingIntent(R.id.widgetText, PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The same RemoteViews goes to all ids, so every instance shows the same title.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
