/*
 * Draws a stock price chart into an off-screen bitmap and copies that bitmap onto the view
 * whenever it draws. getChartData looks up the symbol's quote, keeps the previous close, and
 * starts an asynchronous chart fetch through StockUtil.getChart, either directly or through
 * getNetworkChartData. Each successful response goes to resolveChart, which turns the price points
 * into mPath, fills the y-axis values and x-axis labels, and sets the hourly spacing fields.
 * goDraw renders the labels, grid and mPath into the static bitmap, and onDraw calls goDraw only
 * while first_drawn or zero_drawn asks for a redraw.
 */
package com.htc.android.Stock;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.htc.widget.HtcAlertDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

public class ChartView extends View {
    
    /**
     * Looked up in getChartData, so getChartData must run before any response handler touches it;
     * it is shown when no chart is available and hidden after a successful network load.
     */
    private TextView tvNoData;
    
    private String TAG = "ChartView";
    private boolean DEBUG = true;

    /**
     * Read from the AUTO_FLAG setting in the constructor; when true, an expired or failed response
     * triggers a network refetch.
     */
    private boolean auto_flag = false;
    /**
     * Cleared when a response has status -3 and auto_flag is off; the no-data label then becomes
     * visible and tapping it retries over the network.
     */
    protected boolean have_chart = true;
    private StockDetail mStockDetail = null;

    private Paint mPaint;
    
    /**
     * Phase handed to makeEffects; nothing in this class assigns it, so it stays 0.
     */
    private float mPhase;
    
    /**
     * Price line built by resolveChart in pixel coordinates starting at XLFT, then stroked by
     * goDraw; reset to empty on every resolveChart call.
     */
    private Path mPath;
    
    private PathEffect[] mEffects;
    
    private int mbg ;
    
	/**
	 * pre_x is the minutes from market open to the next full hour (0 when open is on the hour),
	 * pos_x the minutes past the hour at close, and total_min the session length in minutes; only
	 * the 1d scale sets them, and zero pre_x and pos_x select even label spacing in goDraw.
	 */
	private int pre_x = 0;
	private int pos_x = 0;
	private int total_min = 0;
	
	/**
	 * Chart span in days below which x labels are month/day; at or above it they are year plus
	 * month.
	 */
	final private int ThdShowChartBydate = 98;
	
	public static long m1dOpentime;
	public static long m1dClosetime;
	
	/**
	 * Previous close, computed as price minus change of the first quote; for the 1d scale it
	 * becomes the centre line when non-zero.
	 */
	private float ex_price;
	
	String tmp_symbol;
	String tmp_scale;
	private String mtradetime = "";
	/**
	 * Five price labels from the bottom of the plot upward, one per quarter of the height; xaxis
	 * holds the x labels, and xflags counts how many are filled.
	 */
	private float yaxis[] = new float[5];
	private String xaxis[] = new String[24];
	
	private int xflags 		= 0;
	/**
	 * Set to 1 by the first resolveChart call that has data; until then goDraw draws no y labels.
	 */
	private int yaxis_made 	= 0;
	
	/**
	 * Static, so every ChartView shares one bitmap; goDraw creates it on demand and releaseBmp
	 * frees it.
	 */
	private static Bitmap mBmp = null;
	private Context mContext;

	private String [] strMonth = new String [] {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	
	/**
	 * Plot rectangle in bitmap pixels: YCTL is the row where centerPrice sits and XLEN the plot
	 * width; the constructor replaces these defaults.
	 */
	private int YTOP = 27;
	private int YBOT = 187;
	private int XLFT = 15;
	private int XRHT = 275;
	private int YCTL = (YTOP + YBOT) / 2;
	private int XLEN = XRHT - XLFT;
	
	/**
	 * onDraw redraws the bitmap while either flag is true; starting with both true, the first
	 * successful goDraw clears zero_drawn and the next clears first_drawn, after which onDraw only
	 * copies the bitmap until something sets first_drawn again.
	 */
	private boolean zero_drawn = true;
    private boolean first_drawn = true;
    
    /**
     * As initialized, buildFlag is true and the other two are false, so the constructor, goDraw
     * and label placement take the buildFlag branches.
     */
    private boolean buildFlag = true;
	private boolean buildFlag_Q =false;
	private boolean buildFlag_WQ =false;
	
	/**
	 * Request, response and finish times, used only in debug logs to measure fetch and draw time.
	 */
	public Calendar mReq;
	public Calendar mBack;
	public Calendar mDrawn;
	
    /**
     * Sets up the stroke paint, reads the auto-refresh setting and picks the plot bounds from
     * orientation and build flags.
     */
    public ChartView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        
        mPath = new Path();
        mbg = Color.WHITE;
        mReq = Calendar.getInstance();
        // All three start out referring to one Calendar; later code replaces them with new
        // instances instead of changing it.
        mBack = mDrawn = mReq;

        mEffects = new PathEffect[6];
        auto_flag = Boolean.valueOf(StockUtil.getSettingValue(context, "AUTO_FLAG"));
        
        
        // The landscape tests come first, so a build flag alone matters only in portrait; for
        // landscape with buildFlag, YCTL is (25+170)/2 = 97 by integer division and XLEN is 380.
        if(AllDetail.isLandscape && buildFlag_Q){
        	YTOP = 17;
            YBOT = 77;
            XLFT = 155;
            XRHT = 355;
            YCTL = (YTOP + YBOT) / 2;
            XLEN = XRHT - XLFT;
        }else if(AllDetail.isLandscape && buildFlag){
        	YTOP = 25;
            YBOT = 170;
            XLFT = 40;
            XRHT = 420;
            YCTL = (YTOP + YBOT) / 2;
            XLEN = XRHT - XLFT;
        }else if(AllDetail.isLandscape){
        	YTOP = 17;
            YBOT = 137;
            XLFT = 15;
            XRHT = 295;
            YCTL = (YTOP + YBOT) / 2;
            XLEN = XRHT - XLFT;
        }else if(buildFlag){
        	YTOP = 37;
        	YBOT = 387;
        	XRHT = 405;
        	YCTL = (YTOP + YBOT) / 2;
            XLEN = XRHT - XLFT;
        }else if(buildFlag_Q){
        	YTOP = 27;
        	YBOT = 137;
        	XLFT = 15;
        	XRHT = 210;
        	 YCTL = (YTOP + YBOT) / 2;
             XLEN = XRHT - XLFT;
        }else if(buildFlag_WQ)
        {
        	YTOP = 18;
         	// Bounds here are derived from YTOP and XLFT, giving a plot 90 pixels tall and 196
         	// wide.
         	YBOT = YTOP + 90;
         	XLFT = 8;
         	XRHT = XLFT + 196;
         	YCTL = (YTOP + YBOT) / 2;
            XLEN = XRHT - XLFT;
        }else{
        	YTOP = 27;
            YBOT = 187;
            XLFT = 15;
            XRHT = 275;
            YCTL = (YTOP + YBOT) / 2;
            XLEN = XRHT - XLFT;
        }
    }
    
    /**
     * e[4] and e[5] compose e[2] and e[3] with the corner effect in e[1], so those three must be
     * built first.
     */
    private static void makeEffects(PathEffect[] e, float phase) {
        e[0] = null;    // no effect
        e[1] = new CornerPathEffect(10);
        e[2] = new DashPathEffect(new float[]{10, 5, 5, 5}, phase);
        e[3] = new PathDashPathEffect(makePathDash(), 12, phase,
                                   PathDashPathEffect.Style.ROTATE);
        e[4] = new ComposePathEffect(e[2], e[1]);
        e[5] = new ComposePathEffect(e[3], e[1]);
    }

    
    protected void onDraw(Canvas canvas) {
    	// An orientation change forces the bitmap to be redrawn on this pass.
    	if(AllDetail.isOrientationChanged)
    		first_drawn = true;
    	
        if(first_drawn || zero_drawn){
        	// If goDraw fails for lack of memory, the flags stay set and goDraw has already
        	// scheduled another invalidate 500 ms later, so the redraw is retried.
        	if (goDraw()) {
        		if (first_drawn && zero_drawn)
        			zero_drawn = false;
        		else
        			first_drawn = false;
        	}
        }
        // The bitmap is drawn at the view origin at its own size, whatever the view size.
        if (mBmp != null)
        	canvas.drawBitmap(mBmp, 0, 0, mPaint);
    }
    
    /**
     * The D-pad centre key asks for a full redraw half a second later; any other key falls through
     * to View.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean val = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            first_drawn = true;
            postInvalidateDelayed(500);
            val = true;
            break;
        default:
            val = super.onKeyDown(keyCode, event);
        }
        return val;
    }
    
    /**
     * The path is reset first, so a null chart leaves an empty line; when mChart is non-null,
     * chart must hold at least one point because the first and last points are read.
     */
    private void resolveChart(ChartPoint[] chart, Chart mChart,String target_scale) {
		 mPath.reset();               
		
	     if(mChart == null)
	     return;
	     else{
	     	pre_x = 0;
	    	pos_x = 0;
		    int num = chart.length;
		    if (DEBUG) Log.v(StockDetail.TAG, "length=" + num);
		    
		    float step,min = Float.MAX_VALUE;
		    float max = 0;

	    
		    // Timestamps are in seconds and are scaled to milliseconds; 1d and 5d take the header
		    // date from the last point, longer scales from the market close.
		    if(target_scale.equals("1d")||target_scale.equals("5d"))
		        mtradetime = setDate(chart[num-1].timeStamp*1000);
		    else
		    	mtradetime = setDate(mChart.marketclose*1000);
		    // Find max price and min price
		    for (int i = 0; i < num ; i++){
		    	min = Math.min(min, chart[i].close);
				max = Math.max(max, chart[i].close);
		    }
		    
		    
		    float centerPrice;
		    
		    // Example for a non-1d scale with min 90 and max 110: centerPrice 100, maxBias 10,
		    // ratio 0.1.
		    if(target_scale.equals("1d") && ex_price != 0)
		    	centerPrice = ex_price;
		    else
		    	centerPrice = (max + min) / 2;
		    

		    float maxBias = Math.max(Math.abs(centerPrice - min), Math.abs(max - centerPrice));
		    float ratio = maxBias / centerPrice;
		    // A zero ratio means every close equals the centre, so a 7% band is used to keep yunit
		    // finite.
		    if (ratio == 0) ratio = 0.07f;
		    float yunit;
	    
		    // A range under 1% of the centre is drawn as a symmetric band of plus or minus ratio;
		    // with centre 100 and the 7% fallback, labels run 93, 96.5, 100, 103.5, 107.
		    if (max - min < centerPrice * 0.01){
		    	yunit = (YCTL - YTOP) / (centerPrice * ratio);
				for (int i = 0; i < 5; i++)
					yaxis[i] = centerPrice * (1-ratio) + i * centerPrice * ratio / 2;
			}
		    else if ((max-centerPrice) > (centerPrice-min)){
		    	 yunit = (YCTL - YTOP) / (max - centerPrice);
		    	 for (int i = 4; i >= 0 ; i--)
		    		 yaxis[i] = max - (4-i) * (max - centerPrice) / 2 ;
		    }else{
		    	 // Here min lands on YBOT and the labels step up from min in halves of centre
		    	 // minus min.
		    	 yunit = (YBOT - YCTL) / (centerPrice - min);
		    	 for (int i = 0; i < 5; i++)
		    		 yaxis[i] = min + i * (centerPrice - min) / 2 ;
		    }
		    yaxis_made = 1;
	    	
		    Calendar mTime = Calendar.getInstance();
		    mTime.setTimeInMillis(mChart.marketopen*1000);
		    if (DEBUG) Log.v(TAG, "maket open:"+mTime.get(Calendar.HOUR_OF_DAY) +":" + mTime.get(Calendar.MINUTE));
		    mTime.setTimeInMillis(mChart.marketclose*1000);
		    if (DEBUG) Log.v(TAG, "maket close:"+mTime.get(Calendar.HOUR_OF_DAY) +":" + mTime.get(Calendar.MINUTE));
		    xflags = 0;
		    // Hourly labels for one session: open 9:30 and close 16:00 give pre_x 30, hour1 9,
		    // hour2 16 and complete_hour 7, so i runs 1 to 6 and the labels read 10am through 3pm.
		    if(target_scale.equals("1d")){
		    	if (DEBUG) Log.v(TAG, "1d xflag");
		    	if (DEBUG) Log.v(TAG,"maketopen="+mChart.marketopen+" markeclose="+mChart.marketclose);
		    	int hour2 = 0;
		    	mTime.setTimeInMillis(mChart.marketopen*1000);
		    	int hour1 = mTime.get(Calendar.HOUR_OF_DAY);
		    	if(mTime.get(Calendar.MINUTE) != 0)
		    		pre_x = 60 - mTime.get(Calendar.MINUTE);
		    	mTime.setTimeInMillis(mChart.marketclose*1000);
		    	hour2 = mTime.get(Calendar.HOUR_OF_DAY);
		    	pos_x = mTime.get(Calendar.MINUTE);
		    	int complete_hour = 0;
		    	// A session that crosses midnight closes at a smaller hour, so 24 is added.
		    	if(hour2 < hour1)
		    		complete_hour = 24-hour1+hour2;
		    	else
		    		complete_hour = hour2 - hour1;
		    	
		    	total_min = pre_x + pos_x + complete_hour*60;
		    	int i_start = 0;
		    	if(pre_x != 0){
		    		// The whole hours are counted from hour1, which already covers the partial
		    		// first hour, so 60 is removed; for 9:30 to 16:00 this turns 450 into the real
		    		// 390 minutes, and no label is made for the partial hour.
		    		total_min -= 60;
		    		i_start = 1;
		    	}
		    	if (DEBUG)  Log.v(StockDetail.TAG, "comlete hour="+complete_hour);
		    	if (DEBUG)  Log.v(StockDetail.TAG, "i_start="+i_start+" pre_x="+pre_x+" pos_x="+pos_x);
		    	// A close past the hour adds a label for the closing hour; for 9:30 to 16:30
		    	// complete_hour becomes 8, giving eight hour slots, so the labels drop the am/pm
		    	// suffix.
		    	if(pos_x != 0)
		    		complete_hour+=1;

		    	for(int i = i_start; i < complete_hour; i++){
		    		int real_hour = i+hour1;
		    		String ampm;
	    			// Converts to a 12-hour clock; hours of 24 or more come from wrapped sessions
	    			// and become early-morning hours.
	    			if(real_hour < 12){
		    			ampm = "am";
		    		}else{
		    			if(real_hour == 12){
		    				ampm = "pm";
		    			}else{
		    				if(real_hour < 24){
		    					real_hour -= 12;
		    					ampm = "pm";
		    				}else{
		    					ampm = "am";
		    					real_hour -= 24;
		    				}
		    			}
		    		}
                    if (complete_hour > 7) {
                       xaxis[xflags] =  String.valueOf(real_hour);
                    }  else {
                       xaxis[xflags] =  String.valueOf(real_hour) + ampm;
                    }
                    xflags++;
                    if (DEBUG) Log.v(TAG,"xflags= "+xflags);
		    	}
		    	
		    }else if(target_scale.equals("5d")){
		    	int dayq;
		    	int dayp = -1;
		    	int monq;
		    	for (int i = 0; i < num ; i++){
		    		mTime.setTimeInMillis(chart[i].timeStamp*1000);
		    		dayq = mTime.get(Calendar.DAY_OF_MONTH);
		    		monq = mTime.get(Calendar.MONTH) +1;
		    		if (dayp != dayq){
		    			xaxis[xflags] = String.valueOf(monq) + "/" +String.valueOf(dayq);
		    			xflags++;
		    			dayp = dayq;
		    		}
		    	}
		    }else{
		    	int dayq;
		    	int mon,year;
		    		    		
		    	// Span of the chart in days
		    	long range = (mChart.marketclose - mChart.marketopen)/(60*60*24);
				// Up to six points each get a label; otherwise four labels come from evenly spaced
				// indices, for example 0, 5, 10 and 15 when num is 20.
				if (range < ThdShowChartBydate ) {
					int datelines = 4;
					if (num <= 6) {
						for (int i = 0; i < num; i++) {
						    mTime.setTimeInMillis(chart[i].timeStamp*1000);
						    dayq = mTime.get(Calendar.DAY_OF_MONTH);
			    		    mon = mTime.get(Calendar.MONTH) +1;
						    xaxis[xflags] = String.valueOf(mon) + "/" +String.valueOf(dayq);
						    xflags++;
						}						
					} else {
						int r;
						for (int i = 0; i < datelines; i++) {
							r = (int) (num / (float) datelines * i);
							mTime.setTimeInMillis(chart[r].timeStamp*1000);
							dayq = mTime.get(Calendar.DAY_OF_MONTH);
				    		mon = mTime.get(Calendar.MONTH) +1;
				    		xaxis[xflags] = String.valueOf(mon) + "/" +String.valueOf(dayq);
				    		xflags++;
						}
					}
				} else {
					int monthlines = 4;
					int r;
					for (int i = 0; i < monthlines; i++) {
						r = (int) (num / (float) monthlines * i);
						mTime.setTimeInMillis(chart[r].timeStamp*1000);
						mon = mTime.get(Calendar.MONTH);
						year = mTime.get(Calendar.YEAR);
						// The last two digits of the year followed by the month abbreviation.
						xaxis[xflags] = String.valueOf(year).substring(2) + strMonth[mon];
						xflags++;
					}
				}
		    }
			// Finds the first point of the second day; the first day's span in seconds is set to a
			// fifth of the width, and if all points fall on one day the whole span is used.
			if(target_scale.equals("5d")){
				int day1,day2;
				int i;
				for(i = 1;i< num; i++){
						mTime.setTimeInMillis(chart[i-1].timeStamp*1000);
						day1 = mTime.get(Calendar.DAY_OF_MONTH);		        
						mTime.setTimeInMillis(chart[i].timeStamp*1000);
						day2 = mTime.get(Calendar.DAY_OF_MONTH);
						if(day1 != day2)
							break;
				}
				step = (float)XLEN / (chart[i-1].timeStamp -chart[0].timeStamp) /5;
			}else{
				// Pixels per second across the session from market open to market close.
				step = (float)XLEN / (mChart.marketclose -mChart.marketopen);
			}
	    
			// Canvas y grows downward, so the offset from the centre is negated to put higher
			// prices higher.
			mPath.moveTo(XLFT, YCTL+ ( chart[0].close - centerPrice )* yunit*-1);
			float movebyx = 1;
			for (int i = 1; i < num ; i++)
			{
				float movebyx_old = movebyx;
				int day1,day2;
				// Each segment moves right by the timestamp gap times step.
				movebyx = (chart[i].timeStamp - chart[i-1].timeStamp) * step;
			
				if(target_scale.equals("5d")){
					mTime.setTimeInMillis(chart[i-1].timeStamp*1000);
					day1 = mTime.get(Calendar.DAY_OF_MONTH);
	
					mTime.setTimeInMillis(chart[i].timeStamp*1000);
					day2 = mTime.get(Calendar.DAY_OF_MONTH);
					// At a day change the previous segment width is reused, so the overnight gap
					// is not drawn as a long flat stretch.
					if(day1 != day2){
						movebyx = movebyx_old;
					}
				}
				// Relative move: x by the time step and y by the price change in pixels.
				mPath.rLineTo(movebyx,(chart[i].close - chart[i-1].close)*yunit*-1);
			}
		}
    }
    
    /**
     * A closed six-point shape 12 pixels long and 8 tall pointing along +x, stamped every 12
     * pixels by e[3].
     */
    private static Path makePathDash() {
        Path p = new Path();
        p.moveTo(4, 0);
        p.lineTo(0, -4);
        p.lineTo(8, -4);
        p.lineTo(12, 0);
        p.lineTo(8, 4);
        p.lineTo(0, 4);
        return p;
    }
    
    /**
     * Formats the date with weekday, date and year using abbreviated weekday and month names.
     */
    public String setDate(long millis){
    	
    	
    	int flags = (DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
    			| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
			
    	// mStockDetail is the Context used for formatting, so setStockDetail or getChartData must
    	// have set it first.
       return DateUtils.formatDateTime(mStockDetail,millis,flags);
    }
    
    /**
     * Builds a "weekday, month day, time" string from string resources; 0 yields an empty string.
     */
    public String ShowUpdTime(long millsecnd) {
        String updTime = "";
        Calendar mCL = Calendar.getInstance();
        String sWeekday=null, sMonth=null;
        if ( millsecnd == 0) {
            updTime = "";
        } 
        else {
            mCL.setTimeInMillis(millsecnd);

            int mMonth = mCL.get(Calendar.MONTH);
            int mDate  = mCL.get(Calendar.DATE);
            int mWeekday = mCL.get(Calendar.DAY_OF_WEEK);
            
            switch(mWeekday)
            {
                case Calendar.SUNDAY   :sWeekday = getResources().getString(R.string.wkday_Sun);break;
                case Calendar.MONDAY   :sWeekday = getResources().getString(R.string.wkday_Mon);break;
                case Calendar.TUESDAY  :sWeekday = getResources().getString(R.string.wkday_Tue);break;
                case Calendar.WEDNESDAY:sWeekday = getResources().getString(R.string.wkday_Wed);break;
                case Calendar.THURSDAY :sWeekday = getResources().getString(R.string.wkday_Thu);break;
                case Calendar.FRIDAY   :sWeekday = getResources().getString(R.string.wkday_Fri);break;
                case Calendar.SATURDAY :sWeekday = getResources().getString(R.string.wkday_Sat);break;
            }

            switch(mMonth)
            {
                case Calendar.JANUARY  :sMonth = getResources().getString(R.string.month_Jan);break;
                case Calendar.FEBRUARY :sMonth = getResources().getString(R.string.month_Feb);break;
                case Calendar.MARCH    :sMonth = getResources().getString(R.string.month_Mar);break;
                case Calendar.APRIL    :sMonth = getResources().getString(R.string.month_Apr);break;
                case Calendar.MAY      :sMonth = getResources().getString(R.string.month_May);break;
                case Calendar.JUNE     :sMonth = getResources().getString(R.string.month_Jun);break;
                case Calendar.JULY     :sMonth = getResources().getString(R.string.month_Jul);break;
                case Calendar.AUGUST   :sMonth = getResources().getString(R.string.month_Aug);break;
                case Calendar.SEPTEMBER:sMonth = getResources().getString(R.string.month_Sep);break;
                case Calendar.OCTOBER  :sMonth = getResources().getString(R.string.month_Oct);break;
                case Calendar.NOVEMBER :sMonth = getResources().getString(R.string.month_Nov);break;
                case Calendar.DECEMBER :sMonth = getResources().getString(R.string.month_Dec);break;
            }
            
            // Formats the day of the month as a plain integer without padding.
            DecimalFormat df1 = new DecimalFormat("##"); 

            updTime = sWeekday + ", "
                   + sMonth    + " "
                   + df1.format(mDate) + ", "
                   + DateTimeUtil.getTimeStringHM(mContext, millsecnd);
        }
        
        return updTime;
    }
    
    /**
     * Returns false when no quote exists for the symbol; otherwise returns true at once, and the
     * chart arrives later in a listener.
     */
    public boolean getChartData(String symbol,String scale, StockDetail act, boolean fromnetwork){
    	tvNoData = (TextView) act.findViewById(R.id.tvnodata);
    	if (DEBUG) Log.d(TAG, "fromnetwork: " + fromnetwork);
    	if (DEBUG) Log.d(TAG, "symbol: " + symbol);
    	mReq = Calendar.getInstance();
    	mStockDetail = act;
    	Quote list[] = StockUtil.getSymbol(mStockDetail.getApplicationContext(),symbol);
    	if (list == null) {
    		return false;
    	} else {
    		tmp_symbol = symbol;
    		tmp_scale = scale;
    		// The first quote's price minus its change gives the previous close used as the 1d
    		// centre.
    		ex_price = list[0].price - list[0].change;
    		if (fromnetwork) {
    			getNetworkChartData(tmp_symbol, tmp_scale, mStockDetail);
    		} else {
    			// Status 0 updates the last-updated time, rebuilds and redraws the chart, then
    			// refetches over the network if the data is expired and auto refresh is on.
    			StockUtil.getChart(new StockUtil.OnReceiveListener() {
    			@Override
    			public void onReceive(FinanceResponse resp) {
    				if (mStockDetail != null) {
    					if (DEBUG) Log.d(TAG, "Enter getChart ");
    					if(resp.status == 0){
    						mBack = Calendar.getInstance();
    						if (DEBUG) Log.d(TAG, "back: " + mReq.getTimeInMillis() + " used: " + (mBack.getTimeInMillis() - mReq.getTimeInMillis()));
    						try{
    							Chart mChart =(Chart) resp.result;
    							mStockDetail.showlastupdated(mChart.resultTimestamp);
    							resolveChart(mChart.chartList, mChart, tmp_scale);
    							first_drawn = true;
    						    postInvalidate();
    						    
    						    // The response's own interval string is passed as the scale that
    						    // checkExpired tests.
    						    if (checkExpired(mChart.marketopen,mChart.marketclose,mChart.resultTimestamp,mChart.interval,mStockDetail) && auto_flag)
    							{
    						    	getNetworkChartData(tmp_symbol,tmp_scale,mStockDetail);		
    						    }
    						}catch(NullPointerException e){
    		    		            // Logs which of the two references was null instead of letting
    		    		            // the exception escape the callback.
    		    		            if(mStockDetail == null)
    		    		            	Log.v(TAG,"mStockDetail is Null");
    		    		            if(resp.result == null)
    		    		            	Log.v(TAG,"mChart is Null");
    		 		        }
    					}else {
    						// On failure, auto refresh goes straight to the network; otherwise
    						// status -3 marks that there is no chart.
    						if (auto_flag)
    						{
    							getNetworkChartData(tmp_symbol,tmp_scale,mStockDetail);
    						}else if(resp.status == -3){
    							have_chart = false;
    						}
    						if (!have_chart) {
    							tvNoData.setVisibility(View.VISIBLE);
    							tvNoData.setOnClickListener(new View.OnClickListener() {
    								public void onClick(View view) {
    									getNetworkChartData(tmp_symbol,tmp_scale,mStockDetail);					}
    							});
    						}
    					}
    				}
    			}
    		},symbol,scale,false);
    		}
    		return true;
    	}
    }
    
    /**
     * For 1d, data counts as expired once the minutes since result_time reach the INTERVAL setting
     * minus one, so with 15 that is 14 minutes; other scales expire once more than a day has
     * passed; result_time is compared directly with the current time in milliseconds.
     */
    private boolean checkExpired(long open_time,long close_time,long result_time, String scale, StockDetail act){
    	mStockDetail = act;
    	boolean expired = false;
		if (scale.compareTo("1d")== 0){
			Calendar mCL = Calendar.getInstance();
			int sInterval = (int)((mCL.getTimeInMillis() -result_time)/(60*1000));
			if (sInterval >= Integer.valueOf(StockUtil.getSettingValue(mContext, "INTERVAL"))-1)
				expired = true;
			
		}else {
			Calendar curCL = Calendar.getInstance();
			Calendar resultCL = Calendar.getInstance();
			resultCL.setTimeInMillis(result_time);
	    	resultCL.add(Calendar.DAY_OF_MONTH, 1);
	    	
			if(curCL.after(resultCL)){
	    		expired = true;
	    	}
		}
		if (DEBUG) Log.v(TAG,""+scale+" expired:"+String.valueOf(expired));
		return expired;
    }
    
    /**
     * Fetches with the network flag set and brackets the request with setUpdating and
     * setStopUpdating on the detail screen.
     */
    private void getNetworkChartData(String symbol,String scale, StockDetail act){
    	mStockDetail = act;
    	tmp_scale = scale;
    	if(mStockDetail!=null)
    		mStockDetail.setUpdating();
    	StockUtil.getChart(new StockUtil.OnReceiveListener() {
		@Override
		public void onReceive(FinanceResponse resp) {
			
			if(resp.status == 0){
    			Chart mChart =  (Chart) resp.result;
    			// Success hides the no-data label, which getChartData must already have looked up.
    			tvNoData.setVisibility(View.GONE);
    			resolveChart(mChart.chartList,mChart,tmp_scale);
    			first_drawn = true;
    		    postInvalidate();
    		    
    		}else if(resp.status == -2){
    			if(mStockDetail!=null){
    				if (StockUtil.checkIsWifiDisabled(mStockDetail)) {
    					if ((Calendar.getInstance().getTimeInMillis()-StockWidget.showWiFiNotEnableTimeStamp)>=StockWidget.notShowInterval) {
    						mStockDetail.showWiFiClosedDlg();
    						StockWidget.showWiFiNotEnableTimeStamp=Calendar.getInstance().getTimeInMillis();
    					}
    				}else{
    					if ((Calendar.getInstance().getTimeInMillis()-StockWidget.showConnectionFailTimeStamp)>=StockWidget.notShowInterval) {
    						// Errors while showing the dialog, such as a bad window token, are
    						// swallowed, and the timestamp is still updated.
    						try {
    							showConnectionFailDlg();
    						} catch (WindowManager.BadTokenException bte) {
    						} catch (Exception e) {
    						}
    						StockWidget.showConnectionFailTimeStamp=Calendar.getInstance().getTimeInMillis();
    					}
    				}
    			}
    		}else {
    			if (DEBUG) Log.d(TAG, "resp.status: " + resp.status);
    			// Any other status clears the path through resolveChart with null and redraws an
    			// empty chart.
    			resolveChart(null,null,tmp_scale);
    			first_drawn = true;
    		    postInvalidate();
    		}
			if(mStockDetail!=null)
    			mStockDetail.setStopUpdating();
    		}
		},symbol, scale, true);
    }    
   
	/**
	 * Because the bitmap is static, this frees it for every ChartView; the next goDraw allocates a
	 * new one.
	 */
	public void releaseBmp()
	{
		if(mBmp != null){
			mBmp.recycle();
		}
		mBmp = null;
	}
	
	/**
	 * Yes calls the detail screen's onResume; No only closes the dialog.
	 */
	private void showConnectionFailDlg(){
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(mStockDetail);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.connection_error);
        builder.setMessage(R.string.connection_error_content);
        builder.setInverseBackgroundForced(true);
        // Yes Button
        builder.setPositiveButton(mStockDetail.getString(R.string.alert_dialog_yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        mStockDetail.onResume();
                    } 
                }
        );
        // No Button
        builder.setNegativeButton(mStockDetail.getString(R.string.alert_dialog_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                });
        
        HtcAlertDialog alert = builder.create();
        alert.show();
	}
    /**
     * Draws the whole chart into the bitmap; it returns false only when allocation runs out of
     * memory, after scheduling a retry 500 ms later.
     */
    public boolean goDraw(){
    	try{
    	if(mBmp == null){
    		 if(buildFlag){
    			 mBmp = Bitmap.createBitmap(480,430,Bitmap.Config.RGB_565);
    		 }else if(buildFlag_Q){
    			 mBmp = Bitmap.createBitmap(400,250,Bitmap.Config.RGB_565);
    		 }else if(buildFlag_WQ){
      			 mBmp = Bitmap.createBitmap(240,135,Bitmap.Config.RGB_565);
      		 }else{
    			 mBmp = Bitmap.createBitmap(340,300,Bitmap.Config.RGB_565);
    		 }
    	}
      
    	}catch(OutOfMemoryError e){
    		postInvalidateDelayed(500);
    		return false;
    	}
    	
       Canvas canvas = new Canvas(mBmp);
       canvas.drawColor(Color.WHITE);
       makeEffects(mEffects, mPhase);
       mPaint.setStyle(Paint.Style.FILL);
       mPaint.setStrokeWidth(1);
       /* Value */
       if (buildFlag) {
    	   	mPaint.setTextSize(18);
       } else if (buildFlag_Q) {
       		mPaint.setTextSize(9);
       } else if (buildFlag_WQ) {
       	    mPaint.setTextSize(11);
       } else {
    	    mPaint.setTextSize(12);
       }
       
       mPaint.setTextAlign(Paint.Align.LEFT);
       mPaint.setColor(Color.BLACK);
  
       DecimalFormat df0 = new DecimalFormat("#####");
       DecimalFormat df1 = new DecimalFormat("###.#");
       DecimalFormat df2 = new DecimalFormat("###.##"); 
       DecimalFormat df3 = new DecimalFormat("#.###");
       DecimalFormat df;
       // Decimals are chosen from yaxis[3]: none at 1000 or more, one from 100, two from 1, and up
       // to three below that, so 105.27 prints as 105.3.
       if(yaxis[3]>=1000){
    	   df = df0;
       }else if(yaxis[3]<1000 && yaxis[3]>=100){
    	   df = df1;
       }else if(yaxis[3]<100 && yaxis[3]>=1){
    	   df = df2;
       }else {
    	   df = df3;
       }
       
       canvas.drawText(mtradetime, XLFT+3, YTOP-5, mPaint);
       
       if(yaxis_made == 1){
           // Labels sit at quarter steps up from YBOT; for portrait buildFlag, (387-37)/4 is 87 by
           // integer division, so they go at 387, 300, 213, 126 and 39, plus 5.
           for(int i = 0; i < 5; i++)
        	   canvas.drawText(df.format(yaxis[i]), XRHT+2, YBOT - (YBOT - YTOP) / 4 * i + 5, mPaint);
       }
       
       mPaint.setTextAlign(Paint.Align.LEFT);
       
       /* X-Time */
       for(int i = 0; i < xflags; i++)
       if(pre_x == 0 && pos_x == 0)
    	   if(buildFlag)
    		   canvas.drawText(xaxis[i],XLFT+(XRHT - XLFT)/xflags*i, YBOT + 10+2+10, mPaint);
    	   else
    		   canvas.drawText(xaxis[i],XLFT+(XRHT - XLFT)/xflags*i, YBOT + 10+2, mPaint);
       else
       {
    	if(buildFlag)
	       canvas.drawText(xaxis[i],XLFT + (float)((pre_x + i*60)*(XRHT-XLFT))/total_min , YBOT + 10+2+10, mPaint);
    	else
    	   canvas.drawText(xaxis[i],XLFT + (float)((pre_x + i*60)*(XRHT-XLFT))/total_min , YBOT + 10+2, mPaint);
       }
       
       Paint mp = new Paint();
       mp.setStrokeWidth(1);
       mp.setColor(0xff999999);
       mp.setStyle(Paint.Style.FILL_AND_STROKE);
    
       // A separator line under the labels; with buildFlag it is drawn only in portrait.
       if (buildFlag) {
    	   if(!AllDetail.isLandscape)
    		   canvas.drawLine(XLFT, YBOT+40, XRHT, YBOT+40, mp);//line
       }else{
    	   canvas.drawLine(XLFT, YBOT+25, XRHT, YBOT+25, mp);//line
       }
       mPaint.setStrokeWidth(2);  
       mPaint.setColor(0xff999999);
       mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
       Rect mRect = new Rect(XLFT,YTOP,XRHT,YBOT);
       
       // This clip is never restored, so the background, grid and price path are all confined to
       // the plot rectangle.
       canvas.clipRect(XLFT,YTOP,XRHT,YBOT);
       mPaint.setStyle(Paint.Style.FILL);
       mPaint.setColor(mbg);              //BACKGROUND
       canvas.drawRect(mRect, mPaint); 
       mPaint.setStyle(Paint.Style.STROKE);  
       mPaint.setColor(0xff999999);                  
    
       canvas.drawRect(mRect, mPaint);//Grid
     
       mPaint.setColor(Color.LTGRAY);
       for(int i = 1; i < 4; i++){
    	    canvas.save();
    	    // Clipping to a one-pixel band limits each grid line to a single row.
    	    canvas.clipRect(XLFT,YBOT-(YBOT-YTOP)/4*i-1,XRHT,YBOT-(YBOT-YTOP)/4*i);
       		canvas.drawLine(XLFT, YBOT-(YBOT-YTOP)/4*i, XRHT, YBOT-(YBOT-YTOP)/4*i, mPaint); //-
    	    canvas.restore();
       }
       
       // Starts at 1 so no extra line is drawn over the left border.
       for(int i = 1; i < xflags; i++)
	       if(pre_x == 0 && pos_x == 0)
	       {
	   	    canvas.save();
	   	    canvas.clipRect(XLFT+(XRHT - XLFT)/xflags*i-1, YTOP,XLFT+(XRHT - XLFT)/xflags*i, YBOT);
			   canvas.drawLine(XLFT+(XRHT - XLFT)/xflags*i, YBOT,XLFT+(XRHT - XLFT)/xflags*i, YTOP, mPaint); //|
			   canvas.restore();
	       }
	       else
	       {
	    	canvas.save(); 	   
	    	canvas.clipRect(XLFT+(float)((pre_x + i*60)*(XRHT-XLFT))/total_min-1, YTOP, XLFT+(float)((pre_x + i*60)*(XRHT-XLFT))/total_min, YBOT);
	    	canvas.drawLine(XLFT+(float)((pre_x + i*60)*(XRHT-XLFT))/total_min, YBOT, XLFT+(float)((pre_x + i*60)*(XRHT-XLFT))/total_min, YTOP, mPaint); //|
	    	canvas.restore();
	       }
       
        // The price line is stroked last, in blue, 1 pixel wide, over the grid.
        mPaint.setARGB(255, 0, 0, 250);
        mPaint.setStrokeWidth(1);              
        canvas.drawPath(mPath, mPaint);
        mDrawn = Calendar.getInstance();
        if (DEBUG) Log.d(TAG, "drawn: " + mDrawn.getTimeInMillis() + " used: " + (mDrawn.getTimeInMillis() - mBack.getTimeInMillis()));
        return true;
    }
    
    /**
     * Supplies the context used by setDate and by the dialogs.
     */
    public void setStockDetail(StockDetail sd){
    	mStockDetail=sd;
    }

    
}
