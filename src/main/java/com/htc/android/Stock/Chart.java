/*
 * Holds one fetched chart: its symbol and interval, result and market timestamps, GMT offset, and
 * its points.
 */
package com.htc.android.Stock;

public class Chart {
	String symbol;
	String interval;
	long resultTimestamp;
	long marketopen;
	long marketclose;
	long gmtoffset;
	
	ChartPoint[] chartList;
}
