package com.htc.dcs.service.stock;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the maker's quote data service ("DCSStockService"). It answers in-process, each
 * request on its own thread as a remote service would, from the market data file market.txt:
 * "getquotes" (symbolList) gives the quotes of the known symbols and writes their figures into
 * content://stock/quotes, "search" (keyword) the quotes whose symbol or name holds the text,
 * "getchart" (symbol, range) the points of that range. The first result bundle's "status" is 1
 * on success and 0 when nothing was found.
 */
public class DCSStockService extends IStockService.Stub {
	private static final String TAG = "DCSStockService";
	private static Map<String, Market> sMarket;
	private final Context mContext;

	static class Market {
		String symbol, name, exchange, link;
		List<long[]> points = new ArrayList<long[]>(); // time (s), close (cents), volume
	}

	public DCSStockService(Context context) {
		mContext = context.getApplicationContext();
	}

	public void scheduleService(final String queryType, String serviceName, final StockServiceCallback callback,
			int arg1, int arg2, final Bundle[] bundles, int arg3) {
		new Thread(new Runnable() {
			public void run() {
				try {
					callback.receiveDCSResult(queryType, answer(queryType, bundles[0]));
				} catch (RemoteException e) {
					Log.e(TAG, "callback failed", e);
				}
			}
		}).start();
	}

	private Bundle[] answer(String queryType, Bundle request) {
		List<Bundle> result = new ArrayList<Bundle>();
		Bundle status = new Bundle();
		result.add(status);
		if ("getquotes".equals(queryType)) {
			for (String symbol : request.getStringArray("symbolList")) {
				Market m = market().get(symbol);
				if (m != null) {
					Bundle q = quote(m);
					result.add(q);
					store(q);
				}
			}
		} else if ("search".equals(queryType)) {
			String keyword = request.getString("keyword").toUpperCase();
			for (Market m : market().values()) {
				if (m.symbol.toUpperCase().contains(keyword) || m.name.toUpperCase().contains(keyword))
					result.add(quote(m));
			}
		} else if ("getchart".equals(queryType)) {
			Market m = market().get(request.getString("symbol"));
			if (m != null)
				chart(m, request.getString("range"), status);
		}
		status.putInt("status", result.size() > 1 || status.containsKey("time") ? 1 : 0);
		return result.toArray(new Bundle[result.size()]);
	}

	private static Bundle quote(Market m) {
		List<long[]> last = days(m, 1), prev = days(m, 2);
		float price = last.get(last.size() - 1)[1] / 100f;
		float prevClose = prev.size() > last.size() ? prev.get(prev.size() - last.size() - 1)[1] / 100f : price;
		float high = 0, low = Float.MAX_VALUE;
		long volume = 0;
		for (long[] p : last) {
			high = Math.max(high, p[1] / 100f);
			low = Math.min(low, p[1] / 100f);
			volume += p[2];
		}
		Bundle q = new Bundle();
		q.putString("symbol", m.symbol);
		q.putString("name", m.name);
		q.putString("exchange", m.exchange);
		q.putString("link", m.link);
		q.putFloat("price", price);
		q.putFloat("change", price - prevClose);
		q.putFloat("changePercent", (price - prevClose) / prevClose * 100);
		q.putFloat("open", last.get(0)[1] / 100f);
		q.putFloat("high", high);
		q.putFloat("low", low);
		q.putLong("volume", volume);
		q.putLong("timestamp", last.get(last.size() - 1)[0] * 1000);
		return q;
	}

	/** Writes the fetched figures into the app's stored quote of that symbol, if it has one. */
	private void store(Bundle q) {
		ContentValues cv = new ContentValues();
		cv.put("_name", q.getString("name"));
		cv.put("_link", q.getString("link"));
		cv.put("_price", q.getFloat("price"));
		cv.put("_change", q.getFloat("change"));
		cv.put("_changepercent", q.getFloat("changePercent"));
		cv.put("_open", q.getFloat("open"));
		cv.put("_high", q.getFloat("high"));
		cv.put("_low", q.getFloat("low"));
		cv.put("_volume", q.getLong("volume"));
		cv.put("_updatetime", System.currentTimeMillis());
		mContext.getContentResolver().update(Uri.parse("content://stock/quotes"), cv, "_symbol=?",
				new String[] { q.getString("symbol") });
	}

	/** 1d and 5d: every point of the last one or five days; longer ranges: one close a day. */
	private static void chart(Market m, String range, Bundle out) {
		List<long[]> points;
		if (range.endsWith("d")) {
			points = days(m, Integer.parseInt(range.substring(0, 1)));
		} else {
			Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			from.setTimeInMillis(m.points.get(m.points.size() - 1)[0] * 1000);
			from.add(Calendar.MONTH, -(range.endsWith("y") ? 12 : 1) * Integer.parseInt(range.substring(0, 1)));
			points = new ArrayList<long[]>();
			for (int i = 0; i < m.points.size(); i++) {
				long[] p = m.points.get(i);
				boolean lastOfDay = i == m.points.size() - 1 || m.points.get(i + 1)[0] / 86400 != p[0] / 86400;
				if (lastOfDay && p[0] * 1000 >= from.getTimeInMillis())
					points.add(p);
			}
		}
		long[] time = new long[points.size()], volume = new long[points.size()];
		float[] close = new float[points.size()];
		for (int i = 0; i < points.size(); i++) {
			time[i] = points.get(i)[0];
			close[i] = points.get(i)[1] / 100f;
			volume[i] = points.get(i)[2];
		}
		out.putString("interval", range);
		out.putLong("marketopen", time[0]);
		out.putLong("marketclose", time[time.length - 1]);
		out.putLong("gmtoffset", 0);
		out.putLongArray("time", time);
		out.putFloatArray("close", close);
		out.putLongArray("volume", volume);
	}

	/** The points of the last n trading days (days counted in UTC). */
	private static List<long[]> days(Market m, int n) {
		int i = m.points.size() - 1;
		long day = m.points.get(i)[0] / 86400;
		while (i > 0 && n > 0) {
			if (m.points.get(i - 1)[0] / 86400 != day) {
				day = m.points.get(i - 1)[0] / 86400;
				if (--n == 0)
					break;
			}
			i--;
		}
		return m.points.subList(i, m.points.size());
	}

	private static synchronized Map<String, Market> market() {
		if (sMarket == null) {
			sMarket = new LinkedHashMap<String, Market>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						DCSStockService.class.getResourceAsStream("/market.txt"), "UTF-8"));
				Market m = null;
				for (String line; (line = in.readLine()) != null;) {
					if (line.startsWith("S ")) {
						String[] f = line.substring(2).split("\\|");
						m = new Market();
						m.symbol = f[0];
						m.name = f[1];
						m.exchange = f[2];
						m.link = f[3];
						sMarket.put(m.symbol, m);
					} else if (!line.startsWith("#") && line.length() > 0) {
						String[] f = line.split(" ");
						m.points.add(new long[] { Long.parseLong(f[0]), Math.round(Float.parseFloat(f[1]) * 100),
								Long.parseLong(f[2]) });
					}
				}
				in.close();
			} catch (Exception e) {
				Log.e(TAG, "market data unreadable", e);
			}
		}
		return sMarket;
	}
}
