/*
 * Drives the add-to-portfolio screen under Robolectric after the Host setup calls. Text goes into
 * a.et, and a.btn or the Enter key starts a search. Each test waits for the progress dialog to
 * close, then reads the result count, the warning dialogs, a.quoteList, or the search, quotes and
 * charts tables.
 */
package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddToPortfolioTest {
	AddToPortfolio a;

	@Before
	public void setUp() {
		Host.phone();
		Host.quoteService();
		Host.settings();
		a = Robolectric.buildActivity(AddToPortfolio.class).setup().get();
		// Runs the work that setup posted to the main looper, where StockUtil delivers service
		// answers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void search(String text) throws Exception {
		a.et.setText(text);
		a.btn.performClick();
		// Taken right after the click, so the wait is for this search's progress dialog and not an
		// earlier one.
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> !progress.isShowing());
	}

	static int count(String uri, String selection) {
		// A null projection returns all columns; only the row count is used, and the cursor is
		// closed.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void findsByPartOfNameAddsTheTappedResultAndFetchesItsCharts() throws Exception {
		search("googl");
		assertEquals("1 results found", a.tvSearchCount.getText().toString());
		assertEquals(1, count("content://stock/search", "_search='GOOGL'"));
		// Looking up the history by the prefix "go" finds the one stored search.
		Cursor history = ((AddToPortfolio.SearchListAdapter) a.et.getAdapter()).runQueryOnBackgroundThread("go");
		assertEquals(1, history.getCount());
		history.close();

		// Without a layout the list has no child views, so getChildAt would return null.
		a.lv.layout(0, 0, 320, 400);
		a.lv.performItemClick(a.lv.getChildAt(1), 1, 0);
		assertTrue(a.isFinishing());
		assertEquals("GOOG", StockUtil.getList(a, 2, 0, 30)[0].symbol);
		// Charts arrive after the screen finishes, so the test waits. The charts table keeps one
		// row per symbol and range, so 7 means seven ranges.
		Host.idleUntil(() -> count("content://stock/charts", "_symbol='GOOG'") == 7);
		assertEquals(7, count("content://stock/charts", "_symbol='GOOG'"));
	}

	@Test
	public void enterSearchesOnce() throws Exception {
		a.et.setText("googl");
		StockUtil.OnReceiveListener shown = a.rclsnr;
		int[] answers = { 0 };
		// Wraps the screen's listener to count answers while still showing them.
		a.rclsnr = resp -> { answers[0]++; shown.onReceive(resp); };
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Host.idleUntil(() -> answers[0] > 0);
		// Gives a second answer time to arrive and be delivered, so a count of one proves that
		// Enter down and up searched only once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 results found", a.tvSearchCount.getText().toString());
		assertEquals(1, answers[0]);
	}

	@Test
	public void unknownNameWarnsAndClearsTheInput() throws Exception {
		search("no such company");
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("", a.et.getText().toString());
		assertEquals(0, a.quoteList.length);
	}

	@Test
	public void emptyInputDisablesSearchAndAnApostropheClearsIt() {
		assertFalse(a.btn.isEnabled());
		a.et.setText("o'neil");
		assertTrue(a.btn.isEnabled());
		a.btn.performClick();
		assertEquals("", a.et.getText().toString());
		assertFalse(a.btn.isEnabled());
	}

	@Test
	public void htcSearchHasTheTaiwanListing() throws Exception {
		search("HTC");
		boolean found = false;
		for (Quote quote : a.quoteList)
			found |= "2498.TW".equals(quote.symbol);
		assertTrue(found);
	}

	@Test
	public void aStoredStockIsNotAddedTwice() throws Exception {
		// GOOG is stored before the search, so the tap finds it already in the portfolio.
		Host.quote("GOOG", 1f, 0f);
		search("goog");
		a.lv.layout(0, 0, 320, 400);
		a.lv.performItemClick(a.lv.getChildAt(1), 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stock exists", shadowOf(dialog).getTitle());
		assertFalse(a.isFinishing());
		assertEquals(1, StockUtil.getList(a, 2, 0, 30).length);
	}

	@Test
	public void aFullPortfolioRefusesAnotherStock() throws Exception {
		// Thirty stored quotes; the final count of 30 shows the tapped stock was not added.
		for (int i = 0; i < 30; i++)
			Host.quote("S" + i, 1f, 0f);
		search("goog");
		a.lv.layout(0, 0, 320, 400);
		a.lv.performItemClick(a.lv.getChildAt(1), 1, 0);
		assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(30, StockUtil.getList(a, 2, 0, 30).length);
	}
}
