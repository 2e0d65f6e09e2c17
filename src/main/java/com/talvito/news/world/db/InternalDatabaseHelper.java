/*
 * Helper for the database in the app's private database directory. It keeps one cached instance
 * and replaces it once it is closed or cleared. Creating the database builds both tables and the
 * indexes. Upgrading or resetting drops everything and rebuilds it, and deleteDatabase removes the
 * file.
 */
package com.talvito.news.world.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class InternalDatabaseHelper extends DatabaseHelper {
	public static synchronized InternalDatabaseHelper getInstance(Context context)
	{
		// The application context is kept so the cached helper does not hold on to an Activity.
		if (instance == null || instance.isClosed())
			instance = new InternalDatabaseHelper(context.getApplicationContext());
		return instance;
	}
	private static InternalDatabaseHelper instance;
	
	private InternalDatabaseHelper(Context context)
	{
		super(context, DatabaseManager.getInstance().getInternalDatabaseName(context), null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_PATH_INDEX);
		db.execSQL(SQL_CREATE_PATH_AND_LINK_INDEX);
		
		db.execSQL(SQL_FEED_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Indexes are dropped before their table. Every version change discards all items and
		// feeds, whatever oldVersion is.
		db.execSQL(SQL_DROP_PATH_INDEX);
		db.execSQL(SQL_DROP_PATH_AND_LINK_INDEX);
		db.execSQL(SQL_DROP);
		db.execSQL(SQL_FEED_DROP);
		
		onCreate(db);
	}
	
	/**
	 * This empties both tables on the open database. It closes the SQLiteDatabase object, not the
	 * helper, so the cached instance stays in place.
	 */
	public synchronized void reset()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(SQL_DROP_PATH_INDEX);
		db.execSQL(SQL_DROP_PATH_AND_LINK_INDEX);
		db.execSQL(SQL_DROP);
		db.execSQL(SQL_FEED_DROP);
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_PATH_INDEX);
		db.execSQL(SQL_CREATE_PATH_AND_LINK_INDEX);
		db.execSQL(SQL_FEED_CREATE);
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
	
	public static boolean isInternalDatabaseExists(Context context)
	{
		boolean exists = false;
		String name = DatabaseManager.getInstance().getInternalDatabaseName(context);
		// The path comes from the app's database directory. It is only checked here, never
		// created.
		File file = context.getDatabasePath(name);
        if ((file != null) && file.exists()) {
        	exists = true;
        }
		return exists;
	}
	
	/**
	 * The helper is closed before the file is deleted. The field is cleared afterwards, so the
	 * next getInstance recreates the schema through onCreate.
	 */
	public static void deleteDatabase(Context context)
	{
		context = context.getApplicationContext();
		
		if (instance != null)
			instance.close();

		if (isInternalDatabaseExists(context))
		{
			context.deleteDatabase(DatabaseManager.getInstance().getInternalDatabaseName(context));
		}
		
		instance = null;
	}
}
