/*
 * Shows one stock's detail screen as seven tabs, each hosting an activity started by a
 * "com.htc.stockdetail" intent that differs from the others only in its interval extra, running
 * from "1d" to "2y". onCreate first records the display orientation in static fields that every
 * instance shares, then init builds the window and the tabs. onStart and onStop bracket StockUtil
 * initialization and service unbinding. When the activity was launched with isWidget set, the back
 * key records RESULT_OK for the caller.
 */
package com.htc.android.Stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.htc.res.HtcResources;
import com.htc.widget.TabSwitchActivity;
import com.htc.widget.TabSwitchHost;

public class AllDetail extends TabSwitchActivity {

	/**
	 * These fields are static, so they outlive any one instance; onCreate compares the current
	 * orientation against lastOrientation to tell whether this instance was created in a different
	 * orientation from the previous one.
	 */
	protected static boolean isLandscape = false;
	/**
	 * Starts as portrait, so a first creation in landscape reports a change.
	 */
	protected static int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	protected static boolean isOrientationChanged = false;
	/**
	 * Context obtained from HtcResources and used only to inflate the root layout in init.
	 */
	private Context mHtcContext = null;
	
	private final String LOG_TAG =  "AllDetail";
	/**
	 * Assigned in init from getTabHost and used there to add every tab.
	 */
	private TabSwitchHost mPanelHost=null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.v(LOG_TAG, "On created called");
		
		// Orientation is judged by comparing the default display's width and height, so a square
		// display counts as portrait.
		Display display = getWindow().getWindowManager().getDefaultDisplay(); 
        final int dWidth = display.getWidth(), dHeight = display.getHeight();	        
		if(dWidth>dHeight){
			isLandscape = true;			
			// Example: lastOrientation is portrait and the display is 800x480, so landscape is
			// stored and isOrientationChanged becomes true; a second creation in landscape then
			// sets it to false.
			if(lastOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){				
				lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				isOrientationChanged = true;
			}
			else{
				isOrientationChanged = false;
			}
		}	
		else{
			isLandscape = false;
			if(lastOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){				
				lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				isOrientationChanged = true;
			}
			else{
				isOrientationChanged = false;
			}
			
		}
		// Runs after super.onCreate; init calls requestWindowFeature, which Android accepts only
		// before content is set.
		init();
	}

	protected void onResume() {		
		super.onResume();
	}
	public void onDestroy(){
		super.onDestroy();
		// Removes the per-tab activities that the local activity manager started for the tab
		// contents.
		getLocalActivityManager().removeAllActivities();
	}
    protected void onStart() {        
        super.onStart();
        // Paired with unbindDCSService in onStop, so StockUtil's binding is held only between
        // start and stop.
        StockUtil.initialize(this);
    }
    public void onStop() {        
        super.onStop();
        StockUtil.unbindDCSService(this);
    }
    
	public void init(){
		// Must come before setContentView below, because requesting a window feature after content
		// has been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		Resources r;
		try
		{
			// On NameNotFoundException the error is only logged, and inflation below still goes
			// through mHtcContext.
			mHtcContext = HtcResources.getContext(getApplicationContext());
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG,e.toString());
		}
		
		// Inflating through mHtcContext makes the layout id resolve against that context's
		// resources rather than this activity's.
		View vw = LayoutInflater.from(mHtcContext).inflate(33751172,null,false);
		setContentView(vw);

		r = getResources();
		
		mPanelHost = getTabHost();

		// Each tab's intent copies position, symbol, listNum and isWidget from the launching
		// intent, with defaults of 0, 0 and false when those extras are absent, and a null symbol
		// when none is given; only interval changes from tab to tab.
		Intent mIntent = new Intent("com.htc.stockdetail");
    	mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
    	mIntent.putExtra("symbol",getIntent().getStringExtra("symbol"));
    	mIntent.putExtra("interval", "1d");
    	mIntent.putExtra("listNum", getIntent().getIntExtra("listNum", 0));
    	mIntent.putExtra("isWidget", getIntent().getBooleanExtra("isWidget", false));
    	
    
        // Each tab gets a tag, a label string, three drawables and its intent as content.
        mPanelHost.addTab(mPanelHost.newTabSpec("tab1")         
        .setIndicator(r.getString(R.string.d1chart),r.getDrawable(33686180),r.getDrawable(33686179),r.getDrawable(33686048)).setContent(mIntent));
        

                // new tab 5d
        mIntent = new Intent("com.htc.stockdetail");
    	mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
    	mIntent.putExtra("symbol",getIntent().getStringExtra("symbol"));
    	mIntent.putExtra("interval","5d");
    	mIntent.putExtra("listNum", getIntent().getIntExtra("listNum", 0));
    	mIntent.putExtra("isWidget", getIntent().getBooleanExtra("isWidget", false));
        
        
        mPanelHost.addTab(mPanelHost.newTabSpec("tab2")
        .setIndicator(r.getString(R.string.d5chart),r.getDrawable(33686190),r.getDrawable(33686189),r.getDrawable(33686053)).setContent(mIntent));
        
        mIntent = new Intent("com.htc.stockdetail");
    	mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
    	mIntent.putExtra("symbol",getIntent().getStringExtra("symbol"));
    	mIntent.putExtra("interval","1m");
    	mIntent.putExtra("listNum", getIntent().getIntExtra("listNum", 0));
    	mIntent.putExtra("isWidget", getIntent().getBooleanExtra("isWidget", false));
        
        
        mPanelHost.addTab(mPanelHost.newTabSpec("tab3")
        .setIndicator(r.getString(R.string.m1chart),r.getDrawable(33686182),r.getDrawable(33686181),r.getDrawable(33686049)).setContent(mIntent));
       
        mIntent = new Intent("com.htc.stockdetail");
    	mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
    	mIntent.putExtra("symbol",getIntent().getStringExtra("symbol"));
    	mIntent.putExtra("interval","3m");
    	mIntent.putExtra("listNum", getIntent().getIntExtra("listNum", 0));
    	mIntent.putExtra("isWidget", getIntent().getBooleanExtra("isWidget", false));
        
        
        mPanelHost.addTab(mPanelHost.newTabSpec("tab4")
        .setIndicator(r.getString(R.string.m3chart),r.getDrawable(33686188),r.getDrawable(33686187),r.getDrawable(33686052)).setContent(mIntent));
 
        mIntent = new Intent("com.htc.stockdetail");
    	mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
    	mIntent.putExtra("symbol",getIntent().getStringExtra("symbol"));
    	mIntent.putExtra("interval","6m");
    	mIntent.putExtra("listNum", getIntent().getIntExtra("listNum", 0));
    	mIntent.putExtra("isWidget", getIntent().getBooleanExtra("isWidget", false));
        mPanelHost.addTab(mPanelHost.newTabSpec("tab5")
        .setIndicator(r.getString(R.string.m6chart),r.getDrawable(33686192),r.getDrawable(33686191),r.getDrawable(33686054)).setContent(mIntent));
        
        mIntent = new Intent("com.htc.stockdetail");
    	mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
    	mIntent.putExtra("symbol",getIntent().getStringExtra("symbol"));
    	mIntent.putExtra("interval","1y");
    	mIntent.putExtra("listNum", getIntent().getIntExtra("listNum", 0));
    	mIntent.putExtra("isWidget", getIntent().getBooleanExtra("isWidget", false));
        mPanelHost.addTab(mPanelHost.newTabSpec("tab6")
        .setIndicator(r.getString(R.string.y1chart),r.getDrawable(33686184),r.getDrawable(33686183),r.getDrawable(33686050)).setContent(mIntent));
        
        mIntent = new Intent("com.htc.stockdetail");
    	mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
    	mIntent.putExtra("symbol",getIntent().getStringExtra("symbol"));
    	mIntent.putExtra("interval","2y");
    	mIntent.putExtra("listNum", getIntent().getIntExtra("listNum", 0));
    	mIntent.putExtra("isWidget", getIntent().getBooleanExtra("isWidget", false));
        mPanelHost.addTab(mPanelHost.newTabSpec("tab7")
        .setIndicator(r.getString(R.string.y2chart),r.getDrawable(33686186),r.getDrawable(33686185),r.getDrawable(33686051)).setContent(mIntent));
        
        // Opens on the first tab, the 1d chart.
        mPanelHost.setCurrentTab(0);
           
        
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the back key on a widget launch sets a result; setResult just records RESULT_OK,
    	// which the caller receives when this activity finishes.
    	if(KeyEvent.KEYCODE_BACK == keyCode && this.getIntent().getBooleanExtra("isWidget", false))
    	{
    		// Report RESULT_OK back to the caller when started from the widget
    		Intent mIntent = new Intent();
    		setResult(Activity.RESULT_OK, mIntent);
    		
    	}
    		
    	
        // Returns false for every key, including back, so each key event is reported as not
        // handled here.
        return false;
    }	

  
   
}
