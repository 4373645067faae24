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

	private int mBottomBorderHeight = 0;

	public HtcListView(Context context) {
		super(context);
	}

	public HtcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener((AdapterView.OnItemClickListener) null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(HtcListView.this, view, position, id);
			}
		});
	}

	public void setOnItemLongClickListener(final HtcAdapterView.OnItemLongClickListener listener) {
		if (listener == null) {
			super.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) null);
			return;
		}
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return listener.onItemLongClick(HtcListView.this, view, position, id);
			}
		});
	}

	/** The list draws no bottom border in this stand-in; the height is only kept. */
	public void setBottomBorderHeight(int height) {
		mBottomBorderHeight = height;
	}
}
