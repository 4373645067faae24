/*
 * Shows the user's stock portfolio of up to 30 quotes and keeps it fresh. onStart defers the first
 * load to QuotedataRunnable, which reads the stored list through StockUtil, seeds the settings
 * store on a first run and starts the per-minute ElapseTimeUpdate chain. GetUpdatedStocklist
 * requests fresh quotes over the network, animates an "updating" label and swaps in the response
 * in its callback; GetNoUpdatedStockList only redraws from stored data. The static LastActivity
 * records which screen was opened from here, so onResume can choose between a local reload and a
 * network refresh on return. A background CheckChart thread walks the default symbols and fetches
 * a chart for each of seven ranges, one request at a time.
 */
package com.htc.android.Stock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;
import com.htc.widget.TaskBar;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Both item listeners open the detail screen for the tapped row. The activity also acts as the
 * task bar's owner through the inner tbOnlickListener.
 */
public class StockWidget extends Activity implements HtcAdapterView.OnItemClickListener,
        HtcAdapterView.OnItemLongClickListener {

    /**
     * Codes for the screen last launched from here. They are kept in LastActivity and read by
     * onResume to pick a reload strategy; onActivityResult also compares request codes against
     * them.
     */
    private static final int Activity_StockWidget = 0;
    private static final int Activity_StockDetail = 1;
    private static final int Activity_AddToPortfolio = 2;
    private static final int Activity_RearrangeStock = 3;
    private static final int Activity_DeleteStock = 4;
    private static final int Activity_Settings = 5;
    private static final int Activity_WiFiSetting = 6;
    /**
     * Static, so the value outlives this instance. Each launch from here sets it just before or
     * after startActivity, and onResume resets it once it has acted on it.
     */
    private static int LastActivity = Activity_StockWidget;

    /**
     * Item ids, all in group 0. onPrepareOptionsMenu removes group 0 and re-adds only the items
     * that fit the current list size.
     */
    private static final int MENU_ITEM_Refresh = 0;
    private static final int MENU_ITEM_AddToPortfolio = 1;
    private static final int MENU_ITEM_Rearrange = 2;
    private static final int MENU_ITEM_Delete = 3;
    private static final int MENU_ITEM_Settings = 4;

    private static final String BROADCAST_INTENT_ACTION_CUSTOMIZATION = "android.htc.intent.action.CUSTOMIZATION_CHANGE";
    private static final String BROADCAST_INTENT_ACTION_CUSTOMIZATION_FORCE = "android.htc.intent.action.CUSTOMIZATION_FORCE_CHANGE";

    private static final String Tag = "Stock";
    private static final String Tag1 = "GlanceView: ";

    /**
     * Current portfolio, shared by the adapter, menu, task bar and timers. Every list query here
     * asks StockUtil for range 0 to 30, and the loaders replace a null result with an empty array
     * before use.
     */
    Quote[] quoteList = new Quote[0];

    private static long waiting_milisnds = 500;
    /**
     * Set true only by a response with status 0 and type 0. In the callback it decides whether the
     * elapse minute count is reset.
     */
    private boolean bUpdateSuccess = false;
    private boolean isScanned = false;
    public boolean Last_autosync = false;
    public boolean mIsInternalFull = false;

    private static int listType;

    /**
     * True until the first ElapseTimeUpdate tick, which then performs the initial local load and
     * the optional update-on-open.
     */
    private boolean firstrun = true;
    private boolean auto_flag;
    private String interval;

    /**
     * UpdateEffect reposts itself while its counter is at most this value, so one run shows six
     * frames one second apart and then stops.
     */
    private static final int UpdateTimeOut = 5;
    /**
     * Both runnables are created in QuotedataRunnable and stay null until then, which is why
     * several methods check mUpdating for null.
     */
    UpdateEffect mUpdating;
    ElapseTimeUpdate mElapse;

    /**
     * Display states passed to ShowGlanceView: storage full, empty portfolio, or the quote list.
     */
    private static final int SHOW_NOSPACE = 0;
    private static final int SHOW_NOSTOCK = 1;
    private static final int SHOW_LV = 2;

    TaskBar tbStock;
    StocklistAdapter sla;
    /**
     * Positive while a network update is in flight. onLeftClick reads it to decide between
     * starting and cancelling, and onStop, the response callback and the cancel and roaming paths
     * set it back to 0.
     */
    private static int delFlag = 0;

    /**
     * Trend icons for the rows. Which colour means "up" follows the PriceColor setting: when it is
     * true, rises show red and falls green.
     */
    Drawable dwTrendUp;
    Drawable dwTrendDown;
    Drawable dwTrendEven;

    Drawable imgAdd;
    Drawable imgRefresh;
    Drawable imgCancel;

    private Menu mMenu = null;

    LinearLayout llAddStockNotice;
    TextView tvAddStockNotice;
    TextView Quotedelay20min;
    RelativeLayout rlstoragefull;
    RelativeLayout rlstockshow;
    Button btnAddStock;
    RelativeLayout yahoofooterview;
    RelativeLayout rlyahoofinance;
    HtcListView lv;
    SharedPreferences sp;
    SharedPreferences.Editor ed;

    private static final boolean DEBUG = true;

    /**
     * Times a dialog was last shown, compared against notShowInterval to throttle repeats. With
     * notShowInterval at its initial 0, every check passes.
     */
    public static long showConnectionFailTimeStamp = 0;
    public static long showWiFiNotEnableTimeStamp = 0;
    public static long notShowInterval = 0;

    /**
     * The handlers of the per-minute ElapseTimeUpdate, the "updating" animation and the deferred
     * first load. All three are created with the activity, so they post to the main thread.
     */
    Handler mElapseHandler = new Handler();
    Handler mUpdatingHandler = new Handler();
    Handler mLoadHandler = new Handler();

    /**
     * Static so at most one chart scan runs per process: guardChart starts a thread only while
     * this is null, and CheckChart clears it when it finishes.
     */
    static Thread chartThread;
    /**
     * Shared between the scan loop and its nested callbacks. index1 and index2 hold the symbol and
     * range the loop is currently waiting on.
     */
    static String[] stocks;
    static int index1;
    static int index2;
    static Quote[] mList;

    public static Boolean priceUpRed;
    private boolean noFirstLog;
    private boolean openupdate;
    private boolean mIsPaused = true;
    private boolean mIsOnCreatedCalled = false;
    /**
     * Chart ranges requested for each default symbol, in this order; CheckChart indexes them 0 to
     * 6.
     */
    String[] mIntervals ={ "1d", "5d", "1m", "3m", "6m", "1y", "2y"};
    /**
     * Monitor that serializes CheckChart: the loop waits on it after each request and a response
     * callback notifies it.
     */
    static Object sync = new Object();

    @Override
    public void onCreate(Bundle icicle) {
        // Binds the views and the adapter and loads the task bar icons. No data is read here; the
        // first load is posted from onStart.
        super.onCreate(icicle);
        long starttime = java.util.Calendar.getInstance().getTimeInMillis();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stockshow);

        sp = getSharedPreferences(Settings.STK_PREFS_NAME,
                MODE_PRIVATE);
        ed = sp.edit();
        btnAddStock = (Button) findViewById(R.id.btnAddStock);
        tvAddStockNotice = (TextView) findViewById(R.id.tvAddStockNotice);
        rlstoragefull = (RelativeLayout) findViewById(R.id.rlstoragefull);
        rlstockshow = (RelativeLayout) findViewById(R.id.rlstockshow);
        Quotedelay20min = (TextView) findViewById(R.id.quotedelay20mins);
        rlyahoofinance = (RelativeLayout) findViewById(R.id.yahoofinance);
        yahoofooterview = (RelativeLayout) findViewById(R.id.yahoofooterview);
        lv = (HtcListView) findViewById(R.id.htclvStock);

        lv.setFastScrollEnabled(true);
        lv.setVerticalScrollBarEnabled(false);
        lv.setVerticalFadingEdgeEnabled(false);

        lv.setBottomBorderHeight(0);
        // Every list query in the class passes 2 as well, so this value only travels in the detail
        // screen's extras.
        listType = 2;
        sla = new StocklistAdapter(getApplicationContext());

        lv.setAdapter(sla);

        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setBackgroundColor(Color.WHITE);
        // Task bar icons loaded by fixed resource id: the add icon, the refresh icon and the
        // cancel icon shown during an update.
        imgAdd = getResources().getDrawable(33685966);
        imgRefresh = getResources().getDrawable(33685958);
        imgCancel = getResources().getDrawable(33685955);
        init_taskbar();

        long endtime = java.util.Calendar.getInstance().getTimeInMillis();

        if (DEBUG)
            Log.v(Tag, Tag1 + "StockWidget Oncreate cost: "
                    + String.valueOf(endtime - starttime));
        // Clears the window background, so only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The wireless dialog needs three things: StockUtil.initialize returning false, WiFi
        // disabled, and the throttle interval elapsed since the last showing. showWiFiClosedDlg
        // itself does nothing while mIsPaused is set.
        if (!StockUtil.initialize(StockWidget.this)
            && StockUtil.checkIsWifiDisabled(getApplicationContext())
            && java.util.Calendar.getInstance().getTimeInMillis() - showWiFiNotEnableTimeStamp >= notShowInterval) {
            showWiFiClosedDlg();
            showWiFiNotEnableTimeStamp = java.util.Calendar.getInstance().getTimeInMillis();
        }
        // False only on this instance's first onStart, so QuotedataRunnable is posted once, 250 ms
        // later, on the main thread; later restarts reuse the state it built.
        if (!mIsOnCreatedCalled) {
            final QuotedataRunnable mQuotedataRunnable = new QuotedataRunnable();
            mLoadHandler.postDelayed(mQuotedataRunnable, 250);
        }
        mIsOnCreatedCalled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(Tag, Tag1 + "StockWidget OnStop called");
        // With the refresh icon restored and delFlag at 0, the next left tap starts a new update
        // instead of cancelling one.
        tbStock.setIcon(imgRefresh, 0);
        delFlag = 0;
        StockUtil.unbindDCSService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by showWiFiClosedDlg, which shows nothing while this is set.
        mIsPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        long starttime = java.util.Calendar.getInstance().getTimeInMillis();
        // AUTO_FLAG is stored as text; Boolean.valueOf yields true only for "true", ignoring case,
        // and false for anything else, including null.
        auto_flag = Boolean.valueOf(StockUtil
                .getSettingValue(getApplicationContext(), "AUTO_FLAG"));
        listType = 2;

        // Chooses the reload by the screen just left. For example, returning from the detail
        // screen with auto update on fetches from the network, with it off just redraws stored
        // data.
        switch (LastActivity) {
        case Activity_StockWidget: {
            if (!auto_flag) {
                GetNoUpdatedStockList(listType);
            } else {
                // Re-running the elapse chain at once replaces any pending tick; that tick
                // compares the time since UPDTIME with INTERVAL and refreshes if it is due.
                mElapseHandler.removeCallbacks(mElapse);
                mElapseHandler.postDelayed(mElapse, 0);
            }

            break;
        }
        case Activity_StockDetail: {
            if (auto_flag) {
                // auto update only
                GetUpdatedStocklist(listType);
            } else {
                GetNoUpdatedStockList(listType);
            }
            break;
        }
        case Activity_AddToPortfolio:
            // The local reload runs first so quoteList holds the newly added stock;
            // GetUpdatedStocklist returns early on an empty list, so without it a first stock
            // would not be fetched.
            if (auto_flag) {
                GetNoUpdatedStockList(listType);
                GetUpdatedStocklist(listType);
            } else {
                GetNoUpdatedStockList(listType);
            }
            break;

        case Activity_RearrangeStock:
            GetNoUpdatedStockList(listType);

            break;

        case Activity_DeleteStock:
            GetNoUpdatedStockList(listType);
            break;

        case Activity_Settings:
            // The price colour may have changed in Settings, so the three trend icons are rebuilt
            // before the list redraws.
            priceUpRed = sp.getBoolean("pricecolor", false);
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
            auto_flag = Boolean.valueOf(StockUtil.getSettingValue(
                    getApplicationContext(), "AUTO_FLAG"));
            // Last_autosync holds AUTO_FLAG as it was when Settings opened. Turning auto update on
            // there triggers a network refresh; any other combination only redraws.
            if (auto_flag && !Last_autosync) {
                GetUpdatedStocklist(listType);
            } else {
                GetNoUpdatedStockList(listType);
            }
            break;
        }
        // The next resume without a new launch reloads as a plain return.
        LastActivity = Activity_StockWidget;
        long endtime = java.util.Calendar.getInstance().getTimeInMillis();
        if (DEBUG)
            Log.v(Tag, Tag1 + "StockWidget onResume cost: "
                    + String.valueOf(endtime - starttime));
        // Thirty is the portfolio cap used throughout; at the cap the add button is dimmed to
        // alpha 60, otherwise shown fully opaque.
        if (quoteList.length == 30) {
            tbStock.getRightButton().setAlpha(60);
        } else {
            tbStock.getRightButton().setAlpha(255);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both runnables repost themselves, the elapse chain every minute with no end, so pending
        // posts are removed to stop them touching this activity after it is destroyed.
        if (mUpdatingHandler != null) {

            mUpdatingHandler.removeCallbacks(mUpdating);
        }
        if (mElapseHandler != null) {
            mElapseHandler.removeCallbacks(mElapse);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added in onPrepareOptionsMenu instead, so they reflect the list size each time
        // the menu opens.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept for the get...Menu accessors, which need the menu to have been prepared at least
        // once.
        mMenu = menu;
        // The menu is rebuilt on every opening; removing group 0 drops the previous items first.
        menu.removeGroup(0);

        // With storage full the menu is left empty.
        if (mIsInternalFull) return true;

        // The list is read again so the items match it. For example, 30 stocks gives no Add item,
        // and an empty portfolio gives only Add and Settings.
        quoteList = StockUtil.getList(getApplicationContext(),
                2, 0, 30);
        if (quoteList == null) {
            quoteList = new Quote[0];
        }
        if (quoteList.length > 0) {
            MenuItem mitem = menu.add(0, MENU_ITEM_Refresh, 0, getResources().getString(R.string.refresh))
                    .setIcon(R.drawable.icon_menu_refresh);
            // Refresh stays visible but disabled while an update is in flight.
            if (delFlag > 0) {
                mitem.setEnabled(false);
            }
        }
        if (quoteList.length < 30) {
            menu.add(0, MENU_ITEM_AddToPortfolio, 0, getResources()
                    .getString(R.string.add)).setIcon(
                    R.drawable.icon_menu_add);
        }

        if (quoteList.length > 0) {
            menu.add(0, MENU_ITEM_Rearrange, 0,
                    getResources().getString(R.string.rearrange)).setIcon(  
                    R.drawable.icon_menu_rearrange);
            menu.add(0, MENU_ITEM_Delete, 0, getResources()
                    .getString(R.string.delete)).setIcon(
                    R.drawable.icon_menu_delete);
        }
        menu.add(0, MENU_ITEM_Settings, 0, getResources().getString(R.string.settings_title))
                .setIcon(R.drawable.icon_menu_settings);

        return true;
    }

    @Override
    public void onItemClick(HtcAdapterView<?> parent, View v, int position,
            long id) {
        // The symbol is read from the row's text view, so it matches what the row shows.
        String sym = (String) ((TextView) v.findViewById(R.id.tvSymbol))
                .getText();

        if (DEBUG)
            Log.v(Tag, Tag1 + "Pass symbol to SD: " + sym);

        // The detail screen receives the list type, the row position, the symbol and the list
        // length. CLEAR_TOP reuses an existing detail instance in the task.
        Intent mIntent = new Intent(getApplicationContext(), AllDetail.class);
        mIntent.putExtra("listType", listType);
        mIntent.putExtra("position", position);
        mIntent.putExtra("symbol", sym);
        mIntent.putExtra("listNum", quoteList.length);

        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        // Recorded so onResume reloads as a return from the detail screen.
        LastActivity = Activity_StockDetail;
    }

    @Override
    public boolean onItemLongClick(HtcAdapterView<?> parent, View v,
            int position, long id) {

        String sym = (String) ((TextView) v.findViewById(R.id.tvSymbol))
                .getText();

        if (DEBUG)
            Log.v(Tag, Tag1 + "Pass symbol to SD: " + sym);

        Intent mIntent = new Intent(getApplicationContext(), AllDetail.class);
        mIntent.putExtra("listType", listType);
        mIntent.putExtra("position", position);
        mIntent.putExtra("symbol", sym);
        mIntent.putExtra("listNum", quoteList.length);

        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        LastActivity = Activity_StockDetail;
        // Same navigation as a tap. Returns true, so the release does not also report a tap.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only group 0 is handled. Each branch records LastActivity so onResume knows which screen
        // it is returning from.
        if (item.getGroupId() == 0) {
            switch (item.getItemId()) {
            case MENU_ITEM_Refresh: {
                listType = 2;
                // Same path as the left task bar button's refresh, but without delFlag's cancel
                // check; the item is disabled while an update is in flight.
                GetUpdatedStocklist(listType);
                break;
            }
            case MENU_ITEM_AddToPortfolio: {
                Intent ita = new Intent();
                ita.setClass(getApplicationContext(), AddToPortfolio.class);
                LastActivity = Activity_AddToPortfolio;
                startActivity(ita);
                break;
            }
            case MENU_ITEM_Rearrange: {
                Intent itr = new Intent();
                itr.setClass(getApplicationContext(), RearrangeStock.class);
                LastActivity = Activity_RearrangeStock;
                startActivity(itr);
                break;
            }
            case MENU_ITEM_Delete: {
                Intent itd = new Intent();
                itd.setClass(getApplicationContext(), DeleteStock.class);
                LastActivity = Activity_DeleteStock;
                startActivity(itd);
                break;
            }

            case MENU_ITEM_Settings: {
                Intent its = new Intent();
                its.setClass(getApplicationContext(), Settings.class);
                its.putExtra("ap_settings", true);
                LastActivity = Activity_Settings;
                // Snapshot of auto update before Settings opens; onResume compares it with the new
                // value to decide whether to refresh.
                Last_autosync = Boolean.valueOf(StockUtil.getSettingValue(getApplicationContext(),
                        "AUTO_FLAG"));
                startActivity(its);
                break;
            }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {
        // Request code 0, the only code used by startActivityForResult here, matches neither case
        // and falls to the default return.
        switch (requestCode) {
        case Activity_StockDetail:
            // StockDetail.isMenu decides: when false this screen finishes, when true it redraws
            // stored data and stays marked as returning from the detail screen.
            if (!StockDetail.isMenu) {
                getIntent().putExtra("isWidget", false);
                finish();
                break;
            } else {
                getIntent().putExtra("isWidget", false);
                GetNoUpdatedStockList(listType);
                LastActivity = Activity_StockDetail;
                return;
            }
        case Activity_AddToPortfolio:
            // The added stock's fields are copied from the result into this activity's own intent,
            // which is then returned as its result before finishing. The second "position" put
            // overwrites the first, so the position returned is the one this activity was started
            // with, 0 if absent.
            if (data != null) {
                Intent intent = getIntent();

                intent.putExtra("symbol", data.getStringExtra("symbol"));
                intent.putExtra("name", data.getStringExtra("name"));
                intent.putExtra("price", data.getFloatExtra("price", 0.0f));
                intent.putExtra("change", data.getFloatExtra("change", 0.0f));
                intent.putExtra("changePercent",
                        data.getFloatExtra("changePercent", 0.0f));
                intent.putExtra("position", data.getIntExtra("position", 0));
                intent.putExtra("position",
                        getIntent().getIntExtra("position", 0));
                setResult(RESULT_OK, intent);
            }
            finish();
            return;
        default:
            return;
        }
    }

    /**
     * Redraws from the stored list without a network request. It also ends any updating animation,
     * so it serves as the reset path after failures and cancels.
     */
    private void GetNoUpdatedStockList(int listType) {
        // Always-scroll keeps the list scrolled to its end, where a newly added stock appears.
        // Other returns turn it off.
        if ( LastActivity == Activity_AddToPortfolio){
            lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        quoteList = StockUtil.getList(getApplicationContext(),
                2, 0, 30);
        if (quoteList == null) {
            quoteList = new Quote[0];
        }

        // At the cap of 30 the add button is disabled so no further stock can be added from the
        // task bar.
        if (quoteList.length == 30) {
            tbStock.getRightButton().setEnabled(false);
        } else {
            tbStock.getRightButton().setEnabled(true);
        }

        // check quote list
        if (quoteList.length == 0 || quoteList == null) {
            ShowGlanceView(SHOW_NOSTOCK);
            // An empty portfolio clears the stored time to 0, which ShowUpdTime renders as an
            // empty string.
            ed.putLong("updtime", 0);
            ed.commit();
            tbStock.setDownText(ShowUpdTime(0));
        } else {
            ShowGlanceView(SHOW_LV);
            // UPDTIME must hold a decimal number of milliseconds; Long.valueOf throws on anything
            // else.
            tbStock.setDownText(ShowUpdTime(Long.valueOf(StockUtil.getSettingValue(this,
                    "UPDTIME"))));
            tbStock.getLeftButton().setEnabled(true);
        }
        tbStock.setIcon(imgRefresh, 0);

        // Resetting the counter alone would not stop the chain, so pending posts are removed as
        // well.
        if (mUpdating != null) {
            mUpdating.reset();
            if (mUpdatingHandler != null) {
                mUpdatingHandler.removeCallbacks(mUpdating);
            }
        }
        sla.notifyDataSetChanged();
        lv.invalidate();
    }

    /**
     * Starts a network refresh of the whole list and returns before the data arrives; the callback
     * does the rest. An empty list returns at once, so callers load the stored list first.
     */
    private void GetUpdatedStocklist(int listType) {
        if (DEBUG)
            Log.v(Tag, Tag1 + "GetUpdatedStocklist Called");

        if (DEBUG)
            Log.v(Tag, Tag1 + "AutoFlag is--" + String.valueOf(auto_flag));
        bUpdateSuccess = false;
        if (quoteList.length == 0) {
            return;
        }

        if (LastActivity == Activity_AddToPortfolio){
            lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
        else{
            lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }

        // From here until the response or the roaming refusal, the left button shows the cancel
        // icon and delFlag is positive, so a second tap cancels.
        tbStock.setIcon(imgCancel, 0);
        // onLeftClick increments it too before calling here, so it may reach 2; only whether it is
        // positive matters.
        delFlag++;
        StockUtil.OnReceiveListener rclsnr = new StockUtil.OnReceiveListener() {

            @Override
            public void onReceive(FinanceResponse resp) {
                // Status 0 with type 0 is the success case: the response array replaces the list
                // and the add button follows the 30-stock cap.
                if (resp.status == 0
                        && resp.type == 0) {
                    quoteList = (Quote[]) resp.result;
                    bUpdateSuccess = true;
                    if (quoteList.length > 0) {
                        tbStock.getLeftButton().setEnabled(true);
                    }
                    if (quoteList.length == 30) {

                        tbStock.getRightButton().setEnabled(false);
                    } else {

                        tbStock.getRightButton().setEnabled(true);
                    }
                    if (DEBUG)
                        Log.v(Tag, Tag1 + "Success get updated data");
                    // data sync
                    StockUtil.runDummySync(getApplicationContext());
                } else if (resp.status == -2) {
                    bUpdateSuccess = false;

                    if (DEBUG)
                        Log.v(Tag, Tag1 + "Network error when updating");

                    if (StockUtil.checkIsWifiDisabled(getApplicationContext())) {
                        if (java.util.Calendar.getInstance()
                                .getTimeInMillis()
                                - showWiFiNotEnableTimeStamp >= notShowInterval) {
                            showWiFiNotEnableTimeStamp = java.util.Calendar.getInstance()
                                    .getTimeInMillis();
                            showWiFiClosedDlg();
                        }
                    } else {
                        if (java.util.Calendar.getInstance()
                                .getTimeInMillis()
                                - showConnectionFailTimeStamp >= notShowInterval) {
                            showConnectionFailTimeStamp = java.util.Calendar.getInstance()
                                    .getTimeInMillis();
                            // A dialog shown after the activity's window is gone raises
                            // BadTokenException; it and any other exception are caught so the rest
                            // of the callback still runs.
                            try {
                                showConnectionFailDlg();
                            } catch (WindowManager.BadTokenException be) {
                            } catch (Exception e) {

                            }
                        }
                    }

                } else if (resp.status == -2) {
                    quoteList = new Quote[0];
                    bUpdateSuccess = false;

                    if (DEBUG)
                        Log.v(Tag, Tag1 + "No data back when updating");

                    GetNoUpdatedStockList(2);

                } else {
                    bUpdateSuccess = false;

                    GetNoUpdatedStockList(2);
                }

                // Common tail for every response: redraw, restore the refresh icon and stop the
                // animation.
                sla.notifyDataSetChanged();
                lv.invalidate();
                tbStock.setIcon(imgRefresh, 0);

                // stop the updating effect, then update the update time
                if (mUpdating != null) {
                    mUpdating.reset();
                    if (mUpdatingHandler != null) {
                        mUpdatingHandler.removeCallbacks(mUpdating);
                    }
                }
                // A new timestamp is written only when the list is non-empty and the status is not
                // -2. Otherwise the "updtime" preference is set to 0 and the time text blanked,
                // while the UPDTIME setting keeps its old value.
                if ((quoteList != null) && (quoteList.length != 0)
                        && resp.status != -2) {

                    Calendar mCL = Calendar.getInstance();
                    ed.putLong("updtime", mCL.getTimeInMillis());
                    ed.commit();
                    tbStock.setDownText(ShowUpdTime(mCL.getTimeInMillis()));
                    StockUtil.updateSetting(getApplicationContext(), "UPDTIME",
                            String.valueOf(mCL.getTimeInMillis()));
                    // With auto update on, the StockUtil schedule is set again after each stamped
                    // refresh.
                    if (auto_flag) {
                        StockUtil.setSchedule(getApplicationContext());
                    }
                    ShowGlanceView(SHOW_LV);
                } else {
                    ed.putLong("updtime", 0);
                    ed.commit();
                    tbStock.setDownText(ShowUpdTime(0));

                    if (quoteList.length == 0 || quoteList == null) {
                        ShowGlanceView(SHOW_NOSTOCK);
                    }
                }
                // update data then elapse set to 0
                if (bUpdateSuccess) {
                    mElapse.reset();
                }

                // ElapseTimeUpdate does not repost itself when it triggers an update, so this
                // repost is what keeps the per-minute chain alive; removing first stops two chains
                // running at once.
                mElapseHandler.removeCallbacks(mElapse);
                mElapseHandler.postDelayed(mElapse, 1 * 60 * 1000);

                delFlag = 0;
            }
        };
        // Starts the dot animation now; it reposts itself each second for up to six frames.
        mUpdatingHandler.postDelayed(mUpdating, 0);
        // With data roaming allowed, quotes 0 to 30 are requested and the callback runs later.
        // Otherwise a dialog offers the system wireless settings and no request is made.
        if ( StockUtil.checkCanDataRoaming(getApplicationContext())) {
            StockUtil.update(getApplicationContext(), rclsnr,
                    2, 0, 30);
        } else {
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.alert_roaming_title));
            builder.setMessage(R.string.alert_roaming_content);
            builder.setPositiveButton(getString(R.string.btn_setting),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent wifiIntent = new Intent(Intent.ACTION_MAIN);
                            wifiIntent.setClassName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                            wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivityForResult(wifiIntent, 0);
                            } catch (ActivityNotFoundException e) {
                                if (DEBUG)
                                    Log.v(Tag, Tag1 + "can not startActivity");
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
            // Redraws stored data, which restores the refresh icon and stops the animation started
            // above.
            GetNoUpdatedStockList(listType);
            // No response comes, so the in-flight state ends and the one-minute chain restarts
            // here, as after a response.
            mElapseHandler.removeCallbacks(mElapse);
            mElapseHandler.postDelayed(mElapse, 1 * 60 * 1000);
            delFlag = 0;
        }
    }

    /**
     * Icon slot 0 holds the refresh or cancel icon that the update paths swap; slot 2 holds the
     * add icon.
     */
    private void init_taskbar() {
        tbStock = (TaskBar) findViewById(R.id.task_bar);
        tbStock.init(2);
        tbStock.setIcon(imgRefresh, 0);
        tbStock.setIcon(imgAdd, 2);
        tbStock.setUpText(getResources().getString(R.string.liststock_title));
        tbStock.setOnClickListener(new tbOnlickListener());
    }

    /**
     * Zero means no update has been recorded and gives an empty string; any other value is
     * formatted by DateTimeUtil.
     */
    public String ShowUpdTime(long millsecnd) {

        if (millsecnd == 0) {
            return "";
        } else {

            return DateTimeUtil.getUpdateString(getApplicationContext(),
                    millsecnd);
        }
    }

    /**
     * Sets which panel is visible and the matching task bar button states: both buttons disabled
     * and dimmed when storage is full, only the left one when the portfolio is empty, both enabled
     * when the list shows.
     */
    private void ShowGlanceView(int option) {

        switch (option) {
        case SHOW_NOSPACE: // Show the memory full notice
            btnAddStock.setVisibility(View.GONE);
            tvAddStockNotice.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
            Quotedelay20min.setVisibility(View.GONE);
            rlstoragefull.setVisibility(View.VISIBLE);
            yahoofooterview.setVisibility(View.GONE);
            tbStock.getLeftButton().setEnabled(false);
            tbStock.getRightButton().setEnabled(false);
            // Alpha 60 dims a disabled button; 255 is fully opaque.
            tbStock.getRightButton().setAlpha(60);
            tbStock.getLeftButton().setAlpha(60);
            rlstockshow
                    .setBackgroundResource(33685823);
            break;
        case SHOW_NOSTOCK: // show no stock notice
            btnAddStock.setVisibility(View.VISIBLE);
            tvAddStockNotice.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            rlstoragefull.setVisibility(View.GONE);
            Quotedelay20min.setVisibility(View.GONE);
            tbStock.getLeftButton().setEnabled(false);
            tbStock.getRightButton().setEnabled(true);
            tbStock.getLeftButton().setAlpha(60);
            tbStock.getRightButton().setAlpha(255);
            rlstockshow
                    .setBackgroundResource(33685823);
            break;
        case SHOW_LV: // Show stock data
            btnAddStock.setVisibility(View.GONE);
            tvAddStockNotice.setVisibility(View.GONE);
            Quotedelay20min.setVisibility(View.VISIBLE);
            lv.setVisibility(View.VISIBLE);
            rlstoragefull.setVisibility(View.GONE);
            tbStock.getLeftButton().setEnabled(true);
            tbStock.getRightButton().setEnabled(true);
            tbStock.getLeftButton().setAlpha(255);
            tbStock.getRightButton().setAlpha(255);
            rlstockshow
                    .setBackgroundResource(33685823);
            break;
        }
    }

    /**
     * Left button: with no data or full storage it disables itself; with an update in flight it
     * cancels; otherwise it starts a refresh. Right button opens the add screen below the cap.
     */
    private class tbOnlickListener implements TaskBar.OnPanelClickListener {

        public void onLeftClick() {
            listType = 2;
            if ((quoteList == null) || (quoteList.length == 0) || (mIsInternalFull == true)) {
                tbStock.getLeftButton().setEnabled(false);
                return;
            } else if (delFlag > 0) {
                // Cancelling asks StockUtil to drop the request, stops the animation and puts the
                // stored update time back in the lower text.
                StockUtil.cancelUpdate();
                if (mUpdating != null) {
                    mUpdating.reset();
                }
                mUpdatingHandler.removeCallbacks(mUpdating);
                // The response callback normally restarts the elapse timer; after a cancel it is
                // restarted here at once instead, in place of any pending chain.
                mElapseHandler.removeCallbacks(mElapse);
                mElapseHandler.postDelayed(mElapse ,0);
                tbStock.setIcon(imgRefresh, 0);
                tbStock.setDownText(ShowUpdTime(Long.valueOf(StockUtil.getSettingValue(getApplicationContext(),
                        "UPDTIME"))));
                delFlag = 0;
            } else {
                // Marks the update as started before GetUpdatedStocklist increments it again; the
                // list is non-empty here, so that call does not return early.
                delFlag++;
                GetUpdatedStocklist(listType);

            }
        }

        public void onRightClick() {
            // Opens the add screen only under the 30-stock cap and with storage available;
            // otherwise the button disables itself.
            if ((quoteList.length < 30) && (mIsInternalFull == false)) {
                Intent ita = new Intent();
                ita.setClass(getApplicationContext(), AddToPortfolio.class);
                LastActivity = Activity_AddToPortfolio;
                startActivity(ita);
            } else {
                tbStock.getRightButton().setEnabled(false);
                return;
            }
        }

        public void onCenterClick() {

        }
    }

    /**
     * Animates the lower text as the updating string plus one, two or three dots. Trace: effect 0
     * shows ".", 1 "..", 2 "...", 3 "." again; after the frame at effect 5 ("...") the counter
     * reaches 6 and no repost is made.
     */
    private class UpdateEffect implements Runnable {
        private int effect = 0;

        public void run() {
            switch (effect % 3) {
            case 0: {
                tbStock
                        .setDownText(getResources().getString(R.string.updating)
                                + ".");
                break;
            }
            case 1: {
                tbStock
                        .setDownText(getResources().getString(R.string.updating)
                                + "..");

                break;
            }
            case 2: {
                tbStock.setDownText(getResources().getString(R.string.updating)
                        + "...");
                break;
            }
            }
            effect++;
            if (effect <= UpdateTimeOut) {

                mUpdatingHandler.postDelayed(mUpdating, 1000);
            }
        }

        /**
         * Only rewinds the counter. Callers also remove the pending post, since a queued frame
         * would otherwise continue the chain.
         */
        public void reset() {
            effect = 0;
        }
    }

    /**
     * Per-minute timer on mElapseHandler. It tracks minutes since the last update in two ways:
     * elapsetime counts its own ticks, and sInterval is derived from the stored UPDTIME. With auto
     * update on, either one reaching INTERVAL - 1 starts an update.
     */
    private class ElapseTimeUpdate implements Runnable {

        /**
         * elapsetime counts ticks since the last reset, sInterval is minutes since the stored
         * UPDTIME, interval is the INTERVAL setting in minutes. have_data and firstupdate are
         * instance state of the timer.
         */
        private long elapsetime = 0;
        private int sInterval;
        private int interval;
        private boolean have_data = false;
        private boolean firstupdate = true;

        public void run() {

            Calendar mCL = Calendar.getInstance();
            if (DEBUG)
                Log.v(Tag, Tag1 + "Timeupdated called "
                        + String.valueOf(mCL.getTimeInMillis()));

            // minutes since the last update
            sInterval = (int) ((mCL.getTimeInMillis() - Long
                    .valueOf(StockUtil.getSettingValue(getApplicationContext(),
                            "UPDTIME"))) / (1000 * 60));
            auto_flag = Boolean.valueOf(StockUtil.getSettingValue(
                    getApplicationContext(), "AUTO_FLAG"));
            // INTERVAL must parse as an integer; Integer.valueOf throws otherwise.
            interval = Integer.valueOf(StockUtil.getSettingValue(
                    getApplicationContext(), "INTERVAL"));

            if (DEBUG)
                Log.v(Tag, Tag1 + "Interval is---" + String.valueOf(interval)
                        + ", sInterval is---" + String.valueOf(sInterval));

            // The first tick performs the initial display and, when update-on-open is set and
            // there is data, one network refresh.
            if (firstrun) {
                GetNoUpdatedStockList(listType);
                if ((quoteList != null) && (quoteList.length != 0)) {
                    have_data = true;
                } else {
                    have_data = false;
                }
                if (openupdate && have_data) {
                    GetUpdatedStocklist(listType);
                    if (DEBUG)
                        Log.v(Tag, Tag1 + "Update When Open Called");
                }
                firstrun = false;
            }
            if ((quoteList != null) && (quoteList.length != 0)) {
                have_data = true;
            } else {
                have_data = false;
            }

            if (have_data) {
                if (auto_flag) {
                    // Triggers at interval - 1 because the first tick after a reset comes one
                    // minute later with elapsetime 0. Example with INTERVAL 60: the tick at minute
                    // k sees elapsetime k - 1, so it fires at minute 60.
                    if ((elapsetime >= interval - 1)
                            || (sInterval >= interval - 1)) {
                        // No repost here: the response callback, or the roaming refusal path,
                        // restarts the chain.
                        GetUpdatedStocklist(listType);

                    } else {
                        elapsetime = elapsetime + 1;

                        mElapseHandler.postDelayed(this, 1 * 60 * 1000);
                    }
                } else {
                    // Without auto update the ticks keep counting and reposting, but never start
                    // an update.
                    elapsetime = elapsetime + 1;

                    mElapseHandler.postDelayed(this, 1 * 60 * 1000);
                }
            } else {
                // With no data the count is reset, so adding stocks later starts a fresh interval.
                elapsetime = 0;
                mElapseHandler.postDelayed(this, 1 * 60 * 1000);
            }
        }

        public void reset() {
            elapsetime = 0;
        }

    }

    /**
     * Row view cache kept in each row's tag so recycled rows skip findViewById.
     */
    static class AppViewHolder {
        TextView tvSymbol;
        TextView tvName;
        TextView tvPrice;
        TextView tvChange;
        TextView tvChangePercent;
        TextView tvChangeBar;
        ImageView ivChangeBar;
        ImageView ivheader;
    }

    /**
     * Reads quoteList directly rather than a copy, so every replacement of the list must be
     * followed by notifyDataSetChanged.
     */
    private class StocklistAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public StocklistAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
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

        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;

            if (convertView == null) {
                // A new row is inflated, by fixed layout id, only when no recycled view is
                // offered; recycled rows reuse the holder from their tag.
                convertView = mInflater.inflate(33751127,
                        lv, false);
                holder = new AppViewHolder();
                holder.tvSymbol = (TextView) convertView
                        .findViewById(R.id.tvSymbol);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tvName.setHorizontalFadingEdgeEnabled(true);

                holder.tvPrice = (TextView) convertView
                        .findViewById(R.id.tvPrice);
                holder.tvChange = (TextView) convertView
                        .findViewById(R.id.tvChange);
                holder.tvChangePercent = (TextView) convertView
                        .findViewById(R.id.tvChangePercent);
                holder.ivChangeBar = (ImageView) convertView
                        .findViewById(R.id.ivChangeBar);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

            holder.tvSymbol.setText(quoteList[position].symbol);
            holder.tvName.setText(quoteList[position].name);
            holder.tvPrice.setText(getformatstring_price(
                    quoteList[position].price));
            // Icon by sign of the change: above zero up, exactly zero even, below zero down.
            if (quoteList[position].change > 0.0f) {
                holder.ivChangeBar.setImageDrawable(dwTrendUp);
            } else if (quoteList[position].change == 0) {
                holder.ivChangeBar.setImageDrawable(dwTrendEven);
            } else {
                holder.ivChangeBar.setImageDrawable(dwTrendDown);
            }
            // Only positive values get a "+", since the format adds "-" itself. For example 1.5
            // shows "+1.5", -0.25 shows "-0.25" and 0 shows "0".
            if (quoteList[position].change > 0) {
                holder.tvChange.setText("+"
                        + getformatstring_price(quoteList[position].change));

            } else {
                holder.tvChange.setText(getformatstring_price(
                        quoteList[position].change));
            }
            // Same sign rule as the change, with a "%" appended: 2.3 shows "+2.3%".
            if (quoteList[position].changePercent > 0) {
                holder.tvChangePercent.setText("+"
                        + getformatstring_price(
                                quoteList[position].changePercent) + "%");

            } else {
                holder.tvChangePercent.setText(getformatstring_price(
                        quoteList[position].changePercent) + "%");
            }

            return convertView;
        }

    }

    /**
     * Picks the decimal places by size, and "#" drops trailing zeros. Examples: 12345.67 gives
     * "12345.7", 1234.567 gives "1234.57", 123.46 gives "123.5", 45.678 gives "45.68", 10.50 gives
     * "10.5". Every negative value takes the last pattern, so -12.3456 gives "-12.35".
     */
    private String getformatstring_price(float value) {
        java.text.DecimalFormat df;
        if ((value >= 10000)) {
            df = new java.text.DecimalFormat("#####.#");
        } else if ((value >= 1000) && (value < 9999)) {
            df = new java.text.DecimalFormat("####.##");
        } else if ((value < 1000) && (value >= 100)) {
            df = new java.text.DecimalFormat("###.#");
        } else if ((value < 100) && (value >= 1)) {
            df = new java.text.DecimalFormat("##.##");
        } else {
            df = new java.text.DecimalFormat("#.##");
        }
        return df.format(value);
    }

    /**
     * Both listeners open a fixed finance web page through ACTION_VIEW; the second opens the page
     * on delayed quotes.
     */
    private class FinanceOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v != null) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("http://m.yahoo.com/htcwf/finance"));
                startActivity(it);
            }
        }
    }

    private class QuotedelayOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v != null) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("http://m.yahoo.com/htcwf/finance/delayedquotes"));
                startActivity(it);
            }
        }
    }

    /**
     * Shows nothing while paused. The title and message are fixed resource ids; the settings
     * button opens the system wireless settings in a new task, and a missing settings activity is
     * only logged.
     */
    private void showWiFiClosedDlg() {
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
                            wifiIntent.setClassName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                            wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivityForResult(wifiIntent, 0);
                            } catch (ActivityNotFoundException e) {
                                if (DEBUG)
                                    Log.v(Tag, Tag1 + "can not startActivity");
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Unlike the WiFi dialog it has no paused check of its own. Yes retries the whole network
     * refresh; No just closes.
     */
    private void showConnectionFailDlg() {
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.connection_error);
        builder.setMessage(R.string.connection_error_content);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(getString(R.string.alert_dialog_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GetUpdatedStocklist(listType);
                    }
                });
        builder.setNegativeButton(getString(R.string.alert_dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * First-run setup: records that the first run is done, picks auto update from the sync account
     * when one exists, refreshes if auto update is on, and inserts the default rows into the
     * settings provider.
     */
    public void firstLogin() {

        ed.putBoolean("first_log", false);
        ed.commit();

        StockUtil.initialize1(getApplicationContext());
        StockUtil.updateSetting(getApplicationContext(),
                "NOFIRSTLOG", "true");

        StockUtil.getCustomerizationData();
        if (StockUtil.getStockSyncAccount(getApplicationContext()) != null) {
            auto_flag = StockUtil.isSyncAutomatically(getApplicationContext());
        } else {
            auto_flag = false;
        }
        Last_autosync = auto_flag;

        if (auto_flag == true) {
            // Relies on quoteList having been loaded by QuotedataRunnable before this call; on an
            // empty list GetUpdatedStocklist returns at once.
            GetUpdatedStocklist(listType);
        }
        ed.putBoolean("autoflag", auto_flag);
        ed.commit();
        ed.putBoolean("openupd", true);
        ed.commit();

        // Checks whether a CUSTOMECHANGE row already exists, which decides whether it is among the
        // rows inserted below.
        Cursor cur = getContentResolver().query(
                SettingProvider.SETTINGS_URI, null,
                "_name='" + "CUSTOMECHANGE" + "'", null, null);

        // One ContentValues is reused; each pass overwrites _name and _value before its insert.
        ContentValues values = new ContentValues();
        ContentResolver mContentResolver = getContentResolver();

        if (DEBUG)
            Log.v(Tag, Tag1 + "Price color is " + String.valueOf(sp.getBoolean("pricecolor", false)));
        if (DEBUG) {
            Log.v(Tag, Tag1 + "Raise color is " + sp.getString("raisecolor", "NA"));
        }

        if (cur.getCount() == 0) {

            // Names and values pair by index. The defaults come from the preferences where
            // present: INTERVAL falls back to "60", UPDTIME starts at "0".
            String[] name = {
                "AUTO_FLAG", "UPDTIME", "INTERVAL", "FirstLog", "PriceColor",
                    "QUOTECHANGE", "NOFIRSTLOG", "SCANNED", "CUSTOMECHANGE", "OPENUPD" };
            String[] value = {
                    String.valueOf(sp.getBoolean("autoflag", false)), "0",
                    sp.getString("interval", "60"), "false",
                    String.valueOf(sp.getBoolean("pricecolor", false)), "0",
                    "true", "false", "false", "true"};
            for (int index = 0; index < name.length; index++) {
                values.put("_name", name[index]);
                values.put("_value", value[index]);

                if (mContentResolver.insert(SettingProvider.SETTINGS_URI, values) != null) {
                    Log.i(Tag, Tag1 + "insert success");
                }
            }
        } else {

            // Same rows without CUSTOMECHANGE, which already exists in this case.
            String[] name = {
                "AUTO_FLAG", "UPDTIME", "INTERVAL", "FirstLog", "PriceColor",
                    "QUOTECHANGE", "NOFIRSTLOG", "SCANNED", "OPENUPD" };
            String[] value = {
                    String.valueOf(sp.getBoolean("autoflag", false)), "0",
                    sp.getString("interval", "60"), "false",
                    String.valueOf(sp.getBoolean("pricecolor", false)), "0",
                    "true", "false", "true"};
            for (int index = 0; index < name.length; index++) {
                values.put("_name", name[index]);
                values.put("_value", value[index]);

                if (mContentResolver.insert(SettingProvider.SETTINGS_URI, values) != null) {

                    Log.i(Tag, Tag1 + "insert success");
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Deferred startup on the main thread. With storage short it shows the no-space panel and
     * returns, so no click listeners, runnables or timers are set up.
     */
    private class QuotedataRunnable implements Runnable {

        public void run() {
            if (!HtcStorageChecker.isInternalStorageEnough()) {
                mIsInternalFull = true;
                ShowGlanceView(SHOW_NOSPACE);
                return;
            }
                quoteList = StockUtil.getList(getApplicationContext(),
                            2, 0, 30);
                if (quoteList == null) {
                    quoteList = new Quote[0];
                }
                if (quoteList.length == 30) {
                    tbStock.getRightButton().setAlpha(60);
                } else {
                    tbStock.getRightButton().setAlpha(255);
                }

                // Item clicks are wired only here, after storage has been checked.
                lv.setOnItemClickListener(StockWidget.this);
                lv.setOnItemLongClickListener(StockWidget.this);

                btnAddStock.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent ita = new Intent();
                        ita.setClass(getApplicationContext(), AddToPortfolio.class);
                        LastActivity = Activity_AddToPortfolio;
                        startActivity(ita);
                    }
                });

                rlyahoofinance.setOnClickListener(new FinanceOnClickListener());

                Quotedelay20min.setOnClickListener(new QuotedelayOnClickListener());

                boolean customchange = Boolean.valueOf(StockUtil.getSettingValue(
                        getApplicationContext(), "CUSTOMECHANGE"));

                noFirstLog = Boolean.valueOf(StockUtil.getSettingValue(
                        getApplicationContext(), "NOFIRSTLOG"));

                // NOFIRSTLOG not "true" means first run, handled by firstLogin; otherwise
                // customization data is reloaded only when CUSTOMECHANGE is set.
                if (!noFirstLog) {
                    firstLogin();
                } else {
                    if (customchange) {
                        StockUtil.getCustomerizationData();
                    }
                }

                // update when open
                if (StockUtil.getSettingValue(getApplicationContext(), "OPENUPD") == "0") {
                    ed.putBoolean("openupd", true);
                    ed.commit();
                    StockUtil.insertSetting(getApplicationContext(), "OPENUPD", "true");
                    openupdate = true;
                } else {
                    // openupdate is true only when OPENUPD reads "true"; it is used by the first
                    // elapse tick.
                    openupdate = Boolean.valueOf(StockUtil.getSettingValue(
                                    getApplicationContext(), "OPENUPD"));
                }
                if (DEBUG)
                    Log.v(Tag, Tag1 + "Update When Open flag is: " + openupdate);

                // On later runs auto update follows the sync account's automatic-sync flag when an
                // account exists, else the stored AUTO_FLAG, and the result is written back to
                // AUTO_FLAG.
                if (noFirstLog) {
                    if (StockUtil.getStockSyncAccount(getApplicationContext()) != null) {
                        auto_flag = StockUtil.isSyncAutomatically(getApplicationContext());
                    } else {
                        auto_flag = Boolean.valueOf(StockUtil.getSettingValue(
                                        getApplicationContext(), "AUTO_FLAG"));
                    }
                    StockUtil.updateSetting(getApplicationContext(),
                            "AUTO_FLAG", String.valueOf(auto_flag));
                }

                priceUpRed = Boolean.valueOf(StockUtil.getSettingValue(
                        getApplicationContext(), "PriceColor"));

                interval = StockUtil.getSettingValue(getApplicationContext(),
                        "INTERVAL");

                if (auto_flag == true) {
                    StockUtil.setSchedule(getApplicationContext());
                }

                // From here on mElapse and mUpdating are non-null, which the null checks elsewhere
                // depend on.
                mElapse = new ElapseTimeUpdate();
                mUpdating = new UpdateEffect();

                // The first tick runs as soon as this runnable returns and performs the initial
                // display through its firstrun branch.
                mElapseHandler.postDelayed(mElapse, 0);

                // Mirrors the settings into the preferences; onResume's Settings case reads
                // "pricecolor" from them when rebuilding the trend icons.
                if (priceUpRed) {
                    ed.putString("raisecolor", "RED");
                } else {
                    ed.putString("raisecolor", "GREEN");
                }

                ed.putBoolean("autoflag", auto_flag);
                ed.putBoolean("pricecolor", priceUpRed);
                ed.putString("interval", interval);
                ed.commit();

                priceUpRed = Boolean.valueOf(StockUtil.getSettingValue(
                        getApplicationContext(), "PriceColor"));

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
                isScanned = Boolean.valueOf(StockUtil.getSettingValue(
                        getApplicationContext(), "SCANNED"));
                if (DEBUG)
                    Log.v(Tag, Tag1 + "isScanned is  " + isScanned);
                // The chart scan runs until CheckChart sets SCANNED to true at its end.
                if (!isScanned) {
                    guardChart();
                }
            };
    }

    /**
     * Builds a Symbol from str alone, with its other constructor arguments null, and passes it to
     * StockUtil.add.
     */
    private void fakeStock(String str){
        Symbol symbol = new Symbol(null, str, null, null);
        StockUtil.add( symbol );
    }

    @Override
    public boolean onSearchRequested() {
        // The last argument requests the global search rather than this app's search; returning
        // true marks the request handled.
        startSearch(null, false, null, true);
        return true;
    }

    /**
     * For every default symbol and each of the seven ranges, requests a chart with false as the
     * last argument; on a non-zero status it requests again with true, the path logged as
     * retrieval from the network. Example: four symbols give 28 pairs, each finished before the
     * next starts.
     */
    private class CheckChart implements Runnable {

        @Override
        public void run() {
            stocks = getInitStock();
            if (DEBUG && stocks != null) {
                Log.v(Tag, Tag1 + "Stock size is--- " + String.valueOf(stocks.length));
            }
            if (stocks != null) {
                for (int i = 0; i < stocks.length; i++) {
                    index1 = i;
                    for ( int j = 0; j < 7; j++) {
                        if (DEBUG) {
                            Log.d(Tag, Tag1 + "check:" + stocks[i] +mIntervals[j]);

                        }
                        index2 = j;
                        // The request is made while holding sync, and wait releases it. A callback
                        // on another thread must acquire sync before notify, so its notify cannot
                        // come before this thread is waiting.
                        synchronized(sync){
                            StockUtil.getChart(new StockUtil.OnReceiveListener() {

                                @Override
                                    public void onReceive(FinanceResponse resp) {
                                    synchronized(sync){
                                        if(resp.status != 0){
                                            if (DEBUG) {
                                                Log.d(Tag, Tag1 + "-----------------retrieve from network");
                                            }
                                            // i and j are not final, so the nested callback reads
                                            // the current pair from the static index1 and index2,
                                            // which stay put while the loop waits.
                                            StockUtil.getChart(new StockUtil.OnReceiveListener() {
                                                @Override
                                                public void onReceive(FinanceResponse resp) {
                                                    synchronized(sync){
                                                        sync.notify();
                                                    }
                                                }

                                            }, stocks[index1], mIntervals[index2], true);
                                        }else{
                                            sync.notify();
                                        }
                                    }
                                }

                            }, stocks[i], mIntervals[j], false);
                            try {
                                // An interrupt is printed and the loop moves on to the next pair.
                                sync.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Marked done even when there were no default symbols, so later starts skip the scan.
            StockUtil.updateSetting(getApplicationContext(), "SCANNED", "true");
            // Clearing it lets guardChart start another scan if one is requested again.
            chartThread = null;
        }

    }

    /**
     * Reads the default symbols from the customization data. The "default_stocks" bundle holds one
     * entry per stock, keyed "plenty_set1" to "plenty_setN" where N is its size; for example size
     * 3 reads three keys. Returns null when the bundle is absent.
     */
    private String[] getInitStock() {
        Bundle stock_app = StockUtil.loadCustomizationData(getApplicationContext(), "content://customization_settings/SettingTable/application_Stocks", null);
        Bundle bdlstocks = stock_app.getBundle("default_stocks");
        String[] stocks= null;
        if (bdlstocks != null) {
            stocks = new String[bdlstocks.size()];
            for (int i = 0; i < bdlstocks.size(); i++) {
                stocks[i] = bdlstocks.getBundle("plenty_set" + String.valueOf(i+1))
                        .getString("symbol");

                if (DEBUG)
                    Log.v(Tag, Tag1 + "initial Stock size "  + stocks[i]);
            }

        } else{

            if (DEBUG)
                Log.v(Tag, Tag1 + "No initial Stock data");

        }
          return  stocks;
    }

    /**
     * Starts the scan only when WiFi is not disabled and no scan thread is running.
     */
    public void guardChart(){
        if (!StockUtil.checkIsWifiDisabled(getApplicationContext())){

            if(chartThread == null) {
                chartThread = new Thread(new CheckChart());
                chartThread.start();
            }
        }
    }

    /**
     * Reloads the shared quoteList as a side effect. Returns the symbol at pos, or "0000" when the
     * list is null or pos is past its end.
     */
    public String  GetQuoteName(int pos){
        quoteList = StockUtil.getList(getApplicationContext(), 2, 0, 30);
        if(quoteList != null && pos < quoteList.length){
            return quoteList[pos].symbol;
        }else{
            return "0000";
        }
    }

    /**
     * mMenu is set once the menu has been prepared; findItem returns null for items not added,
     * such as Refresh with an empty portfolio.
     */
    public MenuItem getUpdateMenu(){
        return mMenu.findItem( MENU_ITEM_Refresh );
    }

    public MenuItem getAddMenu(){
        return mMenu.findItem( MENU_ITEM_AddToPortfolio );
    }

    public MenuItem getRearrangeMenu(){
        return mMenu.findItem( MENU_ITEM_Rearrange );
    }

    public MenuItem getDeleteMenu(){
        return mMenu.findItem( MENU_ITEM_Delete );
    }

    public MenuItem getSettingsMenu(){
        return mMenu.findItem( MENU_ITEM_Settings );
    }

    /**
     * Gives an empty string while UPDTIME is 0.
     */
    public String getUpdateTime(){
        return ShowUpdTime( Long.valueOf(StockUtil.getSettingValue( getApplicationContext(),"UPDTIME")));
    }

    public String getCenterUpText(){
        return getResources().getString( R.string.liststock_title );
    }

    /**
     * Returns the right task bar button, which the click listener uses to open the add screen.
     */
    public View getRefreshView(){
        return tbStock.getRightButton();
    }

    /**
     * Returns the left task bar button, which refreshes or cancels.
     */
    public View getAddView(){
        return tbStock.getLeftButton();
    }

    /**
     * Returns the list view's adapter, the StocklistAdapter set in onCreate.
     */
    public ListAdapter getListView(){
        return lv.getAdapter();
    }
}
