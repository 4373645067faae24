/*
 * Tests the settings screen opened with the ap_settings extra: its four preferences, the update
 * frequency choice, the auto update switch with its confirmation, and rescheduling after boot.
 * Scheduled updates are observed through the alarm manager's shadow captured in setUp.
 * assertSyncAlarmEvery checks the next alarm's repeat interval and that its pending intent carries
 * the sync_stock action. click finds a preference by walking the view tree for its title text.
 */
package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Context app;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = Host.phone();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	static Settings open() {
		return Robolectric.buildActivity(Settings.class, new Intent().putExtra("ap_settings", true)).setup().get();
	}

	/** Clicks the preference row that shows this title. */
	static void click(View v, String title) {
		// The match clicks the title's grandparent, the row that handles the click. The walk goes
		// on after a match, so every row with that title is clicked, and each call, the recursive
		// ones included, idles the looper.
		if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
			((View) v.getParent().getParent()).performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			click(((ViewGroup) v).getChildAt(i), title);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void assertSyncAlarmEvery(long minutes) {
		// The next alarm is read without a null check; tests expecting no alarm use assertNull
		// instead.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Minutes become milliseconds, so 30 becomes 1,800,000.
		assertEquals(minutes * 60000, alarm.getIntervalMs());
		assertEquals("sync_stock", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void showsFourPreferencesAndAChangedFrequencyReachesTheProvider() {
		Host.settings("AUTO_FLAG", "true");
		Settings s = open();
		String shown = PortfolioTest.texts(s.getWindow().getDecorView());
		for (String title : new String[] { "Update when opened", "Auto update", "Update frequency", "Price colour" })
			assertTrue(title, shown.contains(title));
		click(s.getWindow().getDecorView(), "Update frequency");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing position 1 writes "30" both to the settings provider and to the shared
		// preferences. The sync alarm is then rescheduled every 30 minutes.
		choice.getListView().performItemClick(null, 1, 1);
		assertEquals("30", StockUtil.getSettingValue(app, "INTERVAL"));
		assertEquals("30", app.getSharedPreferences("com.htc.android.Stock_preferences", 0).getString("interval", null));
		assertSyncAlarmEvery(30);
	}

	@Test
	public void autoUpdateSetsAndCancelsTheScheduledUpdate() {
		Host.settings();
		Settings s = open();
		// With auto update off, a tap asks for confirmation first. Accepting stores "true",
		// updates the summary, and schedules the alarm at the seeded 60-minute interval.
		click(s.getWindow().getDecorView(), "Auto update");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Auto update", shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", StockUtil.getSettingValue(app, "AUTO_FLAG"));
		assertTrue(PortfolioTest.texts(s.getWindow().getDecorView()).contains("Quotes are updated automatically"));
		assertSyncAlarmEvery(60);

		// Turning auto update off needs no dialog; it stores "false", changes the summary and
		// leaves no alarm scheduled.
		click(s.getWindow().getDecorView(), "Auto update");
		assertEquals("false", StockUtil.getSettingValue(app, "AUTO_FLAG"));
		assertTrue(PortfolioTest.texts(s.getWindow().getDecorView()).contains("Quotes are updated only when you refresh"));
		assertNull(alarms.getNextScheduledAlarm());

		// Back on the question leaves auto update off, on screen as in the settings.
		click(s.getWindow().getDecorView(), "Auto update");
		// cancel closes the dialog as the Back key would, without pressing a button.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(s.cbAutosync.isChecked());
		assertEquals("false", StockUtil.getSettingValue(app, "AUTO_FLAG"));
	}

	@Test
	public void bootSchedulesTheUpdateAgainOnlyWithAutoUpdateOn() {
		Host.settings();
		// A boot with auto update off schedules nothing. After the flag is set to "true", the same
		// broadcast schedules the alarm every 60 minutes.
		new StockSyncReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms.getNextScheduledAlarm());
		StockUtil.updateSetting(app, "AUTO_FLAG", "true");
		new StockSyncReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertSyncAlarmEvery(60);
	}
}
