// Stand-in for the phone maker's framework class com.htc.widget.HtcListView: a plain ListView
// whose item listeners are the HtcAdapterView ones, passing the row view and its position.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HtcListView extends ListView implements HtcAdapterView<ListAdapter> {

	public HtcListView(Context context) {
		super(context);
	}

	public HtcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(HtcListView.this, view, position, id);
			}
		});
	}

	public void setOnItemLongClickListener(final HtcAdapterView.OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return listener.onItemLongClick(HtcListView.this, view, position, id);
			}
		});
	}

	/** The list draws no bottom border in this stand-in. */
	public void setBottomBorderHeight(int height) {
	}
}
