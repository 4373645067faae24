/*
 * Holds one stock quote: its name and symbol, price, change and percent change, open, high and
 * low, volume, link, type, a float sequence and a timestamp, all set by the package-private
 * constructor in argument order.
 */
package com.htc.android.Stock;

public class Quote {
	Quote(String n, String s, float p, float c, float cp, float o, float h, float l, long v, String ln, String ty, float se, long t) {
		name = n;
		symbol = s;
		price = p;
		change = c;
		changePercent = cp;
		open = o;
		high = h;
		low = l;
		volume = v;
		link = ln;
		type = ty;
		sequence = se;
		timestamp = t;
	}

	public String name;
	public String symbol;
	public float price;
	public float change;
	public float changePercent;
	public float open;
	public float high;
	public float low;
	public long volume;
	public String link;
	public String type;
	public float sequence;
	public long timestamp;
}
