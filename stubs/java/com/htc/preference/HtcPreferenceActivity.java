// Stand-in for the phone maker's framework class com.htc.preference.HtcPreferenceActivity: an
// activity that shows an HtcPreferenceScreen as its content.
package com.htc.preference;

import android.app.Activity;

public class HtcPreferenceActivity extends Activity {

	private HtcPreferenceManager mPreferenceManager;

	public HtcPreferenceManager getPreferenceManager() {
		if (mPreferenceManager == null) {
			mPreferenceManager = new HtcPreferenceManager();
		}
		return mPreferenceManager;
	}

	public void setPreferenceScreen(HtcPreferenceScreen screen) {
		setContentView(screen.getView());
	}
}
