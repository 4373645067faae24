/*
 * Stores the stock app's named settings as _name/_value text rows in one SQLite table and serves
 * them through the content URIs stockset/settings and stockset/settings/#. onCreate builds the
 * open helper that every other method depends on. The schema is created on first open, and a
 * version change drops the table and recreates it empty. Writes notify observers of the affected
 * URI, and query registers its cursor on the URI it was given so readers can refresh after a
 * change.
 */
package com.htc.android.Stock;

import android.app.backup.BackupManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SettingProvider extends ContentProvider{
	private static final String TAG = "StockSettingProvider";
	private static final boolean LOG = false;
	private SQLiteOpenHelper mOpenHelper;
	private BackupManager mBackupManager;
	private static final String DATABASE_NAME = "stockset.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Opens stockset.db at version 1; onUpgrade discards all stored settings instead of migrating
	 * them.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY,_name TEXT,_value TEXT);");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
			db.execSQL("DROP TABLE IF EXISTS settings");
			onCreate(db);
		}
	}
	/**
	 * Match codes returned by URL_MATCHER; any other URI yields UriMatcher.NO_MATCH.
	 */
	private static final int SETTINGS = 1;
	private static final int SETTINGS_ID = 2;
	private static final UriMatcher URL_MATCHER;
	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI("stockset","settings",SETTINGS);
		// "settings/#" matches a single row by numeric id. Query and delete accept it.
		URL_MATCHER.addURI("stockset","settings/#",SETTINGS_ID);
	}
	public int delete(Uri url,String selection,String[] selectionArgs){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		if (URL_MATCHER.match(url) == SETTINGS_ID) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {url.getPathSegments().get(1)});
		}
		count = db.delete("settings",selection,selectionArgs);
		getContext().getContentResolver().notifyChange(url, null);
		if (mBackupManager != null)
		    mBackupManager.dataChanged();
		return count;
	}
	public String getType(Uri url){
		return null;
	}
	public Uri insert(Uri url, ContentValues initialValues){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Uri settingURL = null;
		ContentValues values;
		if (initialValues != null && initialValues.containsKey("_name"))
			values = new ContentValues(initialValues);
		else
			return settingURL; 
		switch (URL_MATCHER.match(url)){
			case SETTINGS:{
				long rowId = db.insert("settings","_name",values);
				// SQLiteDatabase.insert returns -1 on failure, which is turned into an
				// SQLException here.
				if(rowId > 0){
					settingURL = ContentUris.withAppendedId(SETTINGS_URI,rowId);
					getContext().getContentResolver().notifyChange(settingURL,null);
					if (mBackupManager != null)
					    mBackupManager.dataChanged();
				}		
				else
					throw new SQLException("Failed to insert row into " + url);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknow URI "+url);
		}
		return settingURL;
	}
	@Override
	public boolean onCreate(){
		boolean bCreated = false;
		try{
			Context ctx = getContext();
			mOpenHelper = new DatabaseHelper(ctx);
			mBackupManager = null;
			bCreated = true;
		}catch(RuntimeException e){
			
		}
		return bCreated;
	}
	/**
	 * A settings/# URI restricts rows to that id ahead of the caller's own selection. The cursor
	 * is registered on the query URI, so notifyChange from the write methods reaches it.
	 */
	public Cursor query(Uri url,String[] projection,String selection,String[] selectionArgs,String sortOrder){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URL_MATCHER.match(url)){
			case SETTINGS:
				qb.setTables("settings");
				break;
			case SETTINGS_ID:
				qb.setTables("settings");
				qb.appendWhere("_id="+url.getPathSegments().get(1));
				break;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cur = qb.query(db,projection,selection,selectionArgs,null,null,sortOrder);
		cur.setNotificationUri(getContext().getContentResolver(), url);
		return cur;
	}
	/**
	 * Only the collection URI is accepted. With null values no row is changed and 0 is returned,
	 * but observers are still notified.
	 */
	public int update(Uri url,ContentValues values,String where,String[] whereArgs){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (URL_MATCHER.match(url)){
			case SETTINGS:
				if(values == null){
					db.close();
					count = 0;
				}else
					count = db.update("settings",values,where,whereArgs);
				getContext().getContentResolver().notifyChange(url, null);
				if (mBackupManager != null)
				    mBackupManager.dataChanged();
				break;
			default:
				throw new IllegalArgumentException("Unknown URI "+url);
		}
		return count;
	}
	/**
	 * Collection URI used by clients; insert builds row URIs by appending the new id to it.
	 */
	public static final Uri SETTINGS_URI =  Uri.parse("content://stockset/settings");
}
