/*
 * Exercises the stock detail screens under Robolectric: the tabbed container, the figures and
 * chart of one interval, a menu refresh, and fetching a missing chart on a tap. setUp prepares the
 * phone, registers the quote service, writes the settings and stores one GOOG quote before
 * StockUtil starts. Each test then builds a StockDetail from an intent carrying a symbol and an
 * interval, and advances the main looper so the screen's posted work runs. Waits on the quote
 * service go through Host.idleUntil, because its answers arrive from other threads.
 */
package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	@Before
	public void setUp() {
		// Host.phone clears StockUtil's static binding and update state left over from an earlier
		// test in the same JVM, so it runs before anything else touches StockUtil.
		Host.phone();
		Host.quoteService();
		Host.settings();
		// These figures are what the figures test reads back: 25.4 shows as "25.4", 0.6 as "+0.6",
		// 2.42 as "+2.42%" and 2345678 as "2,345K". The expected previous close of 24.8 equals
		// 25.4 − 0.6, not the sixth argument 24.9.
		StockUtil.addQuote(new Quote("Google Inc", "GOOG", 25.4f, 0.6f, 2.42f, 24.9f, 25.6f, 24.7f, 2345678L,
				"", "getquotes", 0, 0L));
		// The detail tabs run inside AllDetail, which binds the quote service.
		StockUtil.initialize(RuntimeEnvironment.getApplication());
		// Drains the work that initialize posted to the main thread, so it has run before any test
		// builds an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the screen by action with symbol GOOG, as a tab would, then lets one simulated second
	 * pass so the screen's delayed work has run before the caller asserts.
	 */
	static StockDetail detail(String interval) {
		Intent intent = new Intent("com.htc.stockdetail").putExtra("symbol", "GOOG").putExtra("interval", interval);
		StockDetail d = Robolectric.buildActivity(StockDetail.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return d;
	}

	/**
	 * The view must be a TextView, or the cast throws ClassCastException.
	 */
	static String text(StockDetail d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void sevenTabsEachStartStockDetailOfTheSymbol() {
		// AllDetail receives only the symbol; the checks below show that it starts each tab as a
		// StockDetail of that symbol, with "1d" as the first tab's interval.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllDetail.class).putExtra("symbol", "GOOG");
		AllDetail a = Robolectric.buildActivity(AllDetail.class, intent).setup().get();
		TabHost tabs = a.findViewById(android.R.id.tabhost);
		assertEquals(7, tabs.getTabWidget().getTabCount());
		// The embedded activity exists only because Host.phone fills the activity thread's system
		// context and RealTabs lets the real TabHost code run.
		StockDetail first = (StockDetail) a.getLocalActivityManager().getActivity("tab1");
		assertEquals("1d", first.getIntent().getStringExtra("interval"));
		assertEquals("GOOG", text(first, R.id.symbol));
	}

	@Test
	public void showsTheQuoteFiguresAndTheStoredChart() throws Exception {
		// Fetches and stores the 5-day chart before the screen opens. The empty callback ignores
		// the response, so the wait below watches the charts provider until it holds exactly one
		// row.
		StockUtil.getChart(resp -> {}, "GOOG", "5d", true);
		Host.idleUntil(() -> AddToPortfolioTest.count("content://stock/charts", null) == 1);
		StockDetail d = detail("5d");
		assertEquals("Google Inc", text(d, R.id.name));
		assertEquals("25.4", text(d, R.id.price));
		assertEquals("+0.6", text(d, R.id.change));
		assertEquals("+2.42%", text(d, R.id.changepercent));
		assertEquals("25.6", text(d, R.id._high));
		assertEquals("24.7", text(d, R.id._low));
		assertEquals("2,345K", text(d, R.id._vol));
		assertEquals("24.8", text(d, R.id._PrevClose));
		// Five days of points: one x label a day and the price line through all of them.
		assertEquals(5, (int) ReflectionHelpers.getField(d.mCrtView, "xflags"));
		// The day labels' baseline is 22 px under the plot box, in 18 px text.
		assertTrue(d.mCrtView.getHeight() >= (int) ReflectionHelpers.getField(d.mCrtView, "YBOT") + 28);
		assertEquals(View.VISIBLE, d.findViewById(R.id.rlupdated).getVisibility());
	}

	@Test
	public void refreshOfTheDailyChartUpdatesTheQuote() throws Exception {
		StockDetail d = detail("1d");
		Menu menu = new RoboMenu(d);
		// The menu is a detached RoboMenu filled by the activity itself. Item id 1 is then
		// selected directly, which starts the refresh of the 1d chart.
		d.onPrepareOptionsMenu(menu);
		assertEquals("Home", menu.getItem(0).getTitle().toString());
		d.onOptionsItemSelected(menu.findItem(1));
		// Polls until the price leaves the seeded 25.4. The quote service then reports 119.19, and
		// exactly one GOOG 1d chart row has been stored.
		Host.idleUntil(() -> !"25.4".equals(text(d, R.id.price)));
		assertEquals("119.19", text(d, R.id.price));
		assertEquals(1, AddToPortfolioTest.count("content://stock/charts", "_symbol='GOOG' AND _interval='1d'"));
	}

	@Test
	public void aMissingChartOffersTapToFetch() throws Exception {
		// setUp stores no "1m" chart, so the no-data view is shown. Clicking it fetches the chart,
		// hides the view, and leaves one GOOG 1m row in the provider.
		StockDetail d = detail("1m");
		View noData = d.findViewById(R.id.tvnodata);
		assertEquals(View.VISIBLE, noData.getVisibility());
		noData.performClick();
		Host.idleUntil(() -> noData.getVisibility() == View.GONE);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(1, AddToPortfolioTest.count("content://stock/charts", "_symbol='GOOG' AND _interval='1m'"));
	}
}
