/*
 * Lets the user reorder saved stock quotes by dragging rows in a list. On creation the quotes are
 * loaded once into the rlist array, which is the only ordered state: the adapter reads from it by
 * index, the drop listener reorders it in place, and the Done button sends its current order to
 * StockUtil and records a change time before closing. Cancel closes without saving, so the loaded
 * order is discarded.
 */
package com.htc.android.Stock;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.widget.Title1;

import java.util.Calendar;

public class RearrangeStock extends Activity {
    private static final String Tag = "RearrangeStock";
    static boolean isLandscape = false;
    Button btneCancel;
    Button btneDone;
    EditlistAdapter ela;
    View headerview;
    TouchInterceptor lv;
    Cursor mCursor;
    /**
     * Quotes as loaded; rlist is built from them, and only rlist is reordered afterwards.
     */
    Quote[] quoteList;
    Rearrange[] rlist;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.rearrange);
        // This must run before the adapter is attached, since getCount reads rlist.length and
        // would fail on a null array.
        InitRearrange();
        this.lv = (TouchInterceptor) findViewById(R.id.rearrangelv);
        this.lv.setVerticalScrollBarEnabled(true);
        this.ela = new EditlistAdapter(getApplicationContext());
        this.lv.setAdapter(this.ela);
        this.lv.setDragListener(this.mDragListener);
        this.lv.setDropListener(this.mDropListener);
        this.lv.setRemoveListener(this.mRemoveListener);
        // Done and Cancel buttons come from the HTC framework layout
        this.btneDone = (Button) findViewById(34144296);
        this.btneCancel = (Button) findViewById(34144307);
        if (this.btneDone != null) {
            this.btneDone.setText(R.string.done);
            this.btneDone.setOnClickListener(new btnDoneOnclicklistener());
        }
        if (this.btneCancel != null) {
            this.btneCancel.setText(R.string.cancel);
            this.btneCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RearrangeStock.this.finish();
                }
            });
        }
        Title1 title = (Title1) findViewById(R.id.rlrearrangetitle);
        if (title != null) {
            title.setTitle1(R.string.editstock_rearrange);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Starts a global search rather than an in-app one, and returning true marks the request
        // as handled.
        startSearch(null, false, null, true);
        return true;
    }

    /**
     * Copies each loaded quote into a Rearrange entry, keeping its stored sequence in originseq
     * and clearing delflag. When the load returns null, an empty array is used, so the adapter
     * shows an empty list instead of failing.
     */
    private void InitRearrange() {
        this.quoteList = StockUtil.getList(getApplicationContext(), 2, 0, 30);
        if (this.quoteList != null) {
            this.rlist = new Rearrange[this.quoteList.length];
            for (int i = 0; i < this.quoteList.length; i++) {
                this.rlist[i] = new Rearrange();
                this.rlist[i].name = this.quoteList[i].name;
                this.rlist[i].symbol = this.quoteList[i].symbol;
                this.rlist[i].price = this.quoteList[i].price;
                this.rlist[i].change = this.quoteList[i].change;
                this.rlist[i].percent = this.quoteList[i].changePercent;
                this.rlist[i].originseq = this.quoteList[i].sequence;
                this.rlist[i].delflag = false;
                this.rlist[i].type = this.quoteList[i].type;
            }
            return;
        }
        this.rlist = new Rearrange[0];
    }

    private TouchInterceptor.DragListener mDragListener = new TouchInterceptor.DragListener() {
        @Override
        public void drag(int from, int to) {
        }
    };
    private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
        @Override
        public void drop(int from, int to) {
            Rearrange rtmp = new Rearrange();
            // A drop is applied only when the target index is inside the list and differs from the
            // source; from itself is not range-checked here.
            if (to >= 0 && to <= RearrangeStock.this.rlist.length - 1 && from != to) {
                Log.v(RearrangeStock.Tag, "From: " + String.valueOf(from) + " To: " + String.valueOf(to));
                // Bubble the dragged item step by step to its new position
                if (from > to) {
                    // Moving up, from 3 to 1 swaps entries 2 and 3, then 1 and 2, so the dragged
                    // item lands at 1 and the old items 1 and 2 shift down to 2 and 3.
                    for (int i = from; i > to; i--) {
                        rtmp = RearrangeStock.this.rlist[i - 1];
                        RearrangeStock.this.rlist[i - 1] = RearrangeStock.this.rlist[i];
                        RearrangeStock.this.rlist[i] = rtmp;
                    }
                } else if (from < to) {
                    // Moving down mirrors this: from 1 to 3 swaps 1 and 2, then 2 and 3, shifting
                    // the items in between up by one.
                    for (int i = from; i < to; i++) {
                        rtmp = RearrangeStock.this.rlist[i + 1];
                        RearrangeStock.this.rlist[i + 1] = RearrangeStock.this.rlist[i];
                        RearrangeStock.this.rlist[i] = rtmp;
                    }
                }
            }
            ((EditlistAdapter) RearrangeStock.this.lv.getAdapter()).notifyDataSetChanged();
            RearrangeStock.this.lv.invalidate();
        }
    };
    private TouchInterceptor.RemoveListener mRemoveListener = new TouchInterceptor.RemoveListener() {
        @Override
        public void remove(int which) {
        }
    };

    private class btnDoneOnclicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (RearrangeStock.this.rlist != null) {
                RearrangeStock.this.ela = (EditlistAdapter) RearrangeStock.this.lv.getAdapter();
                // Builds a fresh array in the adapter's order, which is the current order of rlist
                // after all drops.
                Rearrange[] editList = new Rearrange[RearrangeStock.this.ela.getCount()];
                for (int i = 0; i < RearrangeStock.this.ela.getCount(); i++) {
                    editList[i] = (Rearrange) RearrangeStock.this.ela.getItem(i);
                }
                // The same list type code used when loading is passed back with the reordered
                // entries.
                StockUtil.rearrange(2, editList);
                // Records the save time, in milliseconds, under the QUOTECHANGE setting.
                StockUtil.updateSetting(RearrangeStock.this.getApplicationContext(), "QUOTECHANGE", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            }
            RearrangeStock.this.finish();
        }
    }

    /**
     * Caches a row's two text views in the row's tag, so reused rows skip the lookups.
     */
    static class AppViewHolder {
        TextView tveName;
        TextView tveSymbol;
    }

    /**
     * Serves rlist directly by position and holds no copy, so reordering rlist and notifying is
     * enough to redraw.
     */
    private class EditlistAdapter extends BaseAdapter {
        ImageView ivMove;
        private LayoutInflater mInflater;
        TextView tveName;
        TextView tveSymbol;

        public EditlistAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return RearrangeStock.this.rlist.length;
        }

        @Override
        public Object getItem(int position) {
            return RearrangeStock.this.rlist[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so after a move an id follows the row and not the
            // quote.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // A new row is inflated only when no recycled view is offered, because recycled rows
            // already carry their holder.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.rearrange_item, RearrangeStock.this.lv, false);
                holder = new AppViewHolder();
                // Text views of the HTC framework list item
                holder.tveSymbol = (TextView) convertView.findViewById(34144416);
                holder.tveName = (TextView) convertView.findViewById(34144420);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            holder.tveSymbol.setText(RearrangeStock.this.rlist[position].symbol);
            holder.tveName.setText(RearrangeStock.this.rlist[position].name);
            return convertView;
        }
    }
}
