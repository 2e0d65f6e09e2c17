/*
 * Holds the SQL shared by the internal and external-storage helpers: create and drop statements
 * for the feed item table, its two indexes and the feeds table, plus the schema version. It also
 * tracks whether the helper has been closed. Each subclass's getInstance reads that flag and
 * builds a new helper when the cached one is closed.
 */
package com.talvito.news.world.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

abstract public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + FeedItem.TABLE_NAME + ";";
	public static final String SQL_CREATE = "CREATE TABLE " + FeedItem.TABLE_NAME + " ("
		+ FeedItem._ID + " INTEGER PRIMARY KEY,"
		+ FeedItem.CONTENT + " TEXT,"
		+ FeedItem.DESCRIPTION + " TEXT,"
		+ FeedItem.IMAGE + " BLOB,"
		+ FeedItem.IMAGE_URL + " TEXT,"
		+ FeedItem.LINK + " TEXT,"
		+ FeedItem.PATH + " TEXT,"
		+ FeedItem.PUB_DATE + " TEXT,"
		+ FeedItem.TITLE + " TEXT,"
		+ FeedItem.READ + " INTEGER DEFAULT 0,"
		+ FeedItem.AUTO_DOWNLOAD + " INTEGER DEFAULT 0,"
		+ FeedItem.IS_NEW + " INTEGER DEFAULT 1,"
		+ FeedItem.ADDED_TIME + " INTEGER DEFAULT 0,"
		+ FeedItem.PRIORITY + " INTEGER DEFAULT 0);";
	public static final String SQL_CREATE_PATH_INDEX = "CREATE INDEX path_index ON " + FeedItem.TABLE_NAME + "(" + FeedItem.PATH + ");";
	/**
	 * Being unique, this index makes SQLite reject a second row with the same path and link.
	 */
	public static final String SQL_CREATE_PATH_AND_LINK_INDEX = "CREATE UNIQUE INDEX path_and_link_index ON " + FeedItem.TABLE_NAME + "(" + FeedItem.PATH + "," + FeedItem.LINK + ");";
	public static final String SQL_DROP_PATH_INDEX = "DROP INDEX IF EXISTS path_index;";
	public static final String SQL_DROP_PATH_AND_LINK_INDEX = "DROP INDEX IF EXISTS path_and_link_index;";
	
	/**
	 * The table name is written out here and matches Feed.TABLE_NAME.
	 */
	public static final String SQL_FEED_DROP = "DROP TABLE IF EXISTS feeds";
	public static final String SQL_FEED_CREATE = "CREATE TABLE feeds ( "
		+ Feed._ID + " INTEGER PRIMARY KEY, "
		+ Feed.NAME + " TEXT, "
		+ Feed.DIRECT + " INTEGER DEFAULT 0, "
		+ Feed.ICON + " TEXT, "
		+ Feed.ICON_DATA + " BLOB, "
		+ Feed.LEAF + " INTEGER DEFAULT 0, "
		+ Feed.MOBILE + " INTEGER DEFAULT 0, "
		+ Feed.POSITION + " INTEGER DEFAULT 0, "
		+ Feed.INVISIBLE + " INTEGER DEFAULT 0, "
		+ Feed.PARENT_ID + " INTEGER DEFAULT -1, "
		+ Feed.DEFAULT + " INTEGER DEFAULT 0, "
		+ Feed.AUTO_DOWNLOAD + " INTEGER DEFAULT 1, "
		+ Feed.URL + " TEXT "
		+ ");";
	
	/**
	 * Raising this makes SQLiteOpenHelper call the subclass onUpgrade on existing files. Those
	 * methods drop and recreate the tables, so stored rows are lost.
	 */
	public static final int DATABASE_VERSION = 2;
	
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	synchronized public void close()
	{
		super.close();
		// The flag is set only after the helper is really closed, so the next getInstance call
		// replaces it.
		isClosed = true;
	}
	
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		// onOpen runs whenever the helper opens its database, so reopening clears the flag again.
		isClosed = false;
	}
	
	public boolean isClosed()
	{
		return isClosed;
	}
	
	/**
	 * This defaults to false, so a new helper counts as open before its database is first opened.
	 */
	private boolean isClosed;
}
