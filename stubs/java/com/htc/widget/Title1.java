// Stand-in for the phone maker's framework class com.htc.widget.Title1: a TextView used as a
// screen title, whose text is set from a string resource.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Title1 extends TextView {

	public Title1(Context context) {
		super(context);
	}

	public Title1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle1(int resId) {
		setText(resId);
	}
}
