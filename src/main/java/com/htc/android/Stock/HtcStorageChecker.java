/*
 * Measures the free bytes on the data partition from StatFs block counts. As a TimerTask, its run
 * compares that figure against a threshold of 0, and isInternalStorageEnough returns whether more
 * than zero bytes are free. Both public paths go through the synchronized checkIternalMemory,
 * which logs the figure on each call.
 */
package com.htc.android.Stock;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.util.TimerTask;

public class HtcStorageChecker extends TimerTask {
	private static final String TAG = "HtcStorageCheckTimer";
	private static final String PATH = Environment.getDataDirectory().
			getPath();
	private Context mContext;
	private static final long INTERNAL_MEMORY_THRESOLD = 0;
	
	public HtcStorageChecker(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		if ( checkIternalMemory() <= INTERNAL_MEMORY_THRESOLD ) {
			// TODO: prompt user that the internal memory is too low
		}
	}
	
	// returns available memory in byte
	private static synchronized long checkIternalMemory() {
		StatFs fileStats = new StatFs(PATH);
        long available_blocks = fileStats.getAvailableBlocks();
        long block_size = fileStats.getBlockSize();
        
        // Example: 1000 free blocks of 4096 bytes give 4096000; the multiplication is done in long
        // because both factors are long.
        long available_byte = available_blocks * block_size;
        Log.i(TAG, "internal memory: " + available_byte);
		return available_byte;
	}
	
	public static synchronized boolean isInternalStorageEnough() {
		return checkIternalMemory() > INTERNAL_MEMORY_THRESOLD;
	}

}
