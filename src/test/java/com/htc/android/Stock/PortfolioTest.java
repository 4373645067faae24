package com.htc.android.Stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortfolioTest {
	@Before
	public void setUp() {
		Host.phone();
		Host.quoteService();
	}

	@Test
	public void emptyPortfolioShowsAddPrompt() throws Exception {
		StockWidget a = Robolectric.buildActivity(StockWidget.class).setup().get();
		Host.idleUntil(() -> false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnAddStock).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvAddStockNotice).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.htclvStock).getVisibility());
		assertEquals("Stocks", a.getCenterUpText());
	}
}
