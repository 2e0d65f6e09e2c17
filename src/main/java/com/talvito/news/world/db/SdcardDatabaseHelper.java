/*
 * Helper for a database file at the root of external storage. A wrapping context sends the open
 * calls to that file. Like the internal helper, it caches one instance and rebuilds it after
 * close. This schema holds the feed item table and its indexes, and deleteDatabase removes the
 * file directly.
 */
package com.talvito.news.world.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SdcardDatabaseHelper extends DatabaseHelper {
	public static synchronized SdcardDatabaseHelper getInstance(final Context context)
	{
		if (instance == null || instance.isClosed())
			instance = new SdcardDatabaseHelper(context.getApplicationContext());
		return instance;
	}
	private static SdcardDatabaseHelper instance;
	
	private SdcardDatabaseHelper(final Context aContext)
	{
		// Open the database file on external storage instead of the app's database directory
		super(new ContextWrapper(aContext) {
			// The helper opens its database through one of these overrides (getDatabasePath from
			// API 28 on), which ignore the name argument and use the path from getExternalDatabaseFile.
			@Override
			public File getDatabasePath(String name) {
				return DatabaseManager.getInstance().getExternalDatabaseFile(aContext);
			}

			@Override
			public SQLiteDatabase openOrCreateDatabase(String name, int mode,
					SQLiteDatabase.CursorFactory factory) {
				File dbFile = DatabaseManager.getInstance().getExternalDatabaseFile(aContext);
				
				// Opens the file read-write and creates it if it is missing. The path is looked up
				// again on every open.
				return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			}
		}, DatabaseManager.getInstance().getExternalDatabaseName(aContext), null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_PATH_INDEX);
		db.execSQL(SQL_CREATE_PATH_AND_LINK_INDEX);
		
		// Stores DATABASE_VERSION as the file's version. The helper compares it on the next open
		// to decide whether to call onUpgrade.
		db.setVersion(DATABASE_VERSION);
	}
	
	/**
	 * Every version change drops the item table and its indexes and rebuilds them, so stored items
	 * are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DROP_PATH_INDEX);
		db.execSQL(SQL_DROP_PATH_AND_LINK_INDEX);
		db.execSQL(SQL_DROP);
		
		onCreate(db);
	}
	
	/**
	 * This closes the SQLiteDatabase itself, not the helper, so the cached instance is kept.
	 */
	public synchronized void reset()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(SQL_DROP_PATH_INDEX);
		db.execSQL(SQL_DROP_PATH_AND_LINK_INDEX);
		db.execSQL(SQL_DROP);
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_PATH_INDEX);
		db.execSQL(SQL_CREATE_PATH_AND_LINK_INDEX);
		db.close();
	}
	
	/**
	 * Clearing the field makes the next getInstance build a new helper.
	 */
	public static void tryToClose()
	{
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
	
	/**
	 * The file lies outside the app's database directory, so it is removed with File.delete, not
	 * Context.deleteDatabase. Any exception from the delete is ignored.
	 */
	public static void deleteDatabase(Context context)
	{
		context = context.getApplicationContext();
		
		if (instance != null)
			instance.close();
		
		File dbFile = DatabaseManager.getInstance().getExternalDatabaseFile(context);
		
		if (dbFile != null && dbFile.exists())
		{
			try {
				dbFile.delete();
			} catch (Exception e) {
			}
		}
		
		// With the field cleared, the next getInstance creates the file and schema again if
		// storage is mounted.
		instance = null;
	}
}
