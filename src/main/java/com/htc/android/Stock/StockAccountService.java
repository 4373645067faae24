/*
 * Hosts an account authenticator and a sync adapter for one fixed account, and onBind hands out
 * one binder or the other depending on the intent action. On creation the service binds to a
 * remote stock service, and the connection callbacks store or clear that interface in
 * mStockService. A sync that is not UI-triggered pauses up to 5 s on mSrvLock and then checks
 * whether the remote service is connected. If it is, the sync reads every symbol from the quotes
 * provider, sends one "getquotes" request and blocks on mSyncLock for up to 30 s until
 * mStockServiceCallback notifies. When the first result bundle reports status 1, the callback
 * stores the current time in the settings provider's UPDTIME row.
 */
package com.htc.android.Stock;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.dcs.service.stock.IStockService;
import com.htc.dcs.service.stock.StockServiceCallback;

import java.util.Calendar;

public class StockAccountService extends Service{
	private static final boolean DEBUG = true;	
	private static final String TAG = "Stock";
	private static final String TAG1 = "StockAccountService: ";

	private static final String ACCOUNT_NAME = "Stocks";
	private static final String ACCOUNT_TYPE = "com.htc.android.Stock";
	private static final String ACCOUNT_AUTHORITY = "stock";
    
    private AccountAuthenticator accountAuthenticator = null;
    private SyncAdapter syncAdapter = null;
    
    /**
     * Static monitor shared by onPerformSync, which waits on it, and the callback, which notifies
     * it.
     */
    private static final Object mSyncLock = new Object();
    /**
     * Written by the connection callbacks and read by the sync thread; null means the remote
     * service is not connected (yet or any more).
     */
    private IStockService mStockService = null;
    private static final Object mSrvLock = new Object();
    private ServiceConnection mStockServiceConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	mStockService = IStockService.Stub.asInterface(service);
	    	Log.d(TAG, TAG1 + "Stock service connected, schedule task");
	    }
	
	    public void onServiceDisconnected(ComponentName className) {
	    	mStockService = null;
	    	Log.d(TAG, TAG1 + "Stock service disconnected");
	    }	
	};
	
	/**
	 * Runs on a binder thread, separate from the sync thread that is waiting on mSyncLock.
	 */
	private StockServiceCallback mStockServiceCallback = new StockServiceCallback.Stub() {

        public void receiveDCSResult(String string, Bundle[] bundles) throws RemoteException {
        	if(DEBUG) Log.d(TAG, TAG1 + "receiveDCSResult result=" + bundles);

    		// Only the first bundle is inspected, and status 1 counts as success; any other
    		// status, or a null array, skips the settings write but still wakes the sync.
    		if (bundles != null && bundles[0] != null) {
    			Bundle result = bundles[0];
    			int status = result.getInt("status");
    			if (status == 1) {
            		ContentValues cv = new ContentValues();
            		Calendar calendar = Calendar.getInstance();
            		cv.put("_name", "UPDTIME");
            		cv.put("_value", calendar.getTimeInMillis());
            		try {
            			// This is an update rather than an insert, so if no UPDTIME row exists,
            			// nothing is stored; provider errors are logged and swallowed.
            			getContentResolver().update(SettingProvider.SETTINGS_URI, cv, "_name='UPDTIME'", null);
            		} catch (Exception e) {
            			Log.e(TAG, TAG1 + "update settings error! " + e);
            		}
            	}	
    		}
    		
    		// The notify is unconditional, so a waiting sync is released on failure as well as on
    		// success; if no sync is waiting, the notify has no effect.
    		synchronized (mSyncLock) {
    			mSyncLock.notify();
    		}
        }

	};
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	if(DEBUG) Log.d(TAG, TAG1 + "onCreate()");
    	// Both objects are created before any bind can arrive, so onBind always has binders to
    	// return.
    	accountAuthenticator = new AccountAuthenticator(this);
    	syncAdapter = new SyncAdapter(this);
    	Intent i = new Intent("com.htc.dcs.service.stock.BIND_SERVICE");
    	i.addCategory("StockService");
    	// BIND_AUTO_CREATE starts the remote service if needed; the connection arrives
    	// asynchronously, so a sync may begin while mStockService is still null.
    	bindService(i, mStockServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
	@Override
	public void onDestroy() {
		if(DEBUG) Log.d(TAG, TAG1 + "onDestroy()");
		unbindService(mStockServiceConnection);
		mStockService = null;
		super.onDestroy();
	}
   
	@Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if(DEBUG) Log.d(TAG, TAG1 + "onBind() " + action);
        // The authenticator action gets the authenticator binder, "android.content.SyncAdapter"
        // gets the sync binder, and any other action gets null.
        if(action.equals(AccountManager.ACTION_AUTHENTICATOR_INTENT))
            return accountAuthenticator.getIBinder();
        else if(action.equals("android.content.SyncAdapter"))
            return syncAdapter.getSyncAdapterBinder();
        else
            return null;
    }
    
    
	/**
	 * Only addAccount does any work; every other override returns null.
	 */
	class AccountAuthenticator extends AbstractAccountAuthenticator {
	    Context mContext;
	
	    public AccountAuthenticator(Context context) {
	    	super(context);
	    	mContext=context;    	
	    }
	    
		public Bundle editProperties(AccountAuthenticatorResponse response,	String accountType) {return null;}
		public Bundle confirmCredentials(AccountAuthenticatorResponse response,	Account account, Bundle options)throws NetworkErrorException {return null;}	
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {return null;}		
		public String getAuthTokenLabel(String authTokenType) {return null;}	
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {return null;}	
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
	        // The account is always built with the fixed name and type, whatever accountType the
	        // caller passed.
	        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
	        Bundle result = new Bundle();
	        result.putString(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT_NAME);
	        result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
	        result.putString("MultipleLogin", "false");

	        // Make the newly added account syncable and auto-synced
	        if(AccountManager.get(mContext).addAccountExplicitly(account, null, result)) {
	        	ContentResolver.setIsSyncable(account, ACCOUNT_AUTHORITY, 1);
	        	ContentResolver.setSyncAutomatically(account, ACCOUNT_AUTHORITY, true);
	        }
	        
	        return result;
		}

		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {return null;}

	}  	
	
	class SyncAdapter extends AbstractThreadedSyncAdapter {
	    
	    public SyncAdapter(Context context) {
	        super(context, true);
	    }
	    
	    @Override
	    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
	    	if(DEBUG) Log.d(TAG, TAG1 + "onPerformSync start:" + extras);
			// Extras that carry the key "dummy_sync_stock" mark a UI-requested sync; such a sync
			// only logs and never contacts the remote service.
			boolean uiSync = extras.containsKey("dummy_sync_stock");
			if (uiSync) {
				if (DEBUG) Log.d(TAG, TAG1 + "onPerformSync--- from UI");
			} else {
				try {
				    synchronized (mSrvLock) {
					// Blocks for up to 5 s, or until mSrvLock is notified, before mStockService is
					// checked; an interruption is printed and the sync goes on.
					mSrvLock.wait(5000);
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
	    
				// If the remote service is still unconnected after the pause, the sync ends
				// without querying or sending anything.
				if(mStockService != null) {

					Bundle bundles = new Bundle();
					Uri stockUri = Uri.parse("content://stock/quotes");

					Cursor symbolsCursor = null;
					String[] projection = new String[] {"_symbol"};
					String selection = null;
					String[] selectionArgs = null;
					String sortOrder = null;

					try {
						symbolsCursor = provider.query(stockUri, projection, selection, selectionArgs,
													sortOrder);
						int numberOfSymbols = symbolsCursor.getCount();
						// With zero symbols, no request is sent and there is no 30 s wait.
						if (numberOfSymbols > 0) {
							String[] symbolList = new String[numberOfSymbols];
							// Copies the _symbol column of each row, in cursor order; for example,
							// 3 rows give a 3-element symbolList.
							symbolsCursor.moveToFirst();
							for (int i = 0; i < numberOfSymbols; i++) {
								symbolList[i] = symbolsCursor.getString(0);
								symbolsCursor.moveToNext();
							}

							bundles.putString("queryType", "getquotes");
							bundles.putStringArray("symbolList", symbolList);
							bundles.putLong("requestTime", System.currentTimeMillis());
							// Results arrive through mStockServiceCallback. The wait below ends
							// when that callback notifies, or after 30 s. The lock is taken before
							// the request, so the callback's notify waits for the wait to start.
							synchronized (mSyncLock) {
								mStockService.scheduleService("getquotes",
										"DCSStockService", mStockServiceCallback, 0, 0, new Bundle[] {bundles}, 1);
								mSyncLock.wait(30000);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, TAG1 + "stock sync error! ", e);
					} finally {
						if (symbolsCursor != null) {
							symbolsCursor.close();
						}
					}

				}
			    // Logs whether another sync for this account and authority is already pending as
			    // this one finishes.
			    if(DEBUG) Log.d(TAG, TAG1 + "onPerformSync end:" + ContentResolver.isSyncPending(account, ACCOUNT_AUTHORITY));
			}
	    }    
	}
}
