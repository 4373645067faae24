/*
 * Turns the age of a last-update time into a freshness bucket and a display string, and decides
 * when three hours have passed for auto-update. getUpdateStatus and getUpdateString both run
 * calculate, which writes the static interval_ and timeString_ fields that they then read, so
 * every call reflects the current clock. Date text follows the system short date format, and time
 * text follows the device's 12/24-hour setting through DateFormat.getTimeFormat.
 */
package com.htc.android.Stock;

import android.content.Context;
import android.text.format.DateFormat;

public class DateTimeUtil {
	private static final String HOURS_12 = "12";
	private static final String HOURS_24 = "24";
	private static String timeString_;

	public enum DataFreshInterval {
		WITH_1HR,       // 0-1 hour
		WITH_1_24HR,    // 1-24 hour
		WITH_24_48HR,   // 24-48 hour
		WITH_48_72HR,   // 48-72 hour
		WITH_72_96HR,   // 72-96 hour
		WITH_96_120HR,  // 96-120 hour
		OVER_120HR      // over 120 hour
	};
	private static DataFreshInterval interval_;
	
	/**
	 * The constructor only resets the shared static bucket; the static methods need no instance.
	 */
	public DateTimeUtil(Context c) {
		interval_ = DataFreshInterval.WITH_1HR;
	}

	public static DataFreshInterval getUpdateStatus(Context c, long time) {
		calculate(c, time);
		return interval_;
	}
	public static String getUpdateString(Context c, long time){
		calculate(c, time);
		return timeString_;
	}

	private static String getDateString(Context c, long time) {
		String dateStr = "";
		String currentFormat = android.provider.Settings.System.getString(c
				.getContentResolver(),
				"date_format_short");
		
		// Falls back to MM/dd/yy when the system setting is absent or empty.
		if( null == currentFormat || currentFormat.length() == 0 ){
			currentFormat = "MM/dd/yy" ;
		}
		
		CharSequence dateChar = DateFormat.format(currentFormat,time);
		if(dateChar!=null)
			dateStr = dateChar.toString();
		return dateStr;
	}

	private static String getTimeString(Context c, long time) {
		return getDateString(c, time) + " "
				+ getTimeStringHM(c, time);
	}

	public static String getTimeStringHM(Context c, long time) {
		return DateFormat.getTimeFormat(c).format(
				Long.valueOf(time));
	}

	public static boolean needAutoUpdate(long time) {
		long current_time = System.currentTimeMillis();
		long diff_time = (current_time - time);
		// Hours are truncated toward zero, so an age of 2h59m gives 2 and no update, while exactly
		// 3h gives true.
		long hours = (long)(diff_time/(3600000L*1.0f));
				
		return hours >= 3;
	}

	/**
	 * Returns the milliseconds left until three hours have passed since time; for example, an
	 * update 1 hour ago gives 7200000, and anything older than three hours gives a negative value.
	 */
	public static long getReminderTime(long time) {
		long current_time = System.currentTimeMillis();
		long diff_time = (current_time - time);
		// three hours minus the elapsed time
		return (10800000L - diff_time);
	}

	private static void calculate(Context c, long time) {
		long current_time = System.currentTimeMillis();
		long diff_time = (current_time - time);
		// Remainder of the elapsed time within its hour; for a future time it is zero or negative,
		// because Java's % keeps the sign of the dividend.
		long diff_min_per_hr = diff_time % 3600000L;
		// Float division and then truncation toward zero: an age of 25.5h gives 25, which selects
		// WITH_24_48HR and "yesterday" plus the time, while any future time gives 0 or less and
		// falls into the last branch.
		long hours = (long)(diff_time/(3600000L*1.0f));
		
		if( hours>=1 && hours<24 ){
			interval_ = DataFreshInterval.WITH_1_24HR;
			timeString_ = getTimeStringHM(c, time);
			
		}else if( hours>=24 && hours<48 ){
			interval_ = DataFreshInterval.WITH_24_48HR;
			timeString_ =  c.getString(R.string.yesterday) + " " + getTimeStringHM(c, time);
			
		}else if( hours>=48 && hours<72 ){
			interval_ = DataFreshInterval.WITH_48_72HR;
			timeString_ = getTimeString(c, time);
			
		}else if( hours>=72 && hours<96 ){
			interval_ = DataFreshInterval.WITH_72_96HR;
			timeString_ = getTimeString(c, time);
			
		}else if( hours>=96 && hours<120 ){
			interval_ = DataFreshInterval.WITH_96_120HR;
			timeString_ = getTimeString(c, time);
			
		}else if( hours>=120 ){
			interval_ = DataFreshInterval.OVER_120HR;
			timeString_ = getTimeString(c, time);
			
		}else{
			interval_ = DataFreshInterval.WITH_1HR;
			// Example: 5 minutes in the future gives diff -300000, remainder -300000 and mins -5,
			// so the full date is shown; 30 minutes ago gives 30, and only the time is shown.
			long mins = (long)Math.floor(diff_min_per_hr/(60*1000.0f));
			
			if(mins < 0 ){
				/* A time in the future shows the full date as well as the time. */
				timeString_ = getTimeString(c, time);
				return;
			}
			
			timeString_ = getTimeStringHM(c, time);
		}
	}
}
