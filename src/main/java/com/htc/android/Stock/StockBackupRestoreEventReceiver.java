/*
 * Names StockBackupRestoreService as the service class this BackupRestoreReceiver subclass reports
 * through getServiceClassName.
 */
package com.htc.android.Stock;

import com.htc.util.backup.BackupRestoreReceiver;

public class StockBackupRestoreEventReceiver extends BackupRestoreReceiver {

	@Override
	protected String getServiceClassName() {
		// A fully qualified name, which must match the service class's package and name.
		return "com.htc.android.Stock.StockBackupRestoreService";
	}

}
