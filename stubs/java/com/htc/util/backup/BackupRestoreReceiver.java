// Stand-in for the phone maker's framework class com.htc.util.backup.BackupRestoreReceiver: on a
// backup/restore broadcast it starts the app's BackupRestoreService (named by the subclass) in
// the receiving package, passing the broadcast's extras on.
package com.htc.util.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BackupRestoreReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.htc.util.backup.BACKUP_RESTORE";

	/** Full class name of the service that does the work. */
	protected abstract String getServiceClassName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(ACTION);
		service.setClassName(context.getPackageName(), getServiceClassName());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			service.putExtras(extras);
		}
		context.startService(service);
	}
}
