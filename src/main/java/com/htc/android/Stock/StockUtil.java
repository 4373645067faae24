package com.htc.android.Stock;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.htc.dcs.service.stock.IStockService;
import com.htc.dcs.service.stock.StockServiceCallback;

/**
 * Shared helpers of the screens, receivers and services: the settings in the settings provider,
 * the portfolio and the stored charts in the stock provider, the update schedule and the sync
 * account, and the client of the quote data service. Service answers reach the listeners on the
 * main thread. The members without a Context use the application context given to initialize or
 * initialize1.
 */
public class StockUtil {
	private static final Uri QUOTES_URI = Uri.parse("content://stock/quotes");
	private static final Uri CHARTS_URI = Uri.parse("content://stock/charts");
	private static final String ACCOUNT_TYPE = "com.htc.android.Stock";
	private static final String AUTHORITY = "stock";
	private static final String[] QUOTE_PROJECTION = { "_name", "_symbol", "_price", "_change", "_changepercent",
			"_open", "_high", "_low", "_volume", "_link", "_type", "_sequence", "_updatetime" };

	private static Context sContext;
	private static IStockService sService;
	private static boolean sBound;
	private static int sBindCount;
	private static OnReceiveListener sUpdateListener;

	public interface OnReceiveListener {
		void onReceive(FinanceResponse resp);
	}

	/** Builds a listener's answer from the quote service's result bundles. */
	private interface Result {
		FinanceResponse answer(Bundle[] bundles);
	}

	/** Answers the quotes the service found, as it gave them. */
	private static final Result FETCHED_QUOTES = new Result() {
		public FinanceResponse answer(Bundle[] bundles) {
			return response(FinanceResponse.FINANCE_TYPE_QUOTE, succeeded(bundles), toQuotes(bundles));
		}
	};

	private static ServiceConnection sConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			sService = IStockService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			sService = null;
		}
	};

	/**
	 * Binds the quote data service; false when it can't be bound. Each call is paired with an
	 * unbindDCSService, and the binding lasts until the last screen lets it go.
	 */
	public static boolean initialize(Context context) {
		sContext = context.getApplicationContext();
		sBindCount++;
		if (!sBound) {
			Intent i = new Intent("com.htc.dcs.service.stock.BIND_SERVICE");
			i.addCategory("StockService");
			sBound = sContext.bindService(i, sConnection, Context.BIND_AUTO_CREATE);
		}
		return sBound;
	}

	public static void unbindDCSService(Context context) {
		if (sBindCount > 0 && --sBindCount == 0 && sBound) {
			sContext.unbindService(sConnection);
			sBound = false;
			sService = null;
		}
	}

	/** First-start setup: keeps the application context without binding the service. */
	public static void initialize1(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The value of a settings row, or the literal "0" when there is none. */
	public static String getSettingValue(Context context, String name) {
		String value = "0";
		Cursor cur = context.getContentResolver().query(SettingProvider.SETTINGS_URI, new String[] { "_value" },
				"_name=?", new String[] { name }, null);
		if (cur.moveToFirst())
			value = cur.getString(0);
		cur.close();
		return value;
	}

	public static void updateSetting(Context context, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("_value", value);
		context.getContentResolver().update(SettingProvider.SETTINGS_URI, values, "_name=?", new String[] { name });
	}

	public static void insertSetting(Context context, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("_name", name);
		values.put("_value", value);
		context.getContentResolver().insert(SettingProvider.SETTINGS_URI, values);
	}

	/** The stored quotes in portfolio order; an empty array for an empty portfolio. */
	public static Quote[] getList(Context context, int listType, int offset, int count) {
		Cursor cur = context.getContentResolver().query(QUOTES_URI, QUOTE_PROJECTION, null, null, "_sequence");
		Quote[] list = new Quote[Math.max(0, Math.min(count, cur.getCount() - offset))];
		for (int i = 0; i < list.length; i++) {
			cur.moveToPosition(offset + i);
			list[i] = new Quote(cur.getString(0), cur.getString(1), cur.getFloat(2), cur.getFloat(3), cur.getFloat(4),
					cur.getFloat(5), cur.getFloat(6), cur.getFloat(7), cur.getLong(8), cur.getString(9),
					cur.getString(10), cur.getFloat(11), cur.getLong(12));
		}
		cur.close();
		return list;
	}

	/** The stored quote of a symbol, or null when it is not in the portfolio. */
	public static Quote[] getSymbol(Context context, String symbol) {
		for (Quote quote : getList(context, 2, 0, Integer.MAX_VALUE)) {
			if (quote.symbol.equals(symbol))
				return new Quote[] { quote };
		}
		return null;
	}

	/** Adds a quote at the end of the portfolio; 0 when its symbol is already there. */
	public static int addQuote(Quote quote) {
		if (getSymbol(sContext, quote.symbol) != null)
			return 0;
		Quote[] list = getList(sContext, 2, 0, Integer.MAX_VALUE);
		ContentValues values = new ContentValues();
		values.put("_name", quote.name);
		values.put("_symbol", quote.symbol);
		values.put("_price", quote.price);
		values.put("_change", quote.change);
		values.put("_changepercent", quote.changePercent);
		values.put("_open", quote.open);
		values.put("_high", quote.high);
		values.put("_low", quote.low);
		values.put("_volume", quote.volume);
		values.put("_link", quote.link);
		values.put("_type", quote.type);
		values.put("_sequence", list.length == 0 ? 0 : list[list.length - 1].sequence + 1);
		values.put("_updatetime", quote.timestamp);
		sContext.getContentResolver().insert(QUOTES_URI, values);
		return 1;
	}

	public static void add(Symbol symbol) {
		addQuote(new Quote(symbol.name, symbol.symbol, 0, 0, 0, 0, 0, 0, 0L, symbol.link, "getquotes", 0, 0L));
	}

	/** Stores the order of the given rows and removes those whose delflag is set. */
	public static void rearrange(int listType, Rearrange[] list) {
		ContentResolver cr = sContext.getContentResolver();
		for (int i = 0; i < list.length; i++) {
			String[] symbol = new String[] { list[i].symbol };
			if (list[i].delflag) {
				Cursor cur = cr.query(QUOTES_URI, new String[] { "_id" }, "_symbol=?", symbol, null);
				while (cur.moveToNext())
					cr.delete(ContentUris.withAppendedId(QUOTES_URI, cur.getLong(0)), null, null);
				cur.close();
			} else {
				ContentValues values = new ContentValues();
				values.put("_sequence", i);
				cr.update(QUOTES_URI, values, "_symbol=?", symbol);
			}
		}
	}

	/** A repeating alarm every INTERVAL minutes that broadcasts "sync_stock". */
	public static void setSchedule(Context context) {
		long interval = Long.valueOf(getSettingValue(context, "INTERVAL")) * 60 * 1000;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, syncIntent(context));
	}

	public static void cancelSchedule(Context context) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(syncIntent(context));
	}

	private static PendingIntent syncIntent(Context context) {
		Intent intent = new Intent("sync_stock").setClass(context, StockSyncReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static Account getStockSyncAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		return accounts.length > 0 ? accounts[0] : null;
	}

	public static boolean isSyncAutomatically(Context context) {
		return ContentResolver.getSyncAutomatically(getStockSyncAccount(context), AUTHORITY);
	}

	public static void setSyncAutomatically(Context context, boolean sync) {
		ContentResolver.setSyncAutomatically(getStockSyncAccount(context), AUTHORITY, sync);
	}

	/** A sync request that the sync adapter answers at once, without fetching. */
	public static void runDummySync(Context context) {
		Bundle extras = new Bundle();
		extras.putBoolean("dummy_sync_stock", true);
		ContentResolver.requestSync(getStockSyncAccount(context), AUTHORITY, extras);
	}

	/**
	 * The customization data of a content URI as nested bundles: a row (key, value) with the key
	 * "default_stocks/plenty_set1/symbol" becomes the string "symbol" of the bundle "plenty_set1"
	 * of the bundle "default_stocks". Without customization the bundle is empty.
	 */
	public static Bundle loadCustomizationData(Context context, String uri, String selection) {
		Bundle data = new Bundle();
		Cursor cur = context.getContentResolver().query(Uri.parse(uri), new String[] { "key", "value" }, selection,
				null, null);
		while (cur != null && cur.moveToNext()) {
			String[] path = cur.getString(0).split("/");
			Bundle bundle = data;
			for (int i = 0; i < path.length - 1; i++) {
				if (bundle.getBundle(path[i]) == null)
					bundle.putBundle(path[i], new Bundle());
				bundle = bundle.getBundle(path[i]);
			}
			bundle.putString(path[path.length - 1], cur.getString(1));
		}
		if (cur != null)
			cur.close();
		return data;
	}

	/** Puts the customization's default stocks into the portfolio and marks the change as applied. */
	public static void getCustomerizationData() {
		Bundle stocks = loadCustomizationData(sContext,
				"content://customization_settings/SettingTable/application_Stocks", null).getBundle("default_stocks");
		for (int i = 1; stocks != null && i <= stocks.size(); i++)
			add(new Symbol(null, stocks.getBundle("plenty_set" + i).getString("symbol"), null, null));
		updateSetting(sContext, "CUSTOMECHANGE", "false");
	}

	public static boolean checkIsWifiDisabled(Context context) {
		return !((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	/** False only while the phone roams with data roaming turned off. */
	public static boolean checkCanDataRoaming(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return !tm.isNetworkRoaming() || android.provider.Settings.Global.getInt(context.getContentResolver(),
				android.provider.Settings.Global.DATA_ROAMING, 0) == 1;
	}

	/** Fetches the quotes of the stored list, which the service stores, and answers the stored list. */
	public static void update(Context context, final OnReceiveListener listener, final int listType,
			final int offset, final int count) {
		final Context ctx = context.getApplicationContext();
		Quote[] list = getList(ctx, listType, offset, count);
		String[] symbols = new String[list.length];
		for (int i = 0; i < list.length; i++)
			symbols[i] = list[i].symbol;
		sUpdateListener = listener;
		schedule("getquotes", symbolList(symbols), new OnReceiveListener() {
			public void onReceive(FinanceResponse resp) {
				// A cancelled update drops its answer.
				if (listener == sUpdateListener) {
					sUpdateListener = null;
					listener.onReceive(resp);
				}
			}
		}, new Result() {
			public FinanceResponse answer(Bundle[] bundles) {
				return response(FinanceResponse.FINANCE_TYPE_QUOTE, succeeded(bundles), getList(ctx, listType, offset, count));
			}
		});
	}

	public static void cancelUpdate() {
		sUpdateListener = null;
	}

	public static void updateSymbol(Context context, OnReceiveListener listener, final String symbol) {
		final Context ctx = context.getApplicationContext();
		schedule("getquotes", symbolList(symbol), listener, new Result() {
			public FinanceResponse answer(Bundle[] bundles) {
				return response(FinanceResponse.FINANCE_TYPE_QUOTE, succeeded(bundles), getSymbol(ctx, symbol));
			}
		});
	}

	/** Answers the quotes whose name or symbol matches the text; status -1 when none does. */
	public static void search(OnReceiveListener listener, String text) {
		Bundle request = new Bundle();
		request.putString("keyword", text);
		schedule("search", request, listener, FETCHED_QUOTES);
	}

	/** Answers the quote of 2498.TW. */
	public static void getQuote(OnReceiveListener listener) {
		schedule("getquotes", symbolList("2498.TW"), listener, FETCHED_QUOTES);
	}

	/**
	 * Answers the stored chart of a symbol and range, status -3 when none is stored; fromNetwork
	 * fetches it from the quote service and stores it first.
	 */
	public static void getChart(OnReceiveListener listener, final String symbol, final String range,
			boolean fromNetwork) {
		if (!fromNetwork) {
			Chart chart = readChart(symbol, range);
			deliver(listener, response(FinanceResponse.FINANCE_TYPE_CHART,
					chart == null ? FinanceResponse.FINANCE_STATUS_LOCAL_ERROR : FinanceResponse.FINANCE_STATUS_SUCCESS, chart));
			return;
		}
		Bundle request = new Bundle();
		request.putString("symbol", symbol);
		request.putString("range", range);
		schedule("getchart", request, listener, new Result() {
			public FinanceResponse answer(Bundle[] bundles) {
				int status = succeeded(bundles);
				if (status == FinanceResponse.FINANCE_STATUS_SUCCESS)
					storeChart(symbol, bundles[0]);
				return response(FinanceResponse.FINANCE_TYPE_CHART, status, readChart(symbol, range));
			}
		});
	}

	/** Fetches the 1d chart; the caller's listener asks for the other ranges. */
	public static void getAllChart(OnReceiveListener listener, String symbol) {
		getChart(listener, symbol, "1d", true);
	}

	private static Bundle symbolList(String... symbols) {
		Bundle request = new Bundle();
		request.putStringArray("symbolList", symbols);
		return request;
	}

	/** Sends a request to the quote service; status -2 when the service is not connected. */
	private static void schedule(String queryType, Bundle request, final OnReceiveListener listener,
			final Result result) {
		request.putString("queryType", queryType);
		request.putLong("requestTime", System.currentTimeMillis());
		if (sService != null) {
			try {
				sService.scheduleService(queryType, "DCSStockService", new StockServiceCallback.Stub() {
					public void receiveDCSResult(String queryType, Bundle[] bundles) {
						deliver(listener, result.answer(bundles));
					}
				}, 0, 0, new Bundle[] { request }, 1);
				return;
			} catch (RemoteException e) {
			}
		}
		deliver(listener, response(FinanceResponse.FINANCE_TYPE_UNKNOW, FinanceResponse.FINANCE_STATUS_NETWORK_ERROR, null));
	}

	private static void deliver(final OnReceiveListener listener, final FinanceResponse resp) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onReceive(resp);
			}
		});
	}

	private static FinanceResponse response(int type, int status, Object result) {
		FinanceResponse resp = new FinanceResponse();
		resp.type = type;
		resp.status = status;
		resp.transactionTime = System.currentTimeMillis();
		resp.result = result;
		return resp;
	}

	/** The service marks success with "status" 1 in its first bundle. */
	private static int succeeded(Bundle[] bundles) {
		return bundles != null && bundles[0].getInt("status") == 1 ? FinanceResponse.FINANCE_STATUS_SUCCESS
				: FinanceResponse.FINANCE_STATUS_REQUEST_ERROR;
	}

	private static Quote[] toQuotes(Bundle[] bundles) {
		Quote[] quotes = new Quote[bundles == null ? 0 : bundles.length - 1];
		for (int i = 0; i < quotes.length; i++) {
			Bundle b = bundles[i + 1];
			quotes[i] = new Quote(b.getString("name"), b.getString("symbol"), b.getFloat("price"), b.getFloat("change"),
					b.getFloat("changePercent"), b.getFloat("open"), b.getFloat("high"), b.getFloat("low"),
					b.getLong("volume"), b.getString("link"), "getquotes", 0, b.getLong("timestamp"));
		}
		return quotes;
	}

	/** Stores a fetched chart; the service gives closing prices, which stand for high, low and open too. */
	private static void storeChart(String symbol, Bundle chart) {
		long[] time = chart.getLongArray("time"), volume = chart.getLongArray("volume");
		float[] close = chart.getFloatArray("close");
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < time.length; i++)
			points.append(i == 0 ? "" : ";").append(time[i]).append(',').append(close[i]).append(',').append(volume[i]);
		ContentValues values = new ContentValues();
		values.put("_symbol", symbol);
		values.put("_interval", chart.getString("interval"));
		values.put("_resulttime", System.currentTimeMillis());
		values.put("_marketopen", chart.getLong("marketopen"));
		values.put("_marketclose", chart.getLong("marketclose"));
		values.put("_gmtoffset", chart.getLong("gmtoffset"));
		values.put("_points", points.toString());
		sContext.getContentResolver().insert(CHARTS_URI, values);
	}

	private static Chart readChart(String symbol, String range) {
		Cursor cur = sContext.getContentResolver().query(CHARTS_URI, new String[] { "_resulttime", "_marketopen",
				"_marketclose", "_gmtoffset", "_points" }, "_symbol=? AND _interval=?", new String[] { symbol, range }, null);
		Chart chart = null;
		if (cur.moveToFirst()) {
			chart = new Chart();
			chart.symbol = symbol;
			chart.interval = range;
			chart.resultTimestamp = cur.getLong(0);
			chart.marketopen = cur.getLong(1);
			chart.marketclose = cur.getLong(2);
			chart.gmtoffset = cur.getLong(3);
			String[] points = cur.getString(4).split(";");
			chart.chartList = new ChartPoint[points.length];
			for (int i = 0; i < points.length; i++) {
				String[] p = points[i].split(",");
				float close = Float.parseFloat(p[1]);
				chart.chartList[i] = new ChartPoint(Long.parseLong(p[0]), close, close, close, close, Long.parseLong(p[2]));
			}
		}
		cur.close();
		return chart;
	}
}
