// Stand-in for the phone maker's framework interface com.htc.widget.HtcListItemSeparable: a list
// item tells whether a separator is drawn on it and whether it is separated from the next item.
package com.htc.widget;

public interface HtcListItemSeparable {

	boolean shouldDrawOnThis();

	boolean shouldSeparate(Object listitem);
}
