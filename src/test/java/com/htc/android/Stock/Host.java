package com.htc.android.Stock;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;

import com.htc.customization.CustomizationSettingsProvider;
import com.htc.dcs.service.stock.DCSStockService;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The phone's part, done before the app starts: what the launcher and the tests share. */
public final class Host {
	private Host() {}

	/** Robolectric's content resolver lacks isSyncPending, which the sync adapter logs. */
	@Implements(ContentResolver.class)
	public static class SyncPending extends ShadowContentResolver {
		@Implementation
		protected static boolean isSyncPending(Account account, String authority) {
			return getStatus(account, authority, true).syncRequests > 0;
		}
	}

	/**
	 * Adds the maker's framework resources (stand-in apk, package id 0x02) to every Resources of
	 * the app, gives the data directory real storage figures and lets embedded activities start.
	 */
	public static Application phone() {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = "com.htc";
		ai.sourceDir = ai.publicSourceDir = new File("target/res/htc.apk").getAbsolutePath();
		Resources.registerResourcePaths("com.htc", ai);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// LocalActivityManager reads ActivityThread.mSystemContext, which Robolectric leaves null.
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
				RuntimeEnvironment.systemContext);
		// A new phone: no binding, update or chart scan left over from an earlier run in this JVM.
		ReflectionHelpers.setStaticField(StockUtil.class, "sBound", false);
		ReflectionHelpers.setStaticField(StockUtil.class, "sBindCount", 0);
		ReflectionHelpers.setStaticField(StockUtil.class, "sService", null);
		ReflectionHelpers.setStaticField(StockWidget.class, "LastActivity", 0);
		StockWidget.chartThread = null;
		StockUtil.initialize1(RuntimeEnvironment.getApplication());
		return RuntimeEnvironment.getApplication();
	}

	/** The settings of a returning user who opens the app without updates, then the given pairs. */
	public static void settings(String... nameValues) {
		String[] base = { "NOFIRSTLOG", "true", "OPENUPD", "false", "AUTO_FLAG", "false", "INTERVAL", "60",
				"UPDTIME", "0", "PriceColor", "false", "SCANNED", "true", "CUSTOMECHANGE", "false" };
		for (int i = 0; i < base.length; i += 2)
			StockUtil.insertSetting(RuntimeEnvironment.getApplication(), base[i], base[i + 1]);
		for (int i = 0; i < nameValues.length; i += 2)
			StockUtil.updateSetting(RuntimeEnvironment.getApplication(), nameValues[i], nameValues[i + 1]);
	}

	/** Puts a quote at the end of the portfolio. */
	public static void quote(String symbol, float price, float change) {
		StockUtil.addQuote(new Quote(symbol + " Co", symbol, price, change, change / (price - change) * 100,
				0, 0, 0, 0L, "", "getquotes", 0, 0L));
	}

	/** Binds the quote service stand-in for the intent the app binds. */
	public static void quoteService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.htc.dcs.service.stock.BIND_SERVICE").addCategory("StockService"),
				new ComponentName("com.htc.dcs.service.stock", "DCSStockService"), new DCSStockService(app));
	}

	/** Offers the device's customization settings stand-in. */
	public static void customization() {
		Robolectric.setupContentProvider(CustomizationSettingsProvider.class, "customization_settings");
	}

	/** Runs the main looper until the condition holds, letting the quote service's threads answer. */
	public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
