/*
 * Singleton that picks which helper to use for each call and works out the database file names.
 * The external helper's file sits at the root of external storage.
 */
package com.talvito.news.world.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.talvito.news.world.NewsApplication;
import com.talvito.news.world.R;

import java.io.File;

public class DatabaseManager {
	private static DatabaseManager instance = new DatabaseManager();				
	
	private DatabaseManager()
	{
	}
	
	public static DatabaseManager getInstance()
	{
		return instance;
	}
	
	public SQLiteOpenHelper getDatabase(Context context)
	{
		// The setting is checked on every call, so changing it switches helpers for later calls.
		// Without mounted external storage the internal database is used.
		if (NewsApplication.getInstance().isUseSdcardDatabase(context) && getExternalDatabaseFile(context) != null)
			return SdcardDatabaseHelper.getInstance(context);
		else
			return InternalDatabaseHelper.getInstance(context);
	}
	
	public String getInternalDatabaseName(Context appContext)
	{
		return appContext.getResources().getString(R.string.app_name) + ".db";
	}
	
	/**
	 * Returns null when external storage is not mounted. The returned file need not exist yet.
	 */
	public File getExternalDatabaseFile(Context appContext)
	{
		File dbFile = null;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    File dbDir = Environment.getExternalStorageDirectory();
		    dbFile = new File(dbDir, getExternalDatabaseName(appContext));
		}
					
		return dbFile;
	}
	
	/**
	 * This builds the same name as the internal one, but here it becomes a file at the root of
	 * external storage.
	 */
	public String getExternalDatabaseName(Context appContext)
	{
		return appContext.getString(R.string.app_name) + ".db";
	}
}
