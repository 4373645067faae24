package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * The account every test expects; its type is the one StockUtil.getStockSyncAccount looks up.
	 */
	static final Account STOCKS = new Account("Stocks", "com.htc.android.Stock");
	Context app;

	@Before
	public void setUp() {
		app = Host.phone();
		Host.quoteService();
	}

	@Test
	public void syncAdapterRefreshesTheStoredQuotesAndStampsTheUpdateTime() {
		// The base settings rows are inserted first, since StockUtil.updateSetting only changes
		// rows that already exist, so the UPDTIME stamp needs its row.
		Host.settings();
		Host.quote("GOOG", 1f, 0f);
		StockAccountService service = Robolectric.setupService(StockAccountService.class);
		// Idling delivers the posted service connection, so sService is set; otherwise schedule
		// answers status -2 without fetching.
		shadowOf(Looper.getMainLooper()).idle();
		service.onBind(new Intent("android.content.SyncAdapter"));
		// The adapter is read from a private field so that onPerformSync can be called directly,
		// without the sync manager.
		AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getField(service, "syncAdapter");
		adapter.onPerformSync(STOCKS, new Bundle(), "stock",
				app.getContentResolver().acquireContentProviderClient("stock"), new SyncResult());
		assertEquals(119.19f, StockUtil.getSymbol(app, "GOOG")[0].price, 0.001f);
		assertTrue(System.currentTimeMillis() - Long.valueOf(StockUtil.getSettingValue(app, "UPDTIME")) < 60000);
	}

	@Test
	public void theAuthenticatorAddsTheStocksAccountWithAutoSync() throws Exception {
		StockAccountService service = Robolectric.setupService(StockAccountService.class);
		service.onBind(new Intent("android.accounts.AccountAuthenticator"));
		AbstractAccountAuthenticator authenticator = ReflectionHelpers.getField(service, "accountAuthenticator");
		Bundle added = authenticator.addAccount(null, "com.htc.android.Stock", null, null, null);
		assertEquals("Stocks", added.getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(STOCKS, StockUtil.getStockSyncAccount(app));
		assertTrue(StockUtil.isSyncAutomatically(app));
	}

	@Test
	public void theScheduledAlarmRequestsASyncOfTheStocksAccount() {
		new StockSyncReceiver().onReceive(app, new Intent("sync_stock"));
		// No Stocks account is added in this test, so the request is looked up under a null
		// account.
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(null, "stock");
		assertEquals(1, status.syncRequests);
		assertTrue(status.syncExtras.getBoolean("force"));
	}

	@Test
	public void aCustomizationChangeAddsTheAccountAndTheNextStartTheDefaultStocks() {
		Host.customization();
		new StockCustomerizationChange().onReceive(app, new Intent("android.htc.intent.action.CUSTOMIZATION_CHANGE"));
		assertEquals("true", StockUtil.getSettingValue(app, "CUSTOMECHANGE"));
		assertEquals(STOCKS, StockUtil.getStockSyncAccount(app));
		// Unlike the authenticator's account, this one is syncable but does not sync
		// automatically.
		assertFalse(ContentResolver.getSyncAutomatically(STOCKS, "stock"));
		assertEquals(1, ContentResolver.getIsSyncable(STOCKS, "stock"));

		// Because CUSTOMECHANGE is "true", the first start adds the default stocks in
		// customization order and then sets the flag back to "false".
		Robolectric.buildActivity(StockWidget.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2498.TW GOOG AAPL", symbols());
		assertEquals("false", StockUtil.getSettingValue(app, "CUSTOMECHANGE"));
	}

	String symbols() {
		StringBuilder s = new StringBuilder();
		for (Quote quote : StockUtil.getList(app, 2, 0, 30))
			s.append(s.length() == 0 ? "" : " ").append(quote.symbol);
		return s.toString();
	}

	@Test
	public void theFirstStartStoresTheSevenChartsOfEachDefaultStock() throws Exception {
		Host.customization();
		Robolectric.buildActivity(StockWidget.class).setup();
		// SCANNED turns "true" once the chart scan ends; polling gives the service threads time to
		// answer.
		Host.idleUntil(() -> "true".equals(StockUtil.getSettingValue(app, "SCANNED")));
		for (String symbol : symbols().split(" "))
			assertEquals(symbol, 7, AddToPortfolioTest.count("content://stock/charts", "_symbol='" + symbol + "'"));
	}
}
