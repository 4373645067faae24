/*
 * Checks both restore paths under Robolectric. The first test backs up the portfolio and settings
 * through the agent's helper into a BackupDataOutput, empties both providers, and feeds the one
 * recorded entity back to the helper twice. The second lays out a restore folder, hands the
 * restore intent to the receiver, runs the service it starts, and compares the app's data files
 * with the folder's.
 */
package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.htc.util.backup.BackupRestoreReceiver;
import com.htc.util.backup.BackupRestoreService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	Application app;

	@Before
	public void setUp() {
		app = Host.phone();
	}

	/**
	 * An empty file in the cache directory, opened read-write and used as the old and new backup
	 * state.
	 */
	ParcelFileDescriptor state(String name) throws Exception {
		File file = new File(app.getCacheDir(), name);
		file.createNewFile();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	/**
	 * Lists the stored quotes in portfolio order as "symbol=name " pairs, at most 30; the result
	 * is empty when the portfolio is.
	 */
	static String quotes(Context app) {
		StringBuilder s = new StringBuilder();
		for (Quote quote : StockUtil.getList(app, 2, 0, 30))
			s.append(quote.symbol).append('=').append(quote.name).append(' ');
		return s.toString();
	}

	@Test
	public void aBackupOfQuotesAndSettingsRestoresInPlaceOfWhatThePhoneHolds() throws Exception {
		Host.settings("INTERVAL", "120");
		Host.quote("GOOG", 10f, 1f);
		Host.quote("MSFT", 20f, -1f);
		StockBackupAgent agent = BackupAgentController.of(new StockBackupAgent()).create().get();
		// The agent's one helper, called as BackupAgentHelper's dispatcher would (whose natives
		// Robolectric lacks).
		StockBackupAgent.StockBackupHelper helper = agent.new StockBackupHelper();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// The old state file is empty, as on a first backup.
		helper.performBackup(state("old"), out, state("new"));

		ContentResolver cr = app.getContentResolver();
		// A null selection deletes every row, so the restore writes into empty tables.
		cr.delete(Uri.parse("content://stock/quotes"), null, null);
		cr.delete(SettingProvider.SETTINGS_URI, null, null);
		assertEquals("", quotes(app));
		restore(helper, out);

		assertEquals("GOOG=GOOG Co MSFT=MSFT Co ", quotes(app));
		assertEquals("120", StockUtil.getSettingValue(app, "INTERVAL"));
		assertEquals("true", StockUtil.getSettingValue(app, "NOFIRSTLOG"));

		// Restored again over the quotes it holds, the phone keeps one of each.
		restore(helper, out);
		assertEquals("GOOG=GOOG Co MSFT=MSFT Co ", quotes(app));
	}

	static void restore(StockBackupAgent.StockBackupHelper helper, BackupDataOutput out) throws Exception {
		// Feeds the first entity that the shadow output recorded into a fresh input.
		BackupDataInput in = BackupDataInputBuilder.newBuilder()
				.addEntity(((ShadowBackupDataOutput) Shadow.extract(out)).getEntities().get(0)).build();
		// Positions the input on that entity so getKey and getDataSize return its values.
		in.readNextHeader();
		// BackupDataInputStream's constructor is not public and its key and size fields are
		// normally set by the framework, so reflection builds it and fills both.
		BackupDataInputStream entity = ReflectionHelpers.callConstructor(BackupDataInputStream.class,
				ClassParameter.from(BackupDataInput.class, in));
		ReflectionHelpers.setField(entity, "key", in.getKey());
		ReflectionHelpers.setField(entity, "dataSize", in.getDataSize());
		helper.restoreEntity(entity);
	}

	@Test
	public void aRestoreOverwritesThePreferencesAndSkipsTheDatabase() throws Exception {
		// Mirrors the app data directory, with shared_prefs and databases under one folder.
		File set = new File(app.getCacheDir(), "set");
		File prefs = new File(set, "shared_prefs/com.htc.android.Stock_preferences.xml");
		File db = new File(set, "databases/stock.db");
		prefs.getParentFile().mkdirs();
		db.getParentFile().mkdirs();
		Files.writeString(prefs.toPath(), "<map><string name=\"interval\">30</string></map>");
		Files.writeString(db.toPath(), "restored database");

		// Called directly rather than broadcast, so onReceive runs synchronously in the test.
		new StockBackupRestoreEventReceiver().onReceive(app, new Intent(BackupRestoreReceiver.ACTION)
				.putExtra(BackupRestoreService.EXTRA_TYPE, BackupRestoreService.TYPE_RESTORE)
				.putExtra(BackupRestoreService.EXTRA_FOLDER, set.getPath()));
		// Takes the intent the receiver started, so the service runs with the extras it forwarded.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StockBackupRestoreService.class.getName(), started.getComponent().getClassName());
		// Created and given one start command with flags 0 and start id 1; the checks below run
		// once it returns.
		Robolectric.buildService(StockBackupRestoreService.class, started).create().startCommand(0, 1);

		File data = new File(app.getApplicationInfo().dataDir);
		assertEquals(Files.readString(prefs.toPath()),
				Files.readString(new File(data, "shared_prefs/com.htc.android.Stock_preferences.xml").toPath()));
		File appDb = new File(data, "databases/stock.db");
		// Passes whether the database file is absent or holds anything other than the folder's
		// copy.
		assertNotEquals("restored database", appDb.exists() ? Files.readString(appDb.toPath()) : "");
	}
}
