/*
 * Handles the customization-change broadcast, and ignores every other action. It marks
 * CUSTOMECHANGE as "true" in the settings provider: the row is inserted when absent, or updated
 * when present unless NOFIRSTLOG reads as true. It then registers the Stocks account, makes it
 * syncable for the "stock" authority, and turns auto-sync on or off from the AUTO_FLAG setting.
 */
package com.htc.android.Stock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class StockCustomerizationChange extends BroadcastReceiver {
	/**
	 * Log tag
	 */
	private static final String Tag = "StockCustomizationChange"; 
	private static final boolean DEBUG = true;
	

	private static final String BROADCAST_INTENT_ACTION_CUSTOMIZATION = "android.htc.intent.action.CUSTOMIZATION_CHANGE";
	
	SharedPreferences sp;
	SharedPreferences.Editor ed;
    /** {@inheritDoc} */
	public void onReceive(final Context context, final Intent intent) {

	 if (DEBUG) Log.v(Tag, "StockCustomerization Receiver called");
		if (intent.getAction().equals(BROADCAST_INTENT_ACTION_CUSTOMIZATION)) {
			if (DEBUG) Log.v(Tag, "BROADCAST_INTENT_ACTION_CUSTOMIZATION");
			Cursor cur = context.getContentResolver()
			.query(SettingProvider.SETTINGS_URI, null,"_name='CUSTOMECHANGE'", null, null);
			
			// With no CUSTOMECHANGE row, one is inserted. With an existing row, it is updated only
			// when NOFIRSTLOG is not "true": Boolean.valueOf ignores case, and null gives false.
			if(cur.getCount() == 0){
				ContentValues vals = new ContentValues();
		        vals.put("_name", "CUSTOMECHANGE");
		        vals.put("_value", "true");
		        Uri uri=context.getContentResolver().insert(SettingProvider.SETTINGS_URI, vals);
		        if(uri!=null)
		        	Log.i(Tag, "insert success");
			}else if(!Boolean.valueOf(StockUtil.getSettingValue(context, "NOFIRSTLOG"))){
				StockUtil.updateSetting(context, "CUSTOMECHANGE","true");
			}
		context.getContentResolver().update(SettingProvider.SETTINGS_URI, null, null, null);
		
		cur.close();
		
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, "Stocks");
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.htc.android.Stock");
		result.putString("CanRemove", "false");
		result.putString("MultipleLogin", "false");

		// These are the same name, type and authority that StockAccountService uses; this bundle
		// additionally carries "CanRemove".
		Account account = new Account("Stocks", "com.htc.android.Stock");
		
		// If the account already exists, addAccountExplicitly returns false, but the syncable flag
		// and auto-sync below are still applied.
		AccountManager.get(context).addAccountExplicitly(account, null, result);
		ContentResolver.setIsSyncable(account, "stock", 1);
		
		if(DEBUG)
		Log.d(Tag, "Set the Settings -> Accounts & sync -> Auto-sync = "+ Boolean.valueOf(StockUtil.getSettingValue(context.getApplicationContext(), "AUTO_FLAG")));
		
		try {
		    // Any AUTO_FLAG value other than "true" (ignoring case), including null, turns
		    // auto-sync off.
		    if(Boolean.valueOf(StockUtil.getSettingValue(context.getApplicationContext(), "AUTO_FLAG"))) {
		    	ContentResolver.setSyncAutomatically(account, "stock", true);
		    }
		    else {
		    	ContentResolver.setSyncAutomatically(account, "stock", false);
		    }
		} catch (Exception e) {
                    // A failure while reading the setting also leaves auto-sync off.
                    ContentResolver.setSyncAutomatically(account, "stock", false);
		}
	   }
	}
 }
