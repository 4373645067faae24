// Stand-in for the phone maker's framework class com.htc.widget.HtcAdapterView: the type a list
// passes to its item listeners. HtcListView implements it, so it is an interface here.
package com.htc.widget;

import android.view.View;

public interface HtcAdapterView<T> {

	/** Called when a row of the list is clicked. */
	public interface OnItemClickListener {
		void onItemClick(HtcAdapterView<?> parent, View view, int position, long id);
	}

	/** Called when a row of the list is long-pressed; returns true when the press is consumed. */
	public interface OnItemLongClickListener {
		boolean onItemLongClick(HtcAdapterView<?> parent, View view, int position, long id);
	}
}
