// Stand-in for the phone maker's framework class com.htc.preference.HtcPreferenceManager: what
// HtcPreferenceActivity.getPreferenceManager() returns; it makes empty preference screens.
package com.htc.preference;

import android.content.Context;

public class HtcPreferenceManager {

	HtcPreferenceManager() {
	}

	public HtcPreferenceScreen createPreferenceScreen(Context context) {
		return new HtcPreferenceScreen(context);
	}
}
