/*
 * Fills in the BackupRestoreService hooks for this app: each file path gets a decision, which is
 * overwrite for the stock preferences file and skip for everything else. The init and
 * data-conversion hooks are empty.
 */
package com.htc.android.Stock;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.htc.util.backup.BackupRestoreService;

public class StockBackupRestoreService extends BackupRestoreService {

	private final String TAG = "StockBackupRestoreService";
	private final String Pref = "com.htc.android.Stock_preferences.xml";
	

	public void initBackup() {

	}

	public ActionType determineAction(String model, String android_version,
			String filePath) throws Exception {

		// Only the preferences file is restored
		if (filePath.endsWith(Pref)) {
			// For example, a path ending in "com.htc.android.Stock_preferences.xml" returns
			// OVERWRITE, while a database or any other file falls through to SKIP.
			return ActionType.OVERWRITE;
		}

		return ActionType.SKIP;
	}

	public void convertData(String model, String android_version,
			String folderPath) throws Exception {
	}

	/**
	 * Accepts null and logs any exception from close instead of throwing it.
	 */
	private void closeCursor(Cursor cursor) {
		try {
			if (cursor != null)
				cursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "Close Cursor Error: " + ex.getMessage());
		}
	}

	/**
	 * Closes the database only when it is non-null and still open, and logs any error.
	 */
	private void closeDB(SQLiteDatabase db) {
		try {
			if (db != null && db.isOpen())
				db.close();
		} catch (Exception ex) {
			Log.e(TAG, "Close Databases Error: " + ex.getMessage());
		}
	}
}
