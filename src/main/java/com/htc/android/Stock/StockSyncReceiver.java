/*
 * Handles two broadcasts. On boot it restores the periodic update schedule only when the stored
 * "AUTO_FLAG" setting reads true. On the "sync_stock" action it asks the sync framework to run the
 * "stock" authority for the stock sync account right away.
 */
package com.htc.android.Stock;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StockSyncReceiver extends BroadcastReceiver {
	private static final String TAG = "Stock";
	private static final String TAG1 = "StockSyncRecv: ";
	private static final boolean DEBUG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			if(DEBUG) Log.i(TAG, TAG1 + "BOOT_COMPLETE");
			String strValue = StockUtil.getSettingValue(context, "AUTO_FLAG");
			// Boolean.valueOf is true only for "true", ignoring case, so null or any other text
			// leaves the schedule unset.
			if(strValue != "0" && Boolean.valueOf(strValue))
				StockUtil.setSchedule(context);
		} else if(action.equals("sync_stock")) {
			if(DEBUG) Log.i(TAG, TAG1 + "SYNC_STOCK");
			Account mAccount = StockUtil.getStockSyncAccount(context);
			Bundle bundle = new Bundle();
		    // The manual-sync extra makes this request ignore the user's sync settings.
		    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		    ContentResolver.requestSync(mAccount, "stock", bundle);
		}
	}
}
