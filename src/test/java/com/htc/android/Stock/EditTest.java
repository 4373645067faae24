/*
 * Tests the rearrange and delete screens against four quotes, A, B, C and D, added in that order.
 * stored() reads the saved order back through StockUtil.getList, so each test compares a symbol
 * string such as "ABCD" after clicking the screen's buttons. A drag is simulated by dispatching
 * real down, move and up touch events to the list. Deletion uses item clicks that tick each row's
 * check box.
 */
package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
	@Before
	public void setUp() {
		Host.phone();
		Host.settings();
		for (String symbol : new String[] { "A", "B", "C", "D" })
			Host.quote(symbol, 10f, 1f);
	}

	static String stored() {
		StringBuilder s = new StringBuilder();
		// Joins the symbols in the order getList returns them; the untouched portfolio reads
		// "ABCD".
		for (Quote quote : StockUtil.getList(RuntimeEnvironment.getApplication(), 2, 0, 30))
			s.append(quote.symbol);
		return s.toString();
	}

	static void touch(ListView lv, int action, View row) {
		long now = SystemClock.uptimeMillis();
		// Each event lands at the middle of the given row in the list's own coordinates, since
		// getTop is relative to the list. The event is recycled after dispatch because obtain
		// takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
		lv.dispatchTouchEvent(e);
		e.recycle();
	}

	RearrangeStock dragFirstRowOntoThird() {
		RearrangeStock a = Robolectric.buildActivity(RearrangeStock.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TouchInterceptor lv = a.findViewById(R.id.rearrangelv);
		// The children are read only after idling, once the rows are laid out. Indices 0 and 2 are
		// the first and third visible rows.
		View first = lv.getChildAt(0), third = lv.getChildAt(2);
		touch(lv, MotionEvent.ACTION_DOWN, first);
		touch(lv, MotionEvent.ACTION_MOVE, third);
		touch(lv, MotionEvent.ACTION_UP, third);
		// Moving A onto the third place shifts B and C up one place each, so the adapter order
		// becomes B, C, A, D; positions 1 and 2 prove it.
		assertEquals("C", ((Rearrange) lv.getAdapter().getItem(1)).symbol);
		assertEquals("A", ((Rearrange) lv.getAdapter().getItem(2)).symbol);
		return a;
	}

	@Test
	public void aDraggedRowIsStoredInItsNewPlaceOnDone() {
		RearrangeStock a = dragFirstRowOntoThird();
		// The button is found by a raw numeric id. Its click stores the dragged order BCAD and
		// finishes the screen.
		a.findViewById(34144296).performClick();
		assertEquals("BCAD", stored());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelLeavesTheOrder() {
		RearrangeStock a = dragFirstRowOntoThird();
		// The same drag followed by this button keeps the stored order ABCD, yet the screen still
		// finishes.
		a.findViewById(34144307).performClick();
		assertEquals("ABCD", stored());
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteRemovesTheTickedRowsOnly() {
		DeleteStock a = Robolectric.buildActivity(DeleteStock.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(R.id.htclvDelete);
		View delete = a.findViewById(R.id.btnDelete);
		// Delete stays disabled until a row is ticked. The clicks tick B, untick it, tick it again
		// and then tick D, so deleting leaves "AC".
		assertFalse(delete.isEnabled());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(((CheckBox) lv.getChildAt(1).findViewById(R.id.appsbox_search)).isChecked());
		assertTrue(delete.isEnabled());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertFalse(delete.isEnabled());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		delete.performClick();
		assertEquals("AC", stored());
		assertTrue(a.isFinishing());
	}
}
