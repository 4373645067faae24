// Stand-in for the phone maker's framework class com.htc.preference.HtcListPreference: a
// preference whose click opens a single-choice dialog of its entries; the picked entry's value is
// offered to the change listener and kept when the listener agrees.
package com.htc.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class HtcListPreference extends HtcPreference {

	private CharSequence[] mEntries;
	private CharSequence[] mEntryValues;
	private String mValue;
	private CharSequence mDialogTitle;

	public HtcListPreference(Context context) {
		super(context);
	}

	public void setEntries(int entriesResId) {
		mEntries = mContext.getResources().getTextArray(entriesResId);
	}

	public CharSequence[] getEntries() {
		return mEntries;
	}

	public void setEntryValues(int entryValuesResId) {
		mEntryValues = mContext.getResources().getTextArray(entryValuesResId);
	}

	public void setDialogTitle(int dialogTitleResId) {
		mDialogTitle = mContext.getText(dialogTitleResId);
	}

	/** Index of the value among the entry values, or -1 when it is not one of them. */
	public int findIndexOfValue(String value) {
		if (value != null && mEntryValues != null) {
			for (int i = 0; i < mEntryValues.length; i++) {
				if (value.equals(mEntryValues[i].toString())) {
					return i;
				}
			}
		}
		return -1;
	}

	public void setValueIndex(int index) {
		mValue = mEntryValues[index].toString();
	}

	@Override
	protected void onClick() {
		if (mEntries == null || mEntryValues == null) {
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mDialogTitle)
				.setSingleChoiceItems(mEntries, findIndexOfValue(mValue),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String value = mEntryValues[which].toString();
								if (callChangeListener(value)) {
									mValue = value;
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
