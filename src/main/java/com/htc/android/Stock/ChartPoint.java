/*
 * One price sample at a timestamp, holding open, high, low, close and volume, all set once by the
 * constructor.
 */
package com.htc.android.Stock;

public class ChartPoint {
	public long timeStamp;
	public float close;
	public float high;
	public float low;
	public float open;
	public long volume;
	public ChartPoint(long t,float c,float h,float l,float o,long v){
		timeStamp = t;
		close= c;
		high = h;
		low = l;
		open = o;
		volume = v;
	}
}
