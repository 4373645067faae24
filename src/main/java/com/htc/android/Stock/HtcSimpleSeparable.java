/*
 * Answers the list-separator callbacks with fixed values: it never draws on the item, and it asks
 * for separation only when it was built with false.
 */
package com.htc.android.Stock;

import com.htc.widget.HtcListItemSeparable;

public class HtcSimpleSeparable implements HtcListItemSeparable{

	private boolean isSeparator = false;
	
	public HtcSimpleSeparable(boolean isSeparator) {
		this.isSeparator = isSeparator;
	}

	public boolean shouldDrawOnThis() {
		return false;
	}

	public boolean shouldSeparate(Object listitem) {
		return !isSeparator;
	}

	
	
}
