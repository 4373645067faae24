/*
 * Tests rules below the screens: the settings content provider's insert, query, update, delete and
 * change notification; the one-time seeding of default settings on first start; and DateTimeUtil's
 * sorting of update times by age. setUp keeps the prepared application so that provider calls and
 * setting reads share one context.
 */
package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.htc.android.Stock.DateTimeUtil.DataFreshInterval;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Application app;

	@Before
	public void setUp() {
		app = Host.phone();
	}

	static ContentValues setting(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("_name", name);
		values.put("_value", value);
		return values;
	}

	@Test
	public void settingsProviderInsertsQueriesUpdatesAndDeletes() {
		ContentResolver cr = app.getContentResolver();
		// The returned row URI is kept for the by-id query and for the single-row delete further
		// down.
		Uri row = cr.insert(SettingProvider.SETTINGS_URI, setting("INTERVAL", "60"));
		cr.insert(SettingProvider.SETTINGS_URI, setting("OPENUPD", "true"));
		// An insert with no values is refused and returns null instead of a row URI.
		assertNull(cr.insert(SettingProvider.SETTINGS_URI, new ContentValues()));
		Cursor byId = cr.query(row, new String[] { "_name" }, null, null, null);
		byId.moveToFirst();
		assertEquals("INTERVAL", byId.getString(0));
		byId.close();
		assertEquals("60", StockUtil.getSettingValue(app, "INTERVAL"));

		ContentValues value = new ContentValues();
		value.put("_value", "30");
		// An update matched by name changes exactly one row, and the new value reads back through
		// StockUtil.
		assertEquals(1, cr.update(SettingProvider.SETTINGS_URI, value, "_name='INTERVAL'", null));
		assertEquals("30", StockUtil.getSettingValue(app, "INTERVAL"));
		// Deleting by row URI removes only INTERVAL and notifies that row's URI last, while
		// OPENUPD survives. The table-wide delete after it then finds only that one row.
		assertEquals(1, cr.delete(row, null, null));
		assertEquals(row, shadowOf(cr).getNotifiedUris().get(shadowOf(cr).getNotifiedUris().size() - 1).uri);
		assertEquals("true", StockUtil.getSettingValue(app, "OPENUPD"));
		assertEquals(1, cr.delete(SettingProvider.SETTINGS_URI, null, null));
		// A missing setting reads as the literal "0" that StockWidget compares by identity.
		assertSame("0", StockUtil.getSettingValue(app, "INTERVAL"));
	}

	@Test
	public void theFirstStartSeedsTheSettingsOnce() {
		// No settings were written, so this first start seeds the defaults. Each name must then
		// hold its value in exactly one row; OPENUPD is seeded "true" here, whereas Host.settings
		// writes "false".
		Robolectric.buildActivity(StockWidget.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String[] seeded = { "AUTO_FLAG", "false", "UPDTIME", "0", "INTERVAL", "60", "PriceColor", "false",
				"NOFIRSTLOG", "true", "CUSTOMECHANGE", "false", "OPENUPD", "true" };
		for (int i = 0; i < seeded.length; i += 2) {
			assertEquals(seeded[i], seeded[i + 1], StockUtil.getSettingValue(app, seeded[i]));
			assertEquals(seeded[i], 1, AddToPortfolioTest.count("content://stockset/settings", "_name='" + seeded[i] + "'"));
		}
		// The settings screen opened afterwards seeds nothing again.
		Robolectric.buildActivity(Settings.class).setup();
		// INTERVAL still has a single row after the settings screen starts.
		assertEquals(1, AddToPortfolioTest.count("content://stockset/settings", "_name='INTERVAL'"));
	}

	@Test
	public void updateTimesAreBucketedByWholeHoursOfAge() {
		// hour is in milliseconds. Ages of half an hour, 23, 30, 100 and 200 hours fall into the
		// within-1-hour, 1–24, 24–48, 96–120 and over-120 buckets, and the 30-hour one is labelled
		// "Yesterday".
		long now = System.currentTimeMillis(), hour = 3600000L;
		assertEquals(DataFreshInterval.WITH_1HR, DateTimeUtil.getUpdateStatus(app, now - hour / 2));
		assertEquals(DataFreshInterval.WITH_1_24HR, DateTimeUtil.getUpdateStatus(app, now - 23 * hour));
		assertEquals(DataFreshInterval.WITH_24_48HR, DateTimeUtil.getUpdateStatus(app, now - 30 * hour));
		assertTrue(DateTimeUtil.getUpdateString(app, now - 30 * hour).startsWith("Yesterday "));
		assertEquals(DataFreshInterval.WITH_96_120HR, DateTimeUtil.getUpdateStatus(app, now - 100 * hour));
		assertEquals(DataFreshInterval.OVER_120HR, DateTimeUtil.getUpdateStatus(app, now - 200 * hour));
		// A time ahead of the clock shows its date as well as its time.
		assertTrue(DateTimeUtil.getUpdateString(app, now + hour / 2).contains("/"));
		// A last update 3 hours old calls for an auto update, while one 2 hours old does not.
		assertTrue(DateTimeUtil.needAutoUpdate(now - 3 * hour) && !DateTimeUtil.needAutoUpdate(now - 2 * hour));
	}
}
