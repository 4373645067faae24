/*
 * Shows the detail screen for one stock quote together with its chart. onCreate binds the views,
 * reads the auto-update, interval and price-colour settings, and takes the symbol, chart interval,
 * position, list type and widget flag from the launching intent. onResume loads the stored quote
 * for the symbol with StockUtil.getSymbol, fills the fields through showStockdata, and posts a
 * ChartRunnable so the ChartView fetches chart data; onStop removes those posted callbacks and
 * detaches the view again. The refresh menu item and the connection-failure dialog go through
 * updateStockdata, which asks StockUtil for a network update when data roaming allows it and
 * otherwise shows stored data. setUpdating, setStopUpdating and showlastupdated switch the status
 * rows, while UpdateEffect animates an "updating" label once per second.
 */
package com.htc.android.Stock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.HtcAlertDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

public class StockDetail extends Activity implements View.OnTouchListener,
        GestureDetector.OnGestureListener {
    /**
     * Gates the Log.v calls, except the two in the settings-intent catch blocks, which always log.
     */
    private boolean DEBUG = false;
    public static String TAG = "StockDetail";    
    /**
     * Each quote value has a plain view and an "sd" twin, and showStockdata sets both of them
     * together; the m_ views hold the high, low, open, volume and previous-close block.
     */
    private TextView mName, mNamesd, mSymbol, mSymbolsd, mPrice, mPricesd, mChange,
            mChangePercnt, m_High, m_Change, m_Low, m_Open, m_Vol,
            m_PrevClose, mUpdTime, mUpdTag, Finance;
    private ImageView mIndc;

    /**
     * onResume finds this view again and links it back to the activity; onStop unlinks it with
     * setStockDetail(null).
     */
    public ChartView mCrtView;
    private ChartRunnable chartRun;

    private Handler mHandler;
    private StockDetail mCurrentAct;
    /**
     * Runs UpdateEffect: setUpdating starts it, and setStopUpdating and onStop remove it, because
     * the runnable reposts itself each second.
     */
    Handler mUpdatingHandler = new Handler();
    UpdateEffect mUpdating = new UpdateEffect();
 
    /**
     * Filled from StockUtil.getSymbol for mGetSymbol; ChartRunnable requests chart data only when
     * this holds at least one entry.
     */
    private Quote[] mQuote;
    /**
     * Comes from the "position" extra, and onResume keeps it in step with the static gPosition.
     */
    private int mPosition = 0;

    /**
     * Chart interval from the "interval" extra, handed to ChartView; the refresh item starts a
     * network quote update only when it equals "1d".
     */
    private String mScale;

    private String mGetSymbol = null;

    /**
     * True until the first onResume, which delays the first chart load by 500 ms; later resumes
     * post the chart load at once.
     */
    private Boolean firstLog = true;

    /**
     * Static, so the last "listType" extra read survives into later instances; when an intent
     * lacks the extra the current value is kept.
     */
    public static int listtype = 2;

    private static final int MENU_ITEM_Home = 0;
    private static final int MENU_ITEM_Refresh = 1;

    private int stockListNum = 0;

    /**
     * Static flag cleared by onResume, by the link row and by the back, search, call and home
     * keys; any other key sets it.
     */
    public static boolean mRemoveAllActivies = false;
  
    /**
     * Status rows: rlupdating shows while a refresh runs, rlupdated shows the last-update text,
     * and rlupdateQuotedelay opens the delayed-quotes page when tapped.
     */
    RelativeLayout rlupdating = null, rlupdated = null, rlupdateQuotedelay = null, yahoolink = null;

    SharedPreferences sp;
   
    /**
     * Both are parsed from setting strings in onCreate; Integer.valueOf throws
     * NumberFormatException if the INTERVAL setting is not a number.
     */
    public boolean auto_flag;
    public int upd_interval;

    /**
     * Chosen in onCreate from the PriceColor setting; showStockdata picks one of them by the sign
     * of the change.
     */
    Drawable dwTrendUp = null, dwTrendDown = null, dwTrendEven = null;
    /**
     * Target of the link row, overwritten by each quote shown: null makes taps do nothing, and an
     * empty string brings up the no-related-news dialog.
     */
    private String mlink = "http://www.yahoo.com.tw";

    /**
     * Set from the "isWidget" extra; the home menu item reads it to decide whether to open
     * StockWidget before finishing.
     */
    private boolean isWidget = false;

    private static long mScrolltimestamp = 0;

    private boolean buildFlag_Q = false;

    /**
     * Static and shared by every instance: when gHScrolled is true onResume adopts gPosition,
     * otherwise it stores its own position here; the back key clears gHScrolled.
     */
    private static int gPosition = 0;
    private static boolean gHScrolled = false;

    /**
     * Built with this activity as its listener; onCreate enables long press on it.
     */
    GestureDetector gestureScanner = new GestureDetector(this);

    /**
     * Starts true, is cleared in onResume and set again in onPause, so the two alert dialogs
     * appear only while the activity is in the foreground.
     */
    private boolean mIsPaused = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (DEBUG) {
            Log.v(TAG, "On create called");
        }

        // starttime and endtime feed only the debug cost log.
        long starttime = Calendar.getInstance().getTimeInMillis();
        // Request the progress bar to be shown in the title
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Turn off the window's title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.stockdetail);
        mCrtView = (ChartView) findViewById(R.id.chartimg);
        mCurrentAct = this;
        mCrtView.setStockDetail(mCurrentAct);

        rlupdated = (RelativeLayout) findViewById(R.id.rlupdated);
        rlupdating = (RelativeLayout) findViewById(R.id.rlupdating);
        rlupdateQuotedelay = (RelativeLayout) findViewById(R.id.rlupdateQuotedelay);
        mName = (TextView) findViewById(R.id.name);
        mNamesd = (TextView) findViewById(R.id.namesd);
        mSymbol = (TextView) findViewById(R.id.symbol);
        mSymbolsd = (TextView) findViewById(R.id.symbolsd);
        mPrice = (TextView) findViewById(R.id.price);
        mPricesd = (TextView) findViewById(R.id.pricesd);
        mChange = (TextView) findViewById(R.id.change);
        mChangePercnt = (TextView) findViewById(R.id.changepercent);
        m_High = (TextView) findViewById(R.id._high);
        m_Change = (TextView) findViewById(R.id._change);
        m_Low = (TextView) findViewById(R.id._low);
        m_Open = (TextView) findViewById(R.id._open);
        m_Vol = (TextView) findViewById(R.id._vol);
        m_PrevClose = (TextView) findViewById(R.id._PrevClose);
        mIndc = (ImageView) findViewById(R.id.indColor);
        mUpdTime = (TextView) findViewById(R.id.upd);
        mUpdTag = (TextView) findViewById(R.id.updtag);

        Finance = (TextView) findViewById(R.id.tvfinance);

  
        // The landscape case with buildFlag_Q set puts the related label on a second line;
        // otherwise the two strings are joined with " - ".
        if (buildFlag_Q && AllDetail.isLandscape) {
            Finance.setText(getString(R.string.finance) + "\n"
                    + getString(R.string.str_related));
        }
        else {
            Finance.setText(getString(R.string.finance) + " - "
                    + getString(R.string.str_related));
        }


        yahoolink = (RelativeLayout) findViewById(R.id.yahoolink);
      

        sp = getSharedPreferences(Settings.STK_PREFS_NAME, MODE_PRIVATE);
        auto_flag = Boolean.valueOf(StockUtil.getSettingValue(
                this.getApplicationContext(), "AUTO_FLAG"));
        upd_interval = Integer.valueOf(StockUtil.getSettingValue(
                this.getApplicationContext(), "INTERVAL"));

        boolean priceUpRed = Boolean.valueOf(StockUtil.getSettingValue(
                this.getApplicationContext(), "PriceColor"));

        // With priceUpRed a rise shows red and a fall green, otherwise the reverse; no change
        // shows grey in both cases.
        if (priceUpRed) {
            dwTrendUp = getResources().getDrawable(
                    R.drawable.stock_indicator_red);
            dwTrendDown = getResources().getDrawable(
                    R.drawable.stock_indicator_green);
            dwTrendEven = getResources().getDrawable(
                    R.drawable.stock_indicator_gray);
        } else {
            dwTrendUp = getResources().getDrawable(
                    R.drawable.stock_indicator_green);
            dwTrendDown = getResources().getDrawable(
                    R.drawable.stock_indicator_red);
            dwTrendEven = getResources().getDrawable(
                    R.drawable.stock_indicator_gray);
        }

        yahoolink.setOnClickListener(myahooClickListener);

        rlupdateQuotedelay.setOnClickListener(new QuotedelayOnClickListener());

        gestureScanner.setIsLongpressEnabled(true);

        Intent mIntent = getIntent();
        // A missing "position" or "listNum" extra gives 0, and a missing "symbol" or "interval"
        // gives null.
        mPosition = mIntent.getIntExtra("position", 0);
        mGetSymbol = mIntent.getStringExtra("symbol");
        mScale = mIntent.getStringExtra("interval");
        listtype = mIntent.getIntExtra("listType", listtype);
        this.stockListNum = mIntent.getIntExtra("listNum", 0);

        isWidget = mIntent.getBooleanExtra("isWidget", false);

        long endtime = Calendar.getInstance().getTimeInMillis();
        getWindow().setBackgroundDrawable(null);

        if (DEBUG) {
            Log.v(TAG,
                    "****StockDetail onCreate cost: "
                            + String.valueOf(endtime - starttime));
        }
    }

    
    @Override
    public boolean onSearchRequested() {
        this.startSearch(null, false, null, true);
        return true;
    }

    /**
     * Opens the delayed-quotes web page in a viewer through ACTION_VIEW.
     */
    private class QuotedelayOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v != null) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri
                        .parse("http://m.yahoo.com/htcwf/finance/delayedquotes"));
                startActivity(it);
            }
        }
    }

    /**
     * Handles the link row in three cases: a null link is ignored, an empty link shows a warning
     * with an OK button that only closes it, and any other link opens in a viewer.
     */
    View.OnClickListener myahooClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mlink == null) {
                return;
            }
            if (mlink.equals("")) {
                String title = mCurrentAct.getResources().getString(
                        R.string.no_related_news);
                HtcAlertDialog a = new HtcAlertDialog.Builder(mCurrentAct)
                        .setTitle(R.string.warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(title)
                        .setInverseBackgroundForced(true)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).create();
                a.show();
            } else {
                // The flag is cleared before leaving for the viewer, as it is for the back and
                // home keys.
                mRemoveAllActivies = false;

                Intent i = new Intent(Intent.ACTION_VIEW);
                if (DEBUG) {
                    Log.v(TAG, "mlink=)" + mlink + "(");
                }
                i.setData(Uri.parse(mlink));
                startActivity(i);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears gHScrolled so the next detail screen starts from its own position, finishes,
        // then falls through to clear the flag like search and call; the event always goes on to
        // super.
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            gHScrolled = false;
            finish();
            // falls through
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_CALL:
            mRemoveAllActivies = false;
            break;
        case KeyEvent.KEYCODE_HOME:
            mRemoveAllActivies = false;
            break;
        default:
            mRemoveAllActivies  = true;
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
       // Lets the dialog methods skip showing once the activity is no longer in the foreground.
       mIsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        mRemoveAllActivies = false;
        mIsPaused = false;

        long starttime = Calendar.getInstance().getTimeInMillis();
        // Example: with gHScrolled true and gPosition 3, mPosition becomes 3; with it false,
        // gPosition takes this screen's mPosition.
        if (gHScrolled) {
            mPosition = gPosition;
        } else
            gPosition = mPosition;

        mCurrentAct = this;
        // The view is looked up and linked again because onStop set its activity reference to
        // null.
        mCrtView = (ChartView) findViewById(R.id.chartimg);
        mCrtView.setStockDetail(mCurrentAct);

        // Stored quotes only; when they are null or empty the fields keep their earlier text.
        mQuote = StockUtil
                .getSymbol(this.getApplicationContext(), mGetSymbol);
        if (mQuote != null && mQuote.length > 0)
            showStockdata(mQuote[0]);
        // Both status rows start hidden until an update reports in.
        mCurrentAct.shownoupdating();

        // A fresh handler and runnable are made each resume; onStop removes the runnable from
        // mHandler.
        chartRun = new ChartRunnable();
        mHandler = new Handler();
        if (firstLog) {
            mHandler.postDelayed(chartRun, 500);
            firstLog = false;
        } else
            mHandler.post(chartRun);

        mCrtView.setOnTouchListener(this);

        long endtime = Calendar.getInstance().getTimeInMillis();
        if (DEBUG) {
            Log.v(TAG,
                    "****StockDetail onResume cost: "
                            + String.valueOf(endtime - starttime));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the chart bitmap and removes pending chart and animation runnables so nothing runs
        // on the view after stop.
        mCrtView.releaseBmp();

        if (mHandler != null) {
            mHandler.removeCallbacks(chartRun);
        }

        if (mUpdatingHandler != null) {
            mUpdatingHandler.removeCallbacks(mUpdating);
        }
        mCrtView.setStockDetail(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {	
        // Group 0 is removed and added again each time the menu is prepared, so the two items are
        // never added twice.
        menu.removeGroup(0);
        menu
                .add(0, MENU_ITEM_Home, 0, getResources().getString(R.string.home))
                .setIcon(33686643);
        
        menu
                .add(0, MENU_ITEM_Refresh, 0,
                        getResources().getString(R.string.refresh))
                .setIcon(R.drawable.icon_menu_refresh);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all of the possible menu actions.
        if (item.getGroupId() == 0) {
            // Home opens StockWidget when the screen came from the widget and then finishes;
            // refresh falls out of the switch; any other id returns without reloading.
            switch (item.getItemId()) {
            case MENU_ITEM_Home: {
                if (isWidget) {
                    Intent mIntent = new Intent(getApplicationContext(),
                            StockWidget.class);
                    mIntent.putExtra("isWidget", this.getIntent().getBooleanExtra("isWidget", false));
                    startActivity(mIntent);
                    isWidget = false;
                }
                finish();
                break;
            }
            case MENU_ITEM_Refresh: {
                break;
            }
            default: {
                return true;
            }
            }

            // Home and refresh both reach this reload: stored quotes first, then a forced chart
            // fetch, then a network quote update only for the "1d" interval.
            mQuote = StockUtil.getSymbol(this.getApplicationContext(),
                    mGetSymbol);
            if (mQuote == null)
                mQuote = new Quote[0];
            if (mQuote.length > 0)
                showStockdata(mQuote[0]);
            mCrtView.getChartData(mGetSymbol, mScale, mCurrentAct, true);
            if ("1d".equals(mScale))
                this.updateStockdata(true);
        }
        return true;
    }

    private class ChartRunnable implements Runnable {
        public void run() {
            if (DEBUG) {
                Log.v(TAG, "gPosition=" + String.valueOf(gPosition));
            }
            if (DEBUG) {
                Log.v(TAG, "mScale=" + mScale);
            }
            if (DEBUG) {
                Log.v(TAG, "mActivity" + String.valueOf(mCurrentAct));
            }
            // Requests chart data without forcing it, and clears the static isMenu, only when a
            // quote was loaded.
            if (mQuote != null && mQuote.length > 0) {
                mCrtView.getChartData(mGetSymbol, mScale,
                        mCurrentAct, false);

                isMenu = false;
            }
        }
    }

    public void shownoupdating() {
        // Hides both status rows and empties their texts.
        rlupdating.setVisibility(View.INVISIBLE);
        rlupdated.setVisibility(View.INVISIBLE);

        mUpdTime.setText("");
        mUpdTag.setText("");

    }

    /**
     * Example: with millisecond 0 ShowUpdTime returns "", so the text is only a space followed by
     * the quote-delay note.
     */
    public void showlastupdated(long millisecond) {
        String str = "";
        rlupdating.setVisibility(View.INVISIBLE);
        rlupdated.setVisibility(View.VISIBLE);

        if (buildFlag_Q && AllDetail.isLandscape) {
            str = ShowUpdTime(millisecond)
                    + "\n"
                    + getResources().getString(
                            R.string.quote_delay);
        }
        else {
            str = ShowUpdTime(millisecond)
                    + " "
                    + getResources().getString(
                            R.string.quote_delay);
        }
            
        mUpdTime.setText(str);
        mUpdTag.setText("");



    }

    public void setUpdating() {
        rlupdating.setVisibility(View.VISIBLE);
        rlupdated.setVisibility(View.INVISIBLE);

        // A zero delay makes the first dot appear at once; UpdateEffect then reposts itself every
        // second until removed.
        mUpdatingHandler.postDelayed(mUpdating, 0);
        mUpdTime.setText("");
    }

    public void setStopUpdating() {
        // Same text as showlastupdated, but stamped with the current time, and it also stops the
        // dot animation.
        String str = "";

        rlupdating.setVisibility(View.INVISIBLE);
        rlupdated.setVisibility(View.VISIBLE);

        if (buildFlag_Q && AllDetail.isLandscape) {
            str = ShowUpdTime(
                    Calendar.getInstance().getTimeInMillis())
                    + "\n"
                    + getResources().getString(
                            R.string.quote_delay);
        }
        else {
            str = ShowUpdTime(
                    Calendar.getInstance().getTimeInMillis())
                    + " "
                    + getResources().getString(
                            R.string.quote_delay);
        }
        mUpdTime.setText(str);
        mUpdTag.setText("");

        mUpdatingHandler.removeCallbacks(mUpdating);
    }

    public void updateStockdata(boolean network) {
        // Three cases: network wanted and roaming allowed starts an update; network wanted but
        // roaming not allowed shows a dialog and stored data; no network shows stored data only.
        if (network && StockUtil.checkCanDataRoaming(this.getApplicationContext())) {
            StockUtil.updateSymbol(this.getApplicationContext(),
                    new StockUtil.OnReceiveListener() {

                        @Override
                        public void onReceive(FinanceResponse resp) {
                            // Only a result with status 0 and type 0 is used: its first Quote
                            // fills the screen and supplies the link, and the QUOTECHANGE setting
                            // is reset to "0".
                            if (resp != null) {
                                if (resp.status == 0) {
                                    if (resp.type == 0) {
                                        Quote[] QuoteList = (Quote[]) resp.result;
                                        showStockdata(QuoteList[0]);

                                        mlink = QuoteList[0].link;
                                        StockUtil.updateSetting(StockDetail.this.getApplicationContext(), "QUOTECHANGE", "0");
                                    }
                                }
                            }

                        }

                    }, mGetSymbol);
        }
        else if (network && !StockUtil.checkCanDataRoaming(this.getApplicationContext())) {
            // Offers the wireless settings screen; its cancel button only closes the dialog.
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setTitle(getResources().getString(
                    R.string.alert_roaming_title));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.alert_roaming_content);
            builder.setPositiveButton(getString(R.string.btn_setting),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent wifiIntent = new Intent(Intent.ACTION_MAIN);
                            wifiIntent
                                    .setClassName("com.android.settings",
                                            "com.android.settings.WirelessSettings");
                            wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivityForResult(wifiIntent, 0);
                            } catch (ActivityNotFoundException e) {
                                Log.v(TAG, "can not startActivity");
                            }

                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });
            builder.create().show();
           
                    
            // Even when the network update is refused, the stored quote is still shown.
            Quote[] QuoteList = StockUtil.getSymbol(
                    this.getApplicationContext(), mGetSymbol);
            if (QuoteList == null)
                QuoteList = new Quote[0];
            if (QuoteList.length > 0)
                showStockdata(QuoteList[0]);
        }
        else {
            Quote[] QuoteList = StockUtil.getSymbol(
                    this.getApplicationContext(), mGetSymbol);
            if (QuoteList == null)
                QuoteList = new Quote[0];
            if (QuoteList.length > 0)
                showStockdata(QuoteList[0]);

        }
    }

    public void showStockdata(Quote liveQuote) {
        mName.setText(liveQuote.name);
        mNamesd.setText(liveQuote.name);
        mSymbol.setText(liveQuote.symbol);
        mSymbolsd.setText(liveQuote.symbol);
        mPrice.setText(getformatstring_price(liveQuote.price));
        mPricesd.setText(getformatstring_price(liveQuote.price));
        mChangePercnt.setText(getformatstring(liveQuote.changePercent));

        // The sign is written by hand over the absolute value: a change of 2.5 with percent 1.25
        // shows "+2.5" and "+1.25%", and a change of -2.5 shows "-2.5".
        String tmp = "";
        if (liveQuote.change > 0) {
            mIndc.setImageDrawable(dwTrendUp);
            tmp = "+";
        } else if (liveQuote.change < 0) {
            tmp = "-";
            mIndc.setImageDrawable(dwTrendDown);
        } else {
            mIndc.setImageDrawable(dwTrendEven);
        }

         mChange.setText(tmp + getformatstring(Math.abs(liveQuote.change)));      
        mChangePercnt.setText(tmp
                + getformatstring(Math.abs(liveQuote.changePercent)) + "%");
        if (DEBUG) {
            Log.v(TAG, "high=" + liveQuote.high);
        }
        if (DEBUG) {
            Log.v(TAG, "change=" + liveQuote.change);
        }

        m_High.setText(getformatstring(liveQuote.high));
        m_Low.setText(getformatstring(liveQuote.low));
        m_Open.setText(getformatstring(liveQuote.open));
       
        // This field gets the change percent with no sign or percent symbol.
        m_Change.setText(getformatstring(liveQuote.changePercent));     
        m_Vol.setText(getformatstring(liveQuote.volume));
        // Previous close is derived as price minus change; price 105.5 with change 2.5 gives 103.
        m_PrevClose.setText(getformatstring(liveQuote.price - liveQuote.change));

        // Each shown quote replaces the link used by the link row.
        mlink = liveQuote.link;

    }

    /**
     * Cycles the "updating" label through one, two and three dots.
     */
    private class UpdateEffect implements Runnable {
        private int effect = 0;

        public void run() {
            // effect is never reset here, so the modulo keeps it cycling: effect 4 gives 4 % 3 =
            // 1, which shows two dots.
            switch (effect % 3) {
            case 0:
                mUpdTag.setText(getResources().getString(R.string.updating)
                        + ".");
                break;
            case 1:
                mUpdTag.setText(getResources().getString(R.string.updating)
                        + "..");
                break;
            case 2:
                mUpdTag.setText(getResources().getString(R.string.updating)
                        + "...");
                break;
            default:
                break;
            }
            effect++;
            mUpdatingHandler.postDelayed(mUpdating, 1000);
        }

        public void reset() {
            // Sets the counter back to 0, so the next run shows one dot.
            effect = 0;
        }

    }

    /**
     * Picks fewer decimals as the value grows: 12345.6 gives "12346", 1234.56 gives "1234.6", and
     * 12.3456 gives "12.35".
     */
    private String getformatstring(float value) 
    {
        DecimalFormat df;

        if (value >= 10000)
            df = new DecimalFormat("#####");
        else if (value >= 1000 && value <= 9999)
            df = new DecimalFormat("####.#");
        else if (value < 1000 && value >= 1)
            df = new DecimalFormat("###.##");
        else
            df = new DecimalFormat("#.###");

        return (df.format(value));

    }

    /**
     * Keeps one more decimal than getformatstring on large values: 12345.67 gives "12345.7", and
     * 1234.567 gives "1234.57".
     */
    private String getformatstring_price(float value) {
        DecimalFormat df;

        if (value >= 10000)
            df = new DecimalFormat("#####.#");
        else if (value >= 1000 && value < 9999)
            df = new DecimalFormat("####.##");
        else if (value < 1000 && value >= 1)
            df = new DecimalFormat("###.##");
        else
            df = new DecimalFormat("#.###");

        return (df.format(value));

    }

	/**
	 * Volume format: 123456 gives "123,456"; 2,345,678 is divided by 1000 with integer division to
	 * give "2,345K"; 12,345,678 gives "12.35M".
	 */
	private String getformatstring(long value) 
	{
		  String s;
	        DecimalFormat df = new DecimalFormat("###,###,###,###");
	        DecimalFormat df1 = new DecimalFormat("###,###,###.##");	       
	        float mvalue;
	       
	        if(value < 999999)
	            s = df.format(value);
	        else if(value >= 1000000 && value <= 9999999 )
	         {   s = df.format(value/1000)+ "K";	        	
	        }
	        else {
	            mvalue=(float)value/1000000;
	            s = df1.format(mvalue)+ "M";
	        }  

	        return (s);

	}
    // gesture
    public boolean onTouch(View v, MotionEvent me) {
        // Consumes every touch on the chart view (set in onResume) without acting on it.
        return true;
    }

    public boolean onDown(MotionEvent e) {
        // The gesture callbacks do nothing: onDown returns true and the others return false or
        // have empty bodies.
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public String ShowUpdTime(long millsecnd) {
        // A zero time gives an empty string instead of a formatted update time.
        return (millsecnd == 0) ? "" : DateTimeUtil.getUpdateString(
                this.getApplicationContext(), millsecnd);
    }


    /**
     * Shown only while the activity is in the foreground; the yes button retries through
     * updateStockdata(true), and the no button only closes the dialog.
     */
    private void showConnectionFailDlg() {
        if (!mIsPaused) {
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.connection_error);
            builder.setMessage(R.string.connection_error_content);
            builder.setInverseBackgroundForced(true);
            builder.setPositiveButton(getString(R.string.alert_dialog_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            updateStockdata(true);
                        }
                    });         
            builder.setNegativeButton(getString(R.string.alert_dialog_no),
                    new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                        
                    }
                    );
            builder.create().show();
        }
    }

    /**
     * Static flag that ChartRunnable clears after it requests chart data.
     */
    protected static Boolean isMenu = false;

    /**
     * Shown only while the activity is in the foreground; the settings button opens the wireless
     * settings screen in a new task.
     */
    protected void showWiFiClosedDlg() {
        if (!mIsPaused) {
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(34078878);
            builder.setMessage(34078879);
            builder.setInverseBackgroundForced(true);
            builder.setPositiveButton(getString(R.string.btn_setting),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent wifiIntent = new Intent(Intent.ACTION_MAIN);
                            wifiIntent
                                    .setClassName("com.android.settings",
                                            "com.android.settings.WirelessSettings");
                            wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                // If the settings activity cannot be found, the failure is only
                                // logged and the dialog closes.
                                startActivityForResult(wifiIntent, 0);
                            } catch (ActivityNotFoundException e) {
                                Log.v(TAG, "can not startActivity");
                            }

                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                        }
                    
                    }
                    );
            builder.create().show();
        }
    }

}
