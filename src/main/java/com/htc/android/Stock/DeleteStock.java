/*
 * Lists the stored quotes, each with a check box, so the user can mark rows for removal, then
 * hands the whole list back to StockUtil. InitRearrange copies each Quote into a Rearrange row
 * with delflag cleared. The adapter draws from that array, and each row click toggles delflag and
 * a count that enables the delete button only while at least one row is marked. Pressing delete
 * passes every row, marked or not, to StockUtil.rearrange, records the change time under
 * QUOTECHANGE and closes the screen; cancel just closes it.
 */
package com.htc.android.Stock;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;
import com.htc.widget.Title1;

import java.util.Calendar;

public class DeleteStock extends Activity implements HtcAdapterView.OnItemClickListener {
	static private final String Tag = "DeleteStock";
	HtcListView lv;
	EditlistAdapter ela;
	
	Cursor mCursor;
	/**
	 * Number of rows currently marked, kept in step with delflag by onItemClick.
	 */
	int deletecount = 0;
	Button btndDone,btndCancel;
	/**
	 * Row model with one entry per quote, built before the adapter is created.
	 */
	Rearrange[] rlist;
	Quote[] quoteList;
	TextView tv;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.deletestock);
		// Runs before the adapter is set, because getCount reads rlist.
		InitRearrange();
		lv = (HtcListView) findViewById(R.id.htclvDelete);		
		ela = new EditlistAdapter(getApplicationContext());
		lv.setAdapter(ela);
		lv.setOnItemClickListener(this);		
		lv.setFastScrollEnabled(false);
		lv.setFocusableInTouchMode(false);
		lv.setVerticalScrollBarEnabled(true);
		btndDone = (Button)findViewById(R.id.btnDelete);
		btndCancel = (Button)findViewById(R.id.btnDeleteCancel);
		// The button starts disabled because no row is marked yet.
		setDeleteBtnStatus();
		if (btndDone != null) {
			btndDone.setText(R.string.delete);
			btndDone.setOnClickListener(new btnDoneOnclicklistener());
		}
		if (btndCancel != null) {
			btndCancel.setText(R.string.cancel);
			btndCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		Title1 title = (Title1)findViewById(R.id.rldeletetitle);
		if(title!= null){
			title.setTitle1(R.string.editstock_remove);
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		// Starts a global search with no initial query; returning true marks the request as
		// handled.
		startSearch(null, false, null, true);
		return true;
	}

	private void InitRearrange() {
		// A null result leaves an empty row array, so the adapter shows no rows.
		this.quoteList = StockUtil.getList(getApplicationContext(), 2, 0, 30);
		if (quoteList != null) {
			rlist = new Rearrange[quoteList.length];
			for (int k = 0; k < quoteList.length; k++) {
				rlist[k] = new Rearrange();
				rlist[k].name = quoteList[k].name;
				rlist[k].symbol = quoteList[k].symbol;
				rlist[k].price = quoteList[k].price;
				rlist[k].change = quoteList[k].change;
				rlist[k].percent = quoteList[k].changePercent;
				rlist[k].type = quoteList[k].type;
				rlist[k].delflag = false;
			}
		}
		else{
			rlist = new Rearrange[0];
		}
	}
	
	/**
	 * Caches a row's views in the view tag, so recycled rows skip the findViewById lookups.
	 */
	static class AppViewHolder {
		TextView tveSymbol;
		TextView tveName;		
		CheckBox cbxeDelete;
	}
	private class EditlistAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		TextView tveSymbol;
		TextView tveName;
		ImageView ivMove;
		
				
		public EditlistAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return rlist.length;
		}

		public Object getItem(int position) {
			return rlist[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views keep their last state, so the check box drawable and checked state are
		 * reset from delflag for every position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(33751074,lv,false);
				holder = new AppViewHolder();
				holder.tveSymbol = (TextView) convertView
						.findViewById(R.id.appsbox_symbol);
				holder.tveName = (TextView) convertView
						.findViewById(R.id.appsbox_name);				
				holder.cbxeDelete = (CheckBox) convertView
						.findViewById(R.id.appsbox_search);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			holder.tveSymbol.setText(rlist[position].symbol);
			holder.tveName.setText(rlist[position].name);		
			// The box ignores its own clicks; toggling goes through onItemClick on the whole row.
			holder.cbxeDelete.setClickable(false);

			if (rlist[position].delflag) {
				holder.cbxeDelete.setButtonDrawable(33685803);
				holder.cbxeDelete.setChecked(true);
			} else {
				holder.cbxeDelete.setButtonDrawable(33685801);
				holder.cbxeDelete.setChecked(false);
			}
			holder.cbxeDelete.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
 
	private class btnDoneOnclicklistener implements android.view.View.OnClickListener{
		public void onClick(View v) {
			int i;

			if (rlist != null) {
				// Copies all rows, including unmarked ones; each row's delflag tells which rows
				// are to be deleted.
				Rearrange[] editList = new Rearrange[ela.getCount()];
				for (i = 0; i < ela.getCount(); i++) {
					editList[i] = (Rearrange)(ela.getItem(i));
				}
				StockUtil.rearrange(2, editList); 
				// Stores the current time in milliseconds, as text, under QUOTECHANGE.
				StockUtil.updateSetting(getApplicationContext(), "QUOTECHANGE", String.valueOf(Calendar.getInstance().getTimeInMillis()));
			}
			finish();    
		}
		
	}
	 
	/**
	 * Reads the clicked row's check box rather than delflag, and getView keeps the two in step.
	 * Example: marking two rows gives deletecount 2; unmarking one leaves 1, and the button stays
	 * enabled.
	 */
	public void onItemClick(HtcAdapterView<?> parent, View view, int position, long id) {
		CheckBox vv = (CheckBox) view.findViewById(R.id.appsbox_search);
		if (!vv.isChecked()) {
			vv.setChecked(true);
			vv.setButtonDrawable(33685803);
			rlist[position].delflag = true;
			deletecount++;
			setDeleteBtnStatus();
		} else {
			vv.setChecked(false);
			vv.setButtonDrawable(33685801);
			rlist[position].delflag = false;
			deletecount--;
			setDeleteBtnStatus();
		}
	}
	
	private void setDeleteBtnStatus(){
		if(deletecount==0)
			btndDone.setEnabled(false);
		else
			btndDone.setEnabled(true);
	}
	
}
