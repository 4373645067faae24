package com.htc.customization;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stand-in for the device's customization settings (authority "customization_settings").
 * content://customization_settings/SettingTable/<table> lists the rows of the data file
 * <table>.txt as (key, value); a key is a path such as default_stocks/plenty_set1/symbol.
 */
public class CustomizationSettingsProvider extends ContentProvider {
	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
		InputStream data = getClass().getResourceAsStream("/" + uri.getLastPathSegment() + ".txt");
		if (data == null)
			return cursor;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(data, "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				int eq = line.indexOf('=');
				if (!line.startsWith("#") && eq > 0)
					cursor.addRow(new Object[] { line.substring(0, eq), line.substring(eq + 1) });
			}
			in.close();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return cursor;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
