// Stand-in for the phone maker's framework class com.htc.preference.HtcPreferenceScreen: the root
// of a settings page, a scrolling vertical list of its preferences' rows.
package com.htc.preference;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class HtcPreferenceScreen extends HtcPreference {

	private final ScrollView mScroll;
	private final LinearLayout mList;

	HtcPreferenceScreen(Context context) {
		super(context);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mScroll = new ScrollView(context);
		mScroll.setBackgroundColor(Color.WHITE);
		mScroll.setFillViewport(true);
		mScroll.addView(mList);
	}

	@Override
	View getView() {
		return mScroll;
	}

	public void addPreference(HtcPreference preference) {
		mList.addView(preference.getView());
	}
}
