/*
 * Builds the stock app's settings screen in code and saves every choice in two stores at once: the
 * SharedPreferences file named by STK_PREFS_NAME, and the name/value rows of SettingProvider,
 * which are reached through StockUtil. onCreate first seeds defaults on a first launch, then reads
 * the sync, auto-update and open-update state, and only then builds the screen, because
 * createPreferenceSettings reads those fields. The two update checkboxes are added only when the
 * launching intent carries ap_settings true; the frequency and colour lists are always added.
 * Change and click callbacks write the new value to both stores and start or cancel the update
 * schedule.
 */
package com.htc.android.Stock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.htc.preference.HtcCheckBoxPreference;
import com.htc.preference.HtcListPreference;
import com.htc.preference.HtcPreference;
import com.htc.preference.HtcPreferenceActivity;
import com.htc.preference.HtcPreferenceCategory;
import com.htc.preference.HtcPreferenceScreen;
import com.htc.widget.HtcAlertDialog;

import java.util.Calendar;

public class Settings extends HtcPreferenceActivity implements HtcPreference.OnPreferenceChangeListener,
		HtcPreference.OnPreferenceClickListener
{
	/**
	 * Keys for the SharedPreferences file. The provider rows are read and written under their own
	 * names, such as "AUTO_FLAG", "INTERVAL" and "PriceColor".
	 */
	public static final String PriceColor = "pricecolor";
	public static final String RaiseColor = "raisecolor";
	public static final String FirstLog = "first_log";
	public static final String UPDTIME = "updtime";
	public static final String INTERVAL = "interval";
	public static final String AUTO_FLAG = "autoflag";
	public static final String OPEN_UPD = "openupd";
	public static final String STK_PREFS_NAME = "com.htc.android.Stock_preferences";
	HtcCheckBoxPreference cbAutosync;
	HtcCheckBoxPreference cbOpenUpdate;
	HtcListPreference lpFreq;
	HtcListPreference lpSetColor;
	Context mContext;
	private String summary_freq;
	private String summary_SetColor;

	/**
	 * Filled in onCreate before the screen is built. bBackgroundSyncEnabled decides whether the
	 * auto-update box can be toggled, and together with auto_flag it decides whether the frequency
	 * list is enabled.
	 */
	boolean bBoolAutoSync;
	int interval,indexColor;
	boolean auto_flag;
	boolean roam_flag;
	boolean bBackgroundSyncEnabled;
	boolean openupdate;
	/**
	 * sp and ed are set at the start of onCreate, before any other use. Each write through ed
	 * below is followed by commit, so it is saved at once.
	 */
	SharedPreferences sp;
	// about storing the preferences
	SharedPreferences.Editor ed;
	private static final String Tag = "Stock";
	private static final String Tag1 = "Settings:   ";
	private static final boolean DEBUG = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		sp = getSharedPreferences(STK_PREFS_NAME, MODE_PRIVATE);
		ed = sp.edit();


		// Boolean.valueOf returns false for null or any text other than "true", so a missing
		// NOFIRSTLOG row counts as a first launch and triggers seeding.
		boolean noFirstLog = Boolean.valueOf(StockUtil.getSettingValue(mContext, "NOFIRSTLOG"));
		if(!noFirstLog)
		{
			firstLoginFromSetting();

		}

        // With a sync account, the auto-update box is usable only when background data and master
        // auto-sync are both on, and its checked state comes from the account's sync flag. Without
        // an account the box is always usable, and its state comes from the stored AUTO_FLAG row.
        if(StockUtil.getStockSyncAccount(mContext) !=null)
        { 
			// if android Settings of 'Background sync' is off
			if(!this.isDataBackgroundSyncEnabled())
			{
				bBackgroundSyncEnabled = false;
			}
			else if(!ContentResolver.getMasterSyncAutomatically())
			{
				bBackgroundSyncEnabled = false;

			}
			else
			{	
				bBackgroundSyncEnabled = true;

			}
			
			auto_flag = StockUtil.isSyncAutomatically(mContext);
        }
        else
        {
			bBackgroundSyncEnabled = true;

			auto_flag = Boolean.valueOf(StockUtil.getSettingValue(mContext, "AUTO_FLAG"));
            
        }

		openupdate = Boolean.valueOf(StockUtil.getSettingValue(mContext, "OPENUPD"));

		// Must come after the reads above and before the listener setup, because lpFreq and
		// lpSetColor are created inside createPreferenceSettings.
		setPreferenceScreen(createPreferenceSettings());

		lpFreq.setOnPreferenceChangeListener(this);
		lpSetColor.setOnPreferenceChangeListener(this);

		// Both checkboxes are null when ap_settings is false, so they get listeners only when they
		// exist.
		if(cbAutosync!=null)
		{
			cbAutosync.setOnPreferenceClickListener(this);
		}

		if(cbOpenUpdate!=null)
		{	
			cbOpenUpdate.setOnPreferenceClickListener(this);
		}

	} 

	/**
	 * Starts a global search with no initial query and reports the request as handled.
	 */
	public boolean onSearchRequested()
	{
		this.startSearch(null, false, null, true);
		return true;
	}

	/*
	 *Function:create the 2 checkboxs and 2 lists.
	 */
	private HtcPreferenceScreen createPreferenceSettings() {
		// Defaults to false when the extra is absent, which leaves out both checkboxes and sets
		// their fields to null.
		boolean apSettings = getIntent().getBooleanExtra(
				"ap_settings", false);

		HtcPreferenceScreen root = getPreferenceManager()
		.createPreferenceScreen(this);

		HtcPreferenceCategory pcSettings = new HtcPreferenceCategory(this);
		pcSettings.setTitle(R.string.category_settings);
		root.addPreference(pcSettings);

		// Indicate whether window receive update when it's opened
		if (apSettings) {
			cbOpenUpdate = new HtcCheckBoxPreference(this);

			cbOpenUpdate.setKey(OPEN_UPD);

			cbOpenUpdate.setTitle(R.string.title_openupdate);
			cbOpenUpdate.setSummary(R.string.summary_openupdate);
			pcSettings.addPreference(cbOpenUpdate);

			cbOpenUpdate.setChecked(openupdate);

			// Indicate whether window receive update automatically
			cbAutosync = new HtcCheckBoxPreference(this);

			cbAutosync.setKey(AUTO_FLAG);

			cbAutosync.setTitle(R.string.title_autosync);
			pcSettings.addPreference(cbAutosync);

			// With background sync off the box is shown but disabled, so automatic updates cannot
			// be turned on from here.
			cbAutosync.setEnabled(bBackgroundSyncEnabled);	
			cbAutosync.setChecked(auto_flag);
		} else {
			cbAutosync = null;
			cbOpenUpdate = null;
		}

		lpFreq = new HtcListPreference(this);
		lpFreq.setEntries(R.array.entries_freq);
		lpFreq.setEntryValues(R.array.entryvalues_freq);
		lpFreq.setTitle(34078885);
		// The stored INTERVAL row selects the checked entry, and that same entry's label becomes
		// the summary.
		int index = lpFreq.findIndexOfValue(StockUtil.getSettingValue(mContext, "INTERVAL"));
		lpFreq.setValueIndex(index);
		lpFreq.setDialogTitle(R.string.dialog_freq);
		lpFreq.setSummary(lpFreq.getEntries()[index]);

		lpFreq.setKey(INTERVAL);

		pcSettings.addPreference(lpFreq);		

		lpSetColor = new HtcListPreference(this);
		lpSetColor.setEntries(R.array.entries_colors);
		lpSetColor.setEntryValues(R.array.entryvalues_colors);
		lpSetColor.setTitle(R.string.title_setcolor);
		lpSetColor.setDialogTitle(R.string.dialog_setcolor);
		Log.v(Tag, Tag1 + sp.getString(RaiseColor, "GREEN"));
		// The PriceColor row holds true for the RED choice and false otherwise, so a missing row
		// selects GREEN.
		if(Boolean.valueOf(StockUtil.getSettingValue(mContext, "PriceColor"))){
			indexColor = lpSetColor.findIndexOfValue("RED");
		}else{
			indexColor = lpSetColor.findIndexOfValue("GREEN");
		}
		Log.v(Tag,Tag1+ String.valueOf(indexColor));
		lpSetColor.setValueIndex(indexColor);
		lpSetColor.setSummary(lpSetColor.getEntries()[indexColor]);
        
		lpSetColor.setKey(RaiseColor);

		pcSettings.addPreference(lpSetColor);
		
		// Sets the auto-update summary from the stored AUTO_FLAG row, not from the checkbox.
		setsummary();
        
        // The frequency list is enabled only when background sync is allowed and automatic updates
        // are on.
        if(bBackgroundSyncEnabled && auto_flag)
		{
              lpFreq.setEnabled(true);
		}
		else 
		{
              lpFreq.setEnabled(false);
		}

		return root;
	}

	/*
	 *Function: Make some actions after change the state of any preference.
	 *Input : preference and new value
	 *Output: True or False 
	 */
	public boolean onPreferenceChange(final HtcPreference pf,
			final Object newValue) {

		// The new frequency is saved to both stores, and the schedule is set again so the interval
		// takes effect. Returning true lets the list keep the new value.
		if (pf == lpFreq) 
		{			
			summary_freq = (String) newValue;
			lpFreq.setSummary(lpFreq.getEntries()[lpFreq.findIndexOfValue(summary_freq)]);

			ed.putString(INTERVAL, summary_freq);
			ed.commit();
			StockUtil.updateSetting(getApplicationContext(), "INTERVAL", summary_freq);
			StockUtil.setSchedule(getApplicationContext());

			if (DEBUG) {
				Log.v(Tag,Tag1 +  " onPreferenceChange of SetFreq");
			}
		} 
		else if (pf == lpSetColor) {
			summary_SetColor = (String) newValue;
			Log.v(Tag, Tag1 + summary_SetColor);
			lpSetColor.setSummary(lpSetColor.getEntries()[lpSetColor.findIndexOfValue(summary_SetColor)]);
			if (DEBUG) {
				Log.v(Tag,Tag1 +  " onPreferenceChange of SetColor");
			}
			// The comparison ignores case. "green" or "GREEN" stores false, and any other value,
			// such as "RED", stores true.
			if(summary_SetColor.toUpperCase().equals("GREEN")){
				ed.putBoolean(PriceColor, false);
				ed.commit();
				StockUtil.updateSetting(mContext, "PriceColor", "false");
			}
			else{
				ed.putBoolean(PriceColor, true);
				ed.commit();
				StockUtil.updateSetting(mContext, "PriceColor", "true");
			}
			// Records the time of the colour change, in milliseconds, in the QUOTECHANGE row.
			StockUtil.updateSetting(mContext, "QUOTECHANGE", String.valueOf(Calendar.getInstance().getTimeInMillis()));
		}
		return true;
	}


	/*
	 *Function: Make some actions when click the 2 checkboxs:Update when opened and Auto updates.
	 *Input : clicked preference
	 *Output: True or False 
	 */
	public boolean onPreferenceClick(HtcPreference pf) {
		// The checkbox state seen in this callback is written to both stores as the open-update
		// flag.
		if (pf == cbOpenUpdate) {
			if (cbOpenUpdate.isChecked()) 
			{
				StockUtil.updateSetting(mContext, "OPENUPD", "true");
				ed.putBoolean(OPEN_UPD, true);
				ed.commit();
			} 
			else
			{
				StockUtil.updateSetting(mContext, "OPENUPD", "false");
				ed.putBoolean(OPEN_UPD, false);
				ed.commit();
			}
			Log.v(Tag, Tag1 + "Set Update when opened: "
					+ StockUtil.getSettingValue(mContext, "OPENUPD"));
		} 
		else 
		{	
			// Turning auto-update on needs confirmation. The box stays checked while the dialog is
			// open, and the stored AUTO_FLAG changes only when a button is pressed.
			if (pf == cbAutosync && cbAutosync.isChecked()) 
			{
				// Ask for confirmation before turning on automatic updates
				HtcAlertDialog dialog = new HtcAlertDialog.Builder(this).setTitle(34078876)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(34078877)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Yes enables the frequency list, stores true, refreshes the summary from
						// the new row and starts the schedule. With a sync account, its automatic
						// sync is turned on too.
						lpFreq.setEnabled(true);
						StockUtil.updateSetting(mContext, "AUTO_FLAG", "true");
						setsummary();
						StockUtil.setSchedule(mContext);
						ed.putBoolean(AUTO_FLAG, true);
						ed.commit();

                        if (StockUtil.getStockSyncAccount(mContext) != null)
						{ // If we have an active
							// account, then schedule
							// future synchronizations
                            StockUtil.setSyncAutomatically(mContext, true);

						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// No unchecks the box, disables the frequency list, stores false, cancels
						// the schedule and, with an account, turns automatic sync off.
						cbAutosync.setChecked(false);
						setsummary();
						lpFreq.setEnabled(false);
						StockUtil.updateSetting(mContext, "AUTO_FLAG", "false");
						StockUtil.cancelSchedule(mContext);
						ed.putBoolean(AUTO_FLAG, false);
						ed.commit();

						if (StockUtil.getStockSyncAccount(mContext) != null)
						{
                            StockUtil.setSyncAutomatically(mContext, false);

						}
					}
				})
				.create();
				// Back or a tap outside leaves the setting off, as it was before the click.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					// Unlike No, this only unchecks the box: the stored AUTO_FLAG, the frequency
					// list and the schedule are left as they were.
					public void onCancel(DialogInterface dialog) {
						cbAutosync.setChecked(false);
					}
				});
				dialog.show();
			}			
			else 
			{
				// Runs when the auto-update box is left unchecked. It disables the frequency list,
				// stores false in both stores, cancels the schedule and, with a sync account,
				// turns its automatic sync off.
				lpFreq.setEnabled(false);
				StockUtil.updateSetting(getApplicationContext(), "AUTO_FLAG", "false");
				StockUtil.cancelSchedule(mContext);
				ed.putBoolean(AUTO_FLAG, false);
				ed.commit();

                if (StockUtil.getStockSyncAccount(mContext) != null) {
					StockUtil.setSyncAutomatically(mContext,false);

				}
			}
			setsummary();
		}
		return true;
	}

	/*
	 *Function: Set summary for autosync
	 *Input : None
	 *Output: None
	 */
	public void setsummary() {
		// Does nothing when the checkbox is absent. Otherwise a missing or non-"true" AUTO_FLAG
		// row shows the "no" summary.
		if (cbAutosync != null) {
			if (!Boolean.valueOf(StockUtil.getSettingValue(mContext, "AUTO_FLAG"))){
				cbAutosync.setSummary(R.string.summary_autosync_no);}
			else
				cbAutosync.setSummary(R.string.summary_autosync_yes);
		}
	}


	/*
	 *Function: Check whether background sync is enabled in android settings.
	 *Input : None
	 *Output: if data background sync is enabled
	 */
	private boolean isDataBackgroundSyncEnabled()
	{
		// Reports the system background-data setting, which onCreate checks before the master
		// auto-sync switch.
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		return connManager.getBackgroundDataSetting();
	}

	/**
	 * Runs on a first launch. It marks NOFIRSTLOG true so later onCreate calls skip this method.
	 * It sets auto_flag from the sync account's sync flag, or false when there is no account, and
	 * it writes the default preferences before copying them into provider rows.
	 */
	public void firstLoginFromSetting(){
		Log.v(Tag,Tag1+"Stock first login from Settings called---");
		ed.putBoolean(FirstLog, false);
		ed.commit();
		StockUtil.updateSetting(getApplicationContext(), "NOFIRSTLOG", "true");
		StockUtil.initialize1(mContext);
		// Read customization data
		StockUtil.getCustomerizationData();

		if(StockUtil.getStockSyncAccount(mContext) !=null)
		{
			auto_flag = StockUtil.isSyncAutomatically(mContext);
		}
		else
		{
			auto_flag = false;
		}
		// These SharedPreferences values are written first because the row values below read
		// AUTO_FLAG back from sp.
		ed.putBoolean(AUTO_FLAG, auto_flag);
		ed.commit();
		ed.putBoolean(OPEN_UPD, true);
		ed.commit();
		// Looks for a CUSTOMECHANGE row. When none exists, a CUSTOMECHANGE row with value false is
		// inserted along with the other defaults; otherwise only the other nine names are
		// inserted.
		Cursor cur = this.getContentResolver().query(SettingProvider.SETTINGS_URI, null,
				"_name=" + "'" + "CUSTOMECHANGE" + "'", null, null);
		ContentValues values = new ContentValues();
		ContentResolver mContentResolver =this.getContentResolver();
		if(cur.getCount() == 0){
			String name[] = {"AUTO_FLAG", "UPDTIME", "INTERVAL", "FirstLog", "PriceColor","QUOTECHANGE",
					"NOFIRSTLOG", "SCANNED", "CUSTOMECHANGE","OPENUPD"};
			// value[i] pairs with name[i]. INTERVAL falls back to "60" and PriceColor to false
			// when SharedPreferences has no entry for them.
			String value[] = {String.valueOf(sp.getBoolean(AUTO_FLAG, false)), "0",
					sp.getString(INTERVAL, "60"), "false", String.valueOf(sp.getBoolean(PriceColor, false)),
					"0", "true", "false", "false","true"};
			for(int i=0; i<name.length;i++){
				// The same ContentValues object is reused, with each pass overwriting _name and
				// _value, and the provider copies it before inserting. A null result is only
				// logged, and the loop goes on.
				values.put("_name", name[i]);
				values.put("_value",  value[i]);
				if (mContentResolver.insert(SettingProvider.SETTINGS_URI, values) != null) { 
					Log.i(Tag, "insert success"); 
				} 
				else{
					Log.i(Tag, "insert fail"); 
				} 	
			}
		}
		else{
			String name[] = {"AUTO_FLAG", "UPDTIME", "INTERVAL", "FirstLog", "PriceColor","QUOTECHANGE",
					"NOFIRSTLOG", "SCANNED","OPENUPD"};
			String value[] = {String.valueOf(sp.getBoolean(AUTO_FLAG, false)), "0",
					sp.getString(INTERVAL, "60"), "false", String.valueOf(sp.getBoolean(PriceColor, false)),
					"0", "true", "false","true",};
			for(int i=0; i<name.length;i++){
				values.put("_name", name[i]);
				values.put("_value",  value[i]);
				if (mContentResolver.insert(SettingProvider.SETTINGS_URI, values) != null) { 
					Log.i(Tag, "insert success"); 
				} 
				else{
					Log.i(Tag, "insert fail"); 
				} 	
			}
		}
		if(cur != null) cur.close();
		// The update schedule is started only when automatic updates ended up on.
		if(auto_flag)
		{
			StockUtil.setSchedule(getApplicationContext());
		}
	}
}
