/*
 * Turns each content URI under the "stock" authority into a table of stock.db through URL_MATCHER
 * and TABLES, then runs the request on the database the helper opens. A quotes/# URI narrows query
 * and delete to the row whose _id is its last segment. Writes notify observers of their URI, and
 * query registers its cursor on that URI so that held cursors learn of later changes.
 */
package com.htc.android.Stock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Content provider of the "stock" authority over stock.db: the portfolio ("quotes"), the search
 * history ("search") and the stored chart of each symbol and range ("charts").
 */
public class StockProvider extends ContentProvider{
	private SQLiteOpenHelper mOpenHelper;
	private static final String DATABASE_NAME = "stock.db";
	/**
	 * Raising this makes onUpgrade run on an existing database.
	 */
	private static final int DATABASE_VERSION = 1;
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE quotes (_id INTEGER PRIMARY KEY,_name TEXT,_symbol TEXT,_link TEXT,_type TEXT,"
					+ "_sequence REAL,_updatetime INTEGER,_price REAL,_change REAL,_changepercent REAL,_open REAL,"
					+ "_high REAL,_low REAL,_volume INTEGER);");
			db.execSQL("CREATE TABLE search (_id INTEGER PRIMARY KEY,_search TEXT);");
			// One row per symbol and range; the points are "time,close,volume" joined by ';'.
			db.execSQL("CREATE TABLE charts (_id INTEGER PRIMARY KEY,_symbol TEXT,_interval TEXT,_resulttime INTEGER,"
					+ "_marketopen INTEGER,_marketclose INTEGER,_gmtoffset INTEGER,_points TEXT,"
					+ "UNIQUE (_symbol,_interval) ON CONFLICT REPLACE);");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
			// Nothing is copied first, so any upgrade empties the portfolio, history and charts
			// before onCreate rebuilds the tables.
			db.execSQL("DROP TABLE IF EXISTS quotes");
			db.execSQL("DROP TABLE IF EXISTS search");
			db.execSQL("DROP TABLE IF EXISTS charts");
			onCreate(db);
		}
	}
	private static final int QUOTES = 1;
	private static final int QUOTES_ID = 2;
	private static final int SEARCH = 3;
	private static final int CHARTS = 4;
	/**
	 * Indexed by match code: slot 0 is unused and both quotes codes name quotes, so a new URI
	 * needs a code equal to its slot here.
	 */
	private static final String[] TABLES = {null, "quotes", "quotes", "search", "charts"};
	private static final UriMatcher URL_MATCHER;
	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI("stock","quotes",QUOTES);
		URL_MATCHER.addURI("stock","quotes/#",QUOTES_ID);
		URL_MATCHER.addURI("stock","search",SEARCH);
		URL_MATCHER.addURI("stock","charts",CHARTS);
	}
	private static String table(Uri url){
		int match = URL_MATCHER.match(url);
		if (match == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI "+url);
		return TABLES[match];
	}
	/**
	 * A delete on a collection removes the rows of the selection, all of them without one;
	 * quotes/# deletes that row.
	 */
	public int delete(Uri url,String selection,String[] selectionArgs){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		// For quotes/7, get(1) is "7", bound as an argument; the caller's selection is ignored.
		if (URL_MATCHER.match(url) == QUOTES_ID)
			count = db.delete("quotes","_id=?",new String[] {url.getPathSegments().get(1)});
		else
			count = db.delete(table(url),selection,selectionArgs);
		getContext().getContentResolver().notifyChange(url,null);
		return count;
	}
	public String getType(Uri url){
		return null;
	}
	public Uri insert(Uri url, ContentValues initialValues){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(table(url),null,initialValues);
		// SQLiteDatabase.insert returns -1 on failure. On charts, a row with an existing symbol
		// and interval replaces the old one under ON CONFLICT REPLACE and gets a new id instead of
		// failing.
		if (rowId <= 0)
			throw new SQLException("Failed to insert row into " + url);
		Uri rowURL = ContentUris.withAppendedId(url,rowId);
		getContext().getContentResolver().notifyChange(rowURL,null);
		return rowURL;
	}
	@Override
	public boolean onCreate(){
		// SQLiteOpenHelper opens the database lazily, so DatabaseHelper's onCreate or onUpgrade
		// runs at the first getWritableDatabase or getReadableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}
	public Cursor query(Uri url,String[] projection,String selection,String[] selectionArgs,String sortOrder){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table(url));
		if (URL_MATCHER.match(url) == QUOTES_ID) {
			// The id goes in as an escaped literal, as _id='7', ANDed with the caller's selection;
			// the integer column's affinity still matches it to the number.
			qb.appendWhere("_id=");
			qb.appendWhereEscapeString(url.getPathSegments().get(1));
		}
		Cursor cur = qb.query(mOpenHelper.getReadableDatabase(),projection,selection,selectionArgs,null,null,sortOrder);
		cur.setNotificationUri(getContext().getContentResolver(), url);
		return cur;
	}
	public int update(Uri url,ContentValues values,String where,String[] whereArgs){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(table(url),values,where,whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
