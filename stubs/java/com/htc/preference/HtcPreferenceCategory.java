// Stand-in for the phone maker's framework class com.htc.preference.HtcPreferenceCategory: a
// titled group of preferences, drawn as a header line followed by the rows of its preferences.
package com.htc.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class HtcPreferenceCategory extends HtcPreference {

	private final LinearLayout mGroup;

	public HtcPreferenceCategory(Context context) {
		super(context);
		// The header is not a setting: it takes no clicks.
		mRow.setOnClickListener(null);
		mRow.setClickable(false);
		mRow.setMinimumHeight(dp(32));
		mRow.setBackgroundColor(0xFFE0E0E0);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mGroup = new LinearLayout(context);
		mGroup.setOrientation(LinearLayout.VERTICAL);
		mGroup.addView(mRow);
	}

	@Override
	View getView() {
		return mGroup;
	}

	public void addPreference(HtcPreference preference) {
		mGroup.addView(preference.getView());
	}
}
