/*
 * Lets the user search stock symbols, pick one result and add it to the portfolio, then hands that
 * quote back to the launching activity and finishes. Typed text is kept in a search-history
 * provider that also feeds the input field's autocomplete, while StockUtil.search runs the actual
 * lookup and reports back through rclsnr. Results live in quoteList, which QuotelistAdapter draws
 * under a header row showing the result count. Picking a row adds the quote through StockUtil,
 * starts a chain of chart downloads through rclsnrChart and returns the row's text fields as the
 * activity result. A progress dialog covers each search, and failures show rate-limited network
 * dialogs or an invalid-name alert.
 */
package com.htc.android.Stock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Activity state is shared by the lifecycle callbacks, key handlers, list click handler and the
 * two receive listeners; most fields are package-visible and created in onCreate.
 */
public class AddToPortfolio extends Activity implements HtcAdapterView.OnItemClickListener {
	private final static String Tag = "AddtoPortfolio";
	/**
	 * Set to true just before the activity finishes through Back or through Search on an empty
	 * field with no results; onCreate resets it to false.
	 */
	public static boolean Press_Back = false;
	/**
	 * Column 1 of this projection is the "_search" text that every getString(1) call in
	 * SearchListAdapter reads.
	 */
	private static final String[] search_projection = new String[] { BaseColumns._ID, "_search" };
	private static final Uri SEARCH_URI = Uri.parse("content://stock/search");
	RelativeLayout rlyahoofinance ;

	AutoCompleteTextView et = null;

	RelativeLayout rlprompt = null;

	RelativeLayout rlsearchinfo = null;

	TextView tvSearchCount = null;

	ViewGroup mSearchCountArea = null;
	private ImageView mImageView = null;
	
	
	HtcListView lv = null;

	ImageButton btn = null;

	Button btnClear = null;

	QuotelistAdapter qla = null;

	/**
	 * Rows currently shown by QuotelistAdapter; list position p maps to quoteList[p - 1] because
	 * the header row takes position 0.
	 */
	Quote[] quoteList = new Quote[0];

	Quote[] portfolioList = new Quote[0];

	/**
	 * Holds a first result set while a second request started from rclsnr is pending; it is
	 * non-empty only during that wait.
	 */
	Quote[] quoteListTemp = new Quote[0];

	/**
	 * The first response's results for the special-cased search term, kept so they can be scanned
	 * for the "2498.TW" symbol.
	 */
	Quote[] quoteListHTC = new Quote[0];

	String symbol = null;

	InputMethodManager imm = null;
	
	/**
	 * Tracked by hand because the code toggles the soft keyboard itself; the Search key uses it to
	 * decide whether to hide or show the keyboard.
	 */
	boolean mIsSipVisible = true;

	Cursor cursor = null;

	/**
	 * Index into the chart ranges that rclsnrChart requests next; it is reset to 0 right before a
	 * chart download starts.
	 */
	int count = 0;

	TextView Quotedelay20min;

	/**
	 * Opens a finance web page about delayed quotes in the browser when the delay notice is
	 * tapped.
	 */
	private class QuotedelayOnClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
        	if(v!=null){
	           
			        Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse("http://m.yahoo.com/htcwf/finance/delayedquotes"));
					startActivity(it);
        	}
        	
        }
    }

	/**
	 * Opens the finance home web page in the browser when the branding area is tapped.
	 */
	private class FinanceOnClickListener implements View.OnClickListener
    {

        public void onClick(View v)
        {
        	if(v!=null){
	           
			        Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse("http://m.yahoo.com/htcwf/finance"));
					startActivity(it);
        	}
        	
        }
    }
	
	/**
	 * Builds the screen in its starting state: prompt visible, result info hidden, search button
	 * disabled, clear button hidden and keyboard forced open.
	 */
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.quote);
	
		ContentResolver content = getContentResolver();
        // This cursor backs the autocomplete adapter and stays open until a close call in
        // onDestroy, onItemClick or the key handlers.
        cursor = content.query(SEARCH_URI, search_projection, null, null, null);
        SearchListAdapter adp = new SearchListAdapter(getApplicationContext(),cursor);
        LayoutInflater inflater = getLayoutInflater();
        
        // The header row is inflated from a numeric resource id and reuses the quoteSymbol
        // TextView to show the result count.
        mSearchCountArea = (ViewGroup)inflater.inflate(33751122,null);
        tvSearchCount = (TextView) mSearchCountArea.findViewById(R.id.quoteSymbol);
        mSearchCountArea.setTag(new HtcSimpleSeparable(false));
		lv = (HtcListView) findViewById(R.id.htclvAdd);
		lv.setFastScrollEnabled(false);
		lv.setVerticalScrollBarEnabled(false);
		lv.setVerticalFadingEdgeEnabled(false);
	    lv.setFocusableInTouchMode(false);
	    
	    Quotedelay20min = (TextView)findViewById(R.id.quotedelay20mins1);
	    Quotedelay20min.setVisibility(View.GONE);
		rlyahoofinance = (RelativeLayout)findViewById(R.id.yahoofinance1);
		rlyahoofinance.setOnClickListener(new FinanceOnClickListener() );
		Quotedelay20min.setOnClickListener(new QuotedelayOnClickListener());
	    
		qla = new QuotelistAdapter(getApplicationContext());
		
		
		
        // The header must be added before setAdapter and is not selectable, so item clicks land on
        // positions from 1 upward.
        lv.addHeaderView(mSearchCountArea,null,false);
        lv.setAdapter(qla);
        lv.setOnItemClickListener(this);
        
		rlprompt = (RelativeLayout) findViewById(R.id.rlPrompt);
		rlprompt.setVisibility(View.VISIBLE);
		rlsearchinfo = (RelativeLayout) findViewById(R.id.rlsearchinfo);
		rlsearchinfo.setVisibility(View.INVISIBLE);

		et = (AutoCompleteTextView) findViewById(R.id.etInput);
		btn = (ImageButton) findViewById(R.id.imgbtnSearch);
		// The search button stays disabled until etWatcher sees a non-empty input.
		btn.setEnabled(false);
		btn.setImageResource(33686623);
		btnClear = (Button) findViewById(R.id.imgbntClear);
		btnClear.setVisibility(View.INVISIBLE);
		et.setAdapter(adp);

		et.addTextChangedListener(new etWatcher());
		// Clearing the text also fires etWatcher, which marks the input as empty again.
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et.setText("");
				btnClear.setVisibility(View.INVISIBLE);

				btn.setEnabled(false);
				imm.showSoftInput(et, 0);
				mIsSipVisible = true;
			}
		});
		// Runs the search first, then records the upper-cased input in the history if no exact
		// match is stored yet.
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			   v.clearFocus();	
			   processOfListener();
			   
				// The lookup is an exact match on the upper-cased text, so "ibm" and "IBM" count
				// as the same history entry.
				ContentResolver mContentResolver = getContentResolver();
				Cursor cur = mContentResolver.query(SEARCH_URI,
									      new String[] {BaseColumns._ID},
									      "_search=?",
									      new String[] {et.getText().toString().toUpperCase()},
									      "_search ASC");
				
				
				// A null cursor is treated like "not found", so the entry is still inserted.
				if (cur == null) {
						ContentValues cv = new ContentValues();
						cv.put("_search", et.getText().toString().toUpperCase());
						mContentResolver.insert(SEARCH_URI, cv);  
						
				}else{	
						if (cur.getCount() > 0) {
							cur.close();
					        
						}else {
							ContentValues cv = new ContentValues();
							cv.put("_search", et.getText().toString().toUpperCase());
							mContentResolver.insert(SEARCH_URI, cv);  
							cur.close();
						}
				}

			}
		});
		// imm is set only at this point, after the listeners that use it have been attached; they
		// only run on later user input.
		imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		Press_Back = false;
		mIsSipVisible = true;
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);

		mImageView = (ImageView)findViewById(R.id.bottom_corner);
		mImageView.setVisibility(View.VISIBLE);
	}
	
	 /**
	  * mIsPaused gates showWiFiClosedDlg, so the Wi-Fi dialog is never shown while the activity is
	  * not in the foreground.
	  */
	 @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;   
       
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    } 
    @Override
	protected void onStart() {
		super.onStart();
		
		StockUtil.initialize(this);
	}
	
	/**
	 * Dismisses the progress dialog if one was shown, so it does not outlive the visible activity,
	 * and unbinds the service used by StockUtil.
	 */
	public void onStop()
	{
	    super.onStop();
	    if(mIsDialogSearchShowed)
	    	dismissDialog(DIALOG_SEARCHING);
        StockUtil.unbindDCSService(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the search history when the screen goes without Back, search or add.
		cursor.close();
	}

	

	/**
	 * Search acts on the input; Back finishes the activity; Enter only runs the search. Only the
	 * Search branch consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			btn.setImageResource(33686624);
			// Empty input: with no results shown the activity closes; otherwise Search toggles the
			// soft keyboard.
			if(getUserInputStringNullStatus(et)){
				if(IsSearchResultShowEmpty(qla))
				{
					Press_Back = true;
					cursor.close();
				    this.finish();
				}
				else{
					if(getSipVisibleStatus()){
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
					else{
						imm.showSoftInput(et, 0);
					}
					mIsSipVisible = !mIsSipVisible;
				}
			}
			else{
				// Non-empty input takes the same path as the search button: search, then add to
				// history if the text is new.
				processOfListener();
			    ContentResolver mContentResolver = getContentResolver();
				Cursor cur = mContentResolver.query(SEARCH_URI,
									      new String[] {BaseColumns._ID},
									      "_search=?",
									      new String[] {et.getText().toString().toUpperCase()},
									      "_search ASC");
				
				
				if (cur == null) {
						ContentValues cv = new ContentValues();
						cv.put("_search", et.getText().toString().toUpperCase());
						mContentResolver.insert(SEARCH_URI, cv);  
						
				}else{
					
						if (cur.getCount() > 0) {
							cur.close();
					        
				        }else {

					    	ContentValues cv = new ContentValues();
						    cv.put("_search", et.getText().toString().toUpperCase());
						    mContentResolver.insert(SEARCH_URI, cv); 
						    
				        	cur.close();
				   
				        }
				}
				
			}
			return true; 
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns false, so the default handling still runs after finish().
			Press_Back = true;
			cursor.close();
			this.finish();
		}
		else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			
			// Enter arrives here from dispatchKeyEvent only when the input is non-empty.
			processOfListener();
		}

		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		// With non-empty input, ENTER runs the search through onKeyDown once, on its key down, and
		// is still passed on for normal handling.
		if(!mIsEmptyString){
			switch (keycode){
					case KeyEvent.KEYCODE_ENTER:
						if (event.getAction() == KeyEvent.ACTION_DOWN)
							onKeyDown(KeyEvent.KEYCODE_ENTER,event);
						break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Adds the tapped result to the portfolio unless the portfolio already has 30 entries or the
	 * quote is already stored.
	 */
	public void onItemClick(HtcAdapterView<?> parent, View view, int position,
			long id) {

		TextView tvqSymbol = (TextView) view.findViewById(R.id.quoteSymbol) ;
		symbol = tvqSymbol.getText().toString();
		TextView tvqName = (TextView) view.findViewById(R.id.quoteCompName);
		String name = tvqName.getText().toString();

		TextView price = (TextView) view.findViewById(R.id.quoteLast);
		String sprice = price.getText().toString();
		TextView change = (TextView) view.findViewById(R.id.quoteChange);
		String schange = change.getText().toString();
		TextView changePercent = (TextView) view.findViewById(R.id.quoteChangePercent);
		String schangePercent = changePercent.getText().toString();

		// A null list counts as an empty portfolio, so with 29 stored quotes one more can be added
		// and with 30 the limit dialog is shown.
		portfolioList = StockUtil.getList(getApplicationContext(), 2, 0, 30);
	
		if (portfolioList==null)
			portfolioList = new Quote[0];

		if (portfolioList.length < 30) {
			schangePercent = schangePercent.replace("%", "");

			// Position 0 is the header; for position 3 the numbers come from quoteList[2].
			if (position > 0) {
				Quote quotes = new Quote(name, symbol,
							quoteList[position - 1].price, quoteList[position - 1].change,
							quoteList[position - 1].changePercent,
							0f, 0f, 0f, 0L, null, "getquotes",
							0f, 0L);
				// A return value of 0 from addQuote is treated as "already in the portfolio" and
				// only shows a notice.
				if(StockUtil.addQuote(quotes)==0){
					showStockExistDlg();
				}
				else{
					// Stores the current time under the QUOTECHANGE setting when a quote is added.
					StockUtil.updateSetting(getApplicationContext(), "QUOTECHANGE", String.valueOf(Calendar.getInstance().getTimeInMillis()));
		
					Intent intent=getIntent();
					intent.putExtra("symbol", symbol);
					intent.putExtra("name", name);
					intent.putExtra("price", sprice);
					intent.putExtra("change", schange);
					intent.putExtra("changePercent", schangePercent);
					
					// The caller's "position" extra is passed back unchanged, defaulting to 0 when
					// absent.
					intent.putExtra("position", getIntent().getIntExtra("position", 0));
					
					setResult(RESULT_OK,intent);
		
					
					// count must be 0 before getAllChart so that rclsnrChart starts at the first
					// range.
					cursor.close();
					count=0;
					StockUtil.getAllChart(rclsnrChart, symbol);
					
					this.finish();
				}
			}
		} else {
			showOverMaxStockDlg();
		}
		
	}

	/**
	 * Requests one chart range for the symbol and reports back through rclsnrChart, which keeps
	 * the chain going.
	 */
	public void toGetChart(String symbol, String range) {
		StockUtil.getChart(rclsnrChart, symbol, range, true);
	}

	/**
	 * Each response asks for the next range: with count 0 it requests "5d" and moves to 1, and so
	 * on up to "2y" at count 5; from count 6 on, responses trigger nothing more.
	 */
	StockUtil.OnReceiveListener rclsnrChart = new StockUtil.OnReceiveListener() {
		public void onReceive(FinanceResponse resp) {
			String[] ss = { "5d", "1m", "3m", "6m", "1y", "2y" };

			if (count == 0) {
				toGetChart(symbol, ss[0]);
			}
			if (count == 1) {
				toGetChart(symbol, ss[1]);
			}
			if (count == 2) {
				toGetChart(symbol, ss[2]);
			}
			if (count == 3) {
				toGetChart(symbol, ss[3]);
			}
			if (count == 4) {
				toGetChart(symbol, ss[4]);
			}
			if (count == 5) {
				toGetChart(symbol, ss[5]);
			}
			count++;
		}
	};

	/**
	 * Fewer decimals for larger values: 12345.6 gives "12346", 1234.56 gives "1234.6", 5.0 gives
	 * "5". Negative values always take the last branch, so -1234.5 gives "-1234.5".
	 */
	private String getformatstring_price(float value) {
		DecimalFormat myformat;
		if(value>=10000){
			myformat = new DecimalFormat("#####");
		}
		else if(value>=1000&&value<10000){
			myformat = new DecimalFormat("####.#");	
		}
		else if(value<1000&&value>=1){
			myformat = new DecimalFormat("###.##");
		}
		else{
			myformat = new DecimalFormat("#.##");
		}
		return myformat.format(value);
	}
	
	/**
	 * Caches a result row's TextViews in the view's tag so recycled rows skip the findViewById
	 * calls.
	 */
	static class AppViewHolder {
        TextView tvqSymbol;
        TextView tvqName;
        TextView tvqPrice;
        TextView tvqChange;
        TextView tvqPercent;
	}
	
	/**
	 * Adapter over the activity's quoteList; after replacing that array, callers must call
	 * notifyDataSetChanged to redraw the rows.
	 */
	private class QuotelistAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        TextView tvqSymbol;
        TextView tvqName;
        TextView tvqPrice;
        TextView tvqChange;
        TextView tvqPercent;
        public QuotelistAdapter(Context context) {
       					
            mInflater = LayoutInflater.from(context);
            // The inflated header layout is discarded; nothing keeps a reference to it.
            mInflater.inflate(R.layout.stockheaderview, null, false);
       }

        public int getCount() {
            return quoteList.length;
        }


        public Object getItem(int position) {
            return quoteList[position];
        }


        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views reuse the holder stored in their tag; price, change and percent are
         * formatted with getformatstring_price, and the percent gets a "%" suffix.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

        	AppViewHolder holder;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.quotelist, lv, false);
                holder = new AppViewHolder();
                holder.tvqSymbol = (TextView) convertView.findViewById(R.id.quoteSymbol);
                holder.tvqName = (TextView) convertView.findViewById(R.id.quoteCompName);
                holder.tvqName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tvqName.setHorizontalFadingEdgeEnabled(true);
                holder.tvqPrice = (TextView) convertView.findViewById(R.id.quoteLast);
                holder.tvqChange = (TextView) convertView.findViewById(R.id.quoteChange);
                holder.tvqPercent = (TextView) convertView.findViewById(R.id.quoteChangePercent);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
	        holder.tvqSymbol.setText(quoteList[position].symbol);
	        holder.tvqName.setText(quoteList[position].name);
	        holder.tvqPrice.setText(getformatstring_price(quoteList[position].price));
	    	holder.tvqChange.setText(getformatstring_price(quoteList[position].change)+" ");
			holder.tvqPercent.setText(getformatstring_price(quoteList[position].changePercent)+"%");
	        return convertView;
        }

  }

	/**
	 * Starts an asynchronous search for the current input, or clears the input when it contains an
	 * apostrophe.
	 */
	public void processOfListener(){
		
		if(!et.getText().toString().contains("'")){
			// The progress dialog is dismissed in rclsnr.onReceive, or below when no search is
			// sent. The flag lets onStop dismiss it if the activity stops first.
			showDialog(DIALOG_SEARCHING);
			mIsDialogSearchShowed = true;
			// When data access is not allowed, the dialog is closed at once and the user is
			// offered the wireless settings instead of a search.
			if(StockUtil.checkCanDataRoaming(getApplicationContext())){
				StockUtil.search(rclsnr,String.valueOf(et.getText()));
			} else {
				dismissDialog(DIALOG_SEARCHING);
				HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.alert_roaming_title));
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.alert_roaming_content);
				
				// Opens the wireless settings screen; a missing settings activity is only logged.
				builder.setPositiveButton(getString(R.string.btn_setting), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							Intent wifiIntent = new Intent(Intent.ACTION_MAIN);
							wifiIntent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
							wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivityForResult(wifiIntent, 0);
							} catch (ActivityNotFoundException er){
								Log.v(Tag, "can not startActivity");
							}	
					}
				});
				
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
				
				
				builder.create().show();
			}
			lv.invalidate();
		}
		else{
			// Input with an apostrophe is dropped and the field is reset as if the clear button
			// had been pressed.
			et.setText("");
			btnClear.setVisibility(View.INVISIBLE);
			btn.setEnabled(false);
			
			imm.showSoftInput(et, 0);
			mIsSipVisible = true;
		}
	}

	/**
	 * Keeps mIsEmptyString, the clear button and the search button's state and image in step with
	 * whether the input is empty.
	 */
	private class etWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				mIsEmptyString= true;
				btnClear.setVisibility(View.INVISIBLE);

				btn.setEnabled(false);
				btn.setImageResource(33686623);

			} else {
				mIsEmptyString= false;
				btnClear.setVisibility(View.VISIBLE);

				btn.setEnabled(true);
				
				btn.setImageResource(33686625);

			}

		}

	}
	/**
	 * Handles search results: success fills the list, status -2 shows a network dialog, and every
	 * other outcome shows the invalid-name alert; in all three cases the progress dialog is
	 * dismissed first.
	 */
	StockUtil.OnReceiveListener rclsnr = new StockUtil.OnReceiveListener() {
		public void onReceive(FinanceResponse resp) {
		   
		    dismissDialog(DIALOG_SEARCHING);
			// Success requires status 0 and type 0; the result is then read as a Quote array.
			if (resp != null && resp.status == 0
					&& resp.type == 0) {
			
				mImageView.setVisibility(View.INVISIBLE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				mIsSipVisible = false;
				quoteList = new Quote[0];

				// A non-empty quoteListTemp means this is the reply to the extra getQuote request:
				// its first quote replaces entry 0 of the saved list, and the saved list becomes
				// the shown one.
				if (quoteListTemp.length > 0) {
					quoteList = (Quote[]) resp.result;
					quoteListTemp[0] = quoteList[0];
					quoteList = quoteListTemp;
					quoteListTemp = new Quote[0];
				}
				// For "HTC", make sure the 2498.TW listing is part of the results
				if (String.valueOf(et.getText()).compareToIgnoreCase("HTC") == 0
						&& haveHTC == false) {
					quoteListHTC = (Quote[]) resp.result;

					for (int num = 0; num < quoteListHTC.length; num++) {
						if (quoteListHTC[num].symbol.compareTo("2498.TW") == 0) {
							haveHTC = true;
							break;
						}
					}

					// If the symbol is already in the first response, the results are shown at
					// once without an extra request.
					if (haveHTC == true) {
						quoteList = (Quote[])resp.result;
						setResult();
						return;
					}
					else {
						// Otherwise the list is kept and another request is sent; haveHTC is set
						// so the reply goes to the else branch below and is not scanned again.
						quoteListTemp = quoteListHTC;
						
						StockUtil.getQuote(rclsnr);
						haveHTC = true;
					}
				}

				else {
					// quoteList is left alone when the merge above has already filled it.
					if (quoteList.length == 0)
						quoteList = (Quote[]) resp.result;

					setResult();
				}
				return;

			} else if (resp != null && resp.status==-2) {
				// Without Wi-Fi the Wi-Fi dialog is shown, otherwise a connection-failure dialog;
				// each is shown at most once per StockWidget.notShowInterval, measured from its
				// shared timestamp.
				if (StockUtil.checkIsWifiDisabled(getApplicationContext())) {
					if (Calendar.getInstance().getTimeInMillis() - StockWidget.showWiFiNotEnableTimeStamp >= StockWidget.notShowInterval)  {
						showWiFiClosedDlg();
						StockWidget.showWiFiNotEnableTimeStamp = Calendar.getInstance().getTimeInMillis();
					}
				} else {
					if (Calendar.getInstance().getTimeInMillis() - StockWidget.showConnectionFailTimeStamp >= StockWidget.notShowInterval)  {
						// Errors while showing the dialog are swallowed, and the timestamp is
						// still updated.
						try {
							showConnectionFailDlg();
						} catch (WindowManager.BadTokenException er) {
						} catch (Exception er2) {
							
						}
						
						StockWidget.showConnectionFailTimeStamp = Calendar.getInstance().getTimeInMillis();
					}
				}
				
				// Resets the screen to the prompt state with an empty result list.
				quoteList = new Quote[0];
				qla.notifyDataSetChanged();
				lv.removeAllViewsInLayout();
				rlprompt.setVisibility(View.VISIBLE);

				lv.setVisibility(View.INVISIBLE);

				rlsearchinfo.setVisibility(View.INVISIBLE);
				Quotedelay20min.setVisibility(View.GONE);
				lv.invalidate();
			} else {
				
				// Any other outcome, including a null response, clears the input and shows the
				// prompt state again.
				showInvalidCompanyNameDlg();
				et.setText("");
				quoteList = new Quote[0];
				qla.notifyDataSetChanged();
				lv.removeAllViewsInLayout();
				rlprompt.setVisibility(View.VISIBLE);

				lv.setVisibility(View.INVISIBLE);

				rlsearchinfo.setVisibility(View.INVISIBLE);
				Quotedelay20min.setVisibility(View.GONE);
				lv.invalidate();
			}

		}
	};
	/**
	 * Tells the user the entered name gave no usable result; OK only hides the clear button.
	 */
	private void showInvalidCompanyNameDlg(){
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.alert_content);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				btnClear.setVisibility(View.INVISIBLE);
			}
		});


		builder.create().show();
	}
	/**
	 * Shown when addQuote reports that the picked quote already exists.
	 */
	private void showStockExistDlg() {
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.add_title);

		builder.setMessage(R.string.add_content);
		builder.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setInverseBackgroundForced(true);
		builder.create().show();

	}
	
	/**
	 * The message appends the fixed limit "30." to the localized text, matching the 30-entry check
	 * in onItemClick.
	 */
	private void showOverMaxStockDlg(){
	    Resources res = getResources();
	    String Maxstring =  res.getString(R.string.alert_max) + " " + "30.";
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.warning);
		builder.setMessage(Maxstring);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.create().show();
	}
	/**
	 * Starts true, so dialogs gated on it stay hidden until onResume has run.
	 */
	private boolean mIsPaused=true;
	/**
	 * Offers the wireless settings when a search failed with Wi-Fi off; it does nothing while the
	 * activity is paused.
	 */
	private void showWiFiClosedDlg(){
		if(!mIsPaused){
			HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(34078878);
			builder.setMessage(34078879);
			builder.setInverseBackgroundForced(true);

			builder.setPositiveButton(getString(R.string.btn_setting), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
							Intent wifiIntent = new Intent(Intent.ACTION_MAIN);
							wifiIntent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
							wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivityForResult(wifiIntent, 0);
							} catch (ActivityNotFoundException er){
								Log.v(Tag, "can not startActivity");
							}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}	
			});
			builder.create().show();
		}
	}
	
	/**
	 * "Yes" retries the same search through processOfListener; "No" just closes the dialog.
	 */
	private void showConnectionFailDlg(){
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.connection_error);
		builder.setMessage(R.string.connection_error_content);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(getString(R.string.alert_dialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							processOfListener();
					}
		});
		builder.setNegativeButton(getString(R.string.alert_dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}	
		});
		builder.create().show();
	}
	
	/**
	 * Read by dispatchKeyEvent, which forwards Enter to onKeyDown only when this is false.
	 */
	public boolean mIsEmptyString= true;
	private boolean haveHTC =false;

	/**
	 * Shows the filled result list and resets haveHTC so the next search is checked afresh.
	 */
	private void setResult() {

		haveHTC = false;
		qla.notifyDataSetChanged();

		rlprompt.setVisibility(View.GONE);
		
		lv.setVisibility(View.VISIBLE);
		Quotedelay20min.setVisibility(View.VISIBLE);
		rlsearchinfo.setVisibility(View.VISIBLE);
		// For 3 results the header reads "3 " followed by the localized "results found" text.
		tvSearchCount.setText(String.valueOf(quoteList.length) + " "	+ getResources().getString(R.string.resultsfound));
		// The button is made focusable in touch mode only long enough to take focus away from the
		// input field, then set back.
		btn.setFocusableInTouchMode(true);
		btn.requestFocus();
		btn.setFocusableInTouchMode(false);
	}
	/**
	 * True only for an exactly empty string; whitespace counts as input.
	 */
	public boolean getUserInputStringNullStatus(AutoCompleteTextView mInputField)
	{
		return mInputField.getText().toString().equals("");
	}
	
	/**
	 * True when the result list has no rows, which makes Search on an empty field close the
	 * screen.
	 */
	public boolean IsSearchResultShowEmpty(QuotelistAdapter mQuotelistAdapter)
	{
		return mQuotelistAdapter.getCount()==0;
	}
	
	public QuotelistAdapter getQuotelistAdapter()
	{
		return qla;
	}
	
	public AutoCompleteTextView getAutoCompleteTextView()
	{
		return et;
	}
	
	/**
	 * Returns the tracked keyboard state, which can differ from the real one if the user closes
	 * the keyboard some other way.
	 */
	public boolean getSipVisibleStatus()
	{
		return mIsSipVisible;
	}
	private boolean mIsDialogSearchShowed = false;

	/**
	 * Autocomplete adapter over the search-history provider; every row shows the "_search" column.
	 */
	public static class SearchListAdapter extends CursorAdapter implements Filterable {
        private ContentResolver mContent;

        public SearchListAdapter(Context context, Cursor c) {
            super(context, c);
            mContent = context.getContentResolver();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final TextView view = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.autocompleteview, parent, false);
            view.setText(cursor.getString(1));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(1));
        }

        /**
         * Picking a suggestion puts the stored "_search" text into the input field.
         */
        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(1);
        }

        /**
         * A FilterQueryProvider, when set, takes over; otherwise a prefix match is built on the
         * upper-cased text.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            StringBuilder buffer = null;

            String[] args = null;
            
            // Typing "ib" gives the argument "IB*", so UPPER(_search) GLOB 'IB*' matches "IBM"; a
            // null constraint adds no filter and returns every entry.
            if (constraint != null) {
                buffer = new StringBuilder();
                buffer.append("UPPER(");
                buffer.append("_search");
                buffer.append(") GLOB ?");
                args = new String[] { constraint.toString().toUpperCase()
                        + "*" };
			}
            // Results come back sorted by "_search" in ascending order, so suggestions appear
            // alphabetically.
            return mContent.query(SEARCH_URI, search_projection,
                    buffer == null ? null : buffer.toString(), args,
                    "_search ASC");
        }
    }
	
	private static final int DIALOG_SEARCHING = 1;
	/**
	 * Every dialog id gets the same cancelable progress dialog; showDialog creates it once and
	 * then reuses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same cancelable progress dialog; only DIALOG_SEARCHING is
		// requested.
		ProgressDialog dScreen = new ProgressDialog(this);
		dScreen.setMessage(getResources().getString(R.string.searching) + "...");
 		dScreen.setIndeterminate(true);
		dScreen.setCancelable(true);
		return dScreen;
	}
}
