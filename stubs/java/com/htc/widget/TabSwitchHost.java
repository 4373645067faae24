// Stand-in for the phone maker's framework class com.htc.widget.TabSwitchHost: a frame that wraps
// a real android.widget.TabHost (id @android:id/tabhost) from its layout and turns its own tab
// specs into TabHost tabs, so each tab's Intent runs an activity embedded in the tab content.
package com.htc.widget;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TabHost;

public class TabSwitchHost extends FrameLayout {

	private TabHost mTabHost;

	public TabSwitchHost(Context context) {
		super(context);
	}

	public TabSwitchHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called once by TabSwitchActivity; the tabs' activities then run in this manager. */
	void setup(LocalActivityManager activityGroup) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(activityGroup);
	}

	public TabSpec newTabSpec(String tag) {
		return new TabSpec(tag);
	}

	public void addTab(TabSpec spec) {
		mTabHost.addTab(mTabHost.newTabSpec(spec.mTag).setIndicator(spec.mLabel, spec.mIcon).setContent(spec.mIntent));
	}

	public void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	public static class TabSpec {
		private final String mTag;
		private CharSequence mLabel;
		private Drawable mIcon;
		private Intent mIntent;

		TabSpec(String tag) {
			mTag = tag;
		}

		/** Shows the label with the first drawable as icon; the other two images are not used. */
		public TabSpec setIndicator(CharSequence label, Drawable icon, Drawable icon2, Drawable icon3) {
			mLabel = label;
			mIcon = icon;
			return this;
		}

		public TabSpec setContent(Intent intent) {
			mIntent = intent;
			return this;
		}
	}
}
