// Stand-in for the phone maker's framework class com.htc.widget.TabSwitchActivity: an
// ActivityGroup whose content holds a TabSwitchHost; getTabHost() finds it and sets it up with
// this group's LocalActivityManager, so each tab starts its activity inside the tab content.
package com.htc.widget;

import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;

public class TabSwitchActivity extends ActivityGroup {

	private TabSwitchHost mTabHost;

	public TabSwitchHost getTabHost() {
		if (mTabHost == null) {
			mTabHost = findHost(getWindow().getDecorView());
			mTabHost.setup(getLocalActivityManager());
		}
		return mTabHost;
	}

	private static TabSwitchHost findHost(View view) {
		if (view instanceof TabSwitchHost) {
			return (TabSwitchHost) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TabSwitchHost host = findHost(group.getChildAt(i));
				if (host != null) {
					return host;
				}
			}
		}
		return null;
	}
}
