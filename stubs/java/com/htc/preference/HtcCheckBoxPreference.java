// Stand-in for the phone maker's framework class com.htc.preference.HtcCheckBoxPreference: a
// preference row with a check box; a click toggles the check before the click listener runs.
package com.htc.preference;

import android.content.Context;
import android.widget.CheckBox;

public class HtcCheckBoxPreference extends HtcPreference {

	private final CheckBox mCheckBox;
	private boolean mChecked = false;

	public HtcCheckBoxPreference(Context context) {
		super(context);
		mCheckBox = new CheckBox(context);
		// The row takes the clicks, the box only shows the state.
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		mRow.addView(mCheckBox);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		mCheckBox.setChecked(checked);
	}

	public boolean isChecked() {
		return mChecked;
	}

	@Override
	protected void onClick() {
		setChecked(!mChecked);
	}
}
