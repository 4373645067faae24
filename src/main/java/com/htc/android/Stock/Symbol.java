/*
 * Holds one stock's name, symbol, exchange and link.
 */
package com.htc.android.Stock;

public class Symbol {
	public String name;
	public String symbol;
	public String exchange;
	public String link;
	Symbol(String name, String symbol, String exchange, String link)
	{
		this.name = name;
		this.symbol = symbol;
		this.exchange = exchange;
		this.link = link;
	}
	@Override
	public String toString() {
		// For example, name "Alpha" with symbol "ALP" gives "Alpha[ALP]".
		return name + "[" + symbol + "]";
	}
}
