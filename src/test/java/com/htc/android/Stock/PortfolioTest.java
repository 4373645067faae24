/*
 * Tests the main portfolio screen, StockWidget. It covers the empty prompt, row formatting and
 * trend icons, the options menu and click targets, and a manual refresh through the quote service
 * along with its cancel. It also covers the connection, Wi-Fi-off and roaming dialogs, the update
 * on open when the last update is old, and the low-storage notice. setUp only prepares the phone;
 * each test writes the settings and quotes it needs, and registers the quote service if it needs
 * one, before open() builds the activity. The two failed-connection tests register no quote
 * service. Helpers read row texts, icon resource ids, menu titles and every text in a view tree.
 */
package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
	@Before
	public void setUp() {
		Host.phone();
	}

	/**
	 * One simulated second lets the screen's start-up work, posted to the main looper, finish
	 * before the assertions.
	 */
	static StockWidget open() {
		StockWidget a = Robolectric.buildActivity(StockWidget.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * getChildAt counts only visible children, so position is an on-screen index; it matches the
	 * adapter position while the list rests at its top.
	 */
	static View row(StockWidget a, int position) {
		return ((ListView) a.findViewById(R.id.htclvStock)).getChildAt(position);
	}

	@Test
	public void emptyPortfolioShowsAddPrompt() {
		StockWidget a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnAddStock).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvAddStockNotice).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.htclvStock).getVisibility());
		assertEquals("Stocks", a.getCenterUpText());
		// With nothing stored, the left title-bar button, which the refresh tests press, is
		// disabled, while the right one stays enabled.
		assertFalse(a.tbStock.getLeftButton().isEnabled());
		assertTrue(a.tbStock.getRightButton().isEnabled());
	}

	@Test
	public void listsStoredQuotesWithTrendIconOfPriceColour() {
		Host.settings("PriceColor", "true");
		// Host.quote derives the change percent as change / (price − change) × 100. GOOG gives 2.5
		// / 1232.067 × 100 ≈ 0.203, shown as "+0.2%"; MSFT gives −0.5 / 12.8456 × 100 ≈ −3.892,
		// shown as "-3.89%". Prices are rounded to two decimals: 1234.567 becomes "1234.57" and
		// 12.3456 becomes "12.35".
		Host.quote("GOOG", 1234.567f, 2.5f);
		Host.quote("MSFT", 12.3456f, -0.5f);
		StockWidget a = open();
		View up = row(a, 0), down = row(a, 1);
		assertEquals("GOOG", text(up, R.id.tvSymbol));
		assertEquals("1234.57", text(up, R.id.tvPrice));
		assertEquals("+2.5", text(up, R.id.tvChange));
		assertEquals("+0.2%", text(up, R.id.tvChangePercent));
		assertEquals("12.35", text(down, R.id.tvPrice));
		assertEquals("-0.5", text(down, R.id.tvChange));
		assertEquals("-3.89%", text(down, R.id.tvChangePercent));
		// PriceColor true: red means up, green down.
		assertEquals(R.drawable.stock_indicator_red, icon(up));
		assertEquals(R.drawable.stock_indicator_green, icon(down));

		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		assertEquals("Refresh Add Rearrange Delete Settings", titles(menu));
		// The finance link click must start a VIEW intent. The row click that follows starts
		// AllDetail carrying that row's symbol.
		a.findViewById(R.id.yahoofinance).performClick();
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://m.yahoo.com/htcwf/finance", browse.getDataString());
		((ListView) a.findViewById(R.id.htclvStock)).performItemClick(up, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(AllDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("GOOG", detail.getStringExtra("symbol"));
	}

	/**
	 * getCreatedFromResId gives the resource the drawable was loaded from, so the icon can be
	 * compared with an R.drawable constant.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.ivChangeBar)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Joins the titles with single spaces, with none before the first.
	 */
	static String titles(Menu menu) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			s.append(i == 0 ? "" : " ").append(menu.getItem(i).getTitle());
		return s.toString();
	}

	@Test
	public void refreshShowsFetchedPricesAndUpdateTime() throws Exception {
		Host.quoteService();
		Host.settings();
		Host.quote("GOOG", 1f, 0f);
		StockWidget a = open();
		a.tbStock.getLeftButton().performClick();
		// Running just one task catches the "Updating." text before the service's answer replaces
		// it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(texts(a.tbStock).contains("Updating."));
		// The seeded price of 1 is replaced by the service's 119.2. The update time moves off 0
		// and appears in the title bar as digits like h:mm.
		Host.idleUntil(() -> !"1".equals(text(row(a, 0), R.id.tvPrice)));
		assertEquals("119.2", text(row(a, 0), R.id.tvPrice));
		assertEquals("Google Inc", text(row(a, 0), R.id.tvName));
		assertNotEquals("0", StockUtil.getSettingValue(a, "UPDTIME"));
		assertTrue(texts(a.tbStock).matches(".*\\d:\\d\\d.*"));
	}

	/** Every text shown in a view and its children. */
	static String texts(View v) {
		// A TextView, which includes its subclasses, adds its text plus a space and is not
		// searched further. Views that are neither TextView nor ViewGroup add nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	@Test
	public void secondTapCancelsTheUpdate() throws Exception {
		Host.quoteService();
		Host.settings();
		Host.quote("GOOG", 1f, 0f);
		StockWidget a = open();
		a.tbStock.getLeftButton().performClick();
		// A second tap straight after the first cancels the update, so after 300 ms and an idle
		// the row still shows the seeded price 1.
		a.tbStock.getLeftButton().performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(row(a, 0), R.id.tvPrice));
	}

	@Test
	public void failedConnectionOffersRetry() {
		Host.settings();
		Host.quote("GOOG", 1f, 0f);
		StockWidget a = open();
		// With no quote service registered, the refresh ends in "Connection failed". Pressing the
		// positive button retries and fails again, which shows a new dialog with the same title.
		a.tbStock.getLeftButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection failed", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Connection failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void failedConnectionWithWifiOffShowsTheWifiDialog() {
		Host.settings();
		Host.quote("GOOG", 1f, 0f);
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The Wi-Fi radio is turned off before the screen opens, so the same failed refresh shows
		// a dialog titled "Wi-Fi is off" instead.
		StockWidget a = open();
		a.tbStock.getLeftButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wi-Fi is off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void roamingWithoutDataRoamingShowsDialogAndStoredList() {
		Host.quoteService();
		Host.settings();
		Host.quote("GOOG", 1f, 0f);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Roaming is set before the screen opens. The refresh then shows the roaming dialog, and
		// the list keeps the stored price.
		shadowOf(tm).setIsNetworkRoaming(true);
		StockWidget a = open();
		a.tbStock.getLeftButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Data roaming", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("1", text(row(a, 0), R.id.tvPrice));
	}

	@Test
	public void autoUpdateRefreshesWhenTheLastUpdateIsOlderThanTheInterval() throws Exception {
		Host.quoteService();
		// UPDTIME is set two hours back, with the seeded 60-minute INTERVAL and auto update on.
		// Opening the screen refreshes without a tap, and the stored UPDTIME ends up less than a
		// minute old.
		Host.settings("AUTO_FLAG", "true", "UPDTIME", String.valueOf(System.currentTimeMillis() - 7200000));
		Host.quote("GOOG", 1f, 0f);
		StockWidget a = open();
		Host.idleUntil(() -> !"1".equals(text(row(a, 0), R.id.tvPrice)));
		assertEquals("119.2", text(row(a, 0), R.id.tvPrice));
		assertTrue(System.currentTimeMillis() - Long.valueOf(StockUtil.getSettingValue(a, "UPDTIME")) < 60000);
	}

	@Test
	public void lowStorageShowsTheStorageNotice() {
		// Reports 100 blocks with none free or available, which replaces the 50000 free blocks set
		// by Host.phone. The storage notice then shows and the add button is gone.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
		StockWidget a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlstoragefull).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnAddStock).getVisibility());
	}
}
