/*
 * Backs up the stock quote list and the settings table as a single backup entity keyed STOCK_KEY,
 * and restores them. performBackup serializes both tables into a temporary cache file through
 * buildStockFile, computing a CRC32 over the exact bytes written. The file is sent only when its
 * size, its CRC or the agent version differs from what the old state recorded, and the new triple
 * is then written to newState. The file layout is an int count followed by that many quote
 * records, then an int count followed by that many name/value pairs. restoreEntity reads that
 * layout back in the same order, replacing the existing rows of each table.
 */
package com.htc.android.Stock;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class StockBackupAgent extends BackupAgentHelper {
    static final String TAG = "StockBackupAgent";
    static final boolean LOG = true;
    static final Uri QUOTES_URI = Uri.parse("content://stock/quotes");
    static final Uri SETTING_URI = Uri.parse("content://stockset/settings");
    
    /**
     * Stored in the state file, so a change to this value makes the next backup send data even
     * when the CRC and size match.
     */
    static final int BACKUP_AGENT_VERSION = 0;
    
    /**
     * The single entity key used by the backup and checked by restore; entities with any other key
     * are ignored.
     */
    static final String STOCK_KEY = "_stocks_";
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	StockBackupHelper stockBkup = new StockBackupHelper();
    	// "stock" is the helper name under which BackupAgentHelper routes this helper's entities.
    	addHelper("stock", stockBkup);
    }
    
    class StockBackupHelper implements BackupHelper {
    	
        public void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
        	Log.d(TAG, "performBackup");
        	// The -1 defaults survive when the old state is empty or unreadable. A savedVersion of
        	// -1 never equals BACKUP_AGENT_VERSION 0, so a first backup always sends data.
        	long savedFileSize = -1;
        	long savedCrc      = -1;
        	int  savedVersion  = -1;
        	
        	//check the oldState, from the help of BackupManagerService
        	DataInputStream in = new DataInputStream(new FileInputStream(oldState.getFileDescriptor()));
            // Reads the same long, long, int layout that writeBackupState writes; a short or empty
            // state throws, and that exception is swallowed.
            try { 
            	savedFileSize = in.readLong(); 
        	    savedCrc      = in.readLong();
        	    savedVersion  = in.readInt();
            } catch (Exception e) {}
            
            File tmpfile;
            try {
            	tmpfile = File.createTempFile("bkp", null, getCacheDir());
            } catch (Exception e) {
            	Log.e(TAG, "StockBackupHelper performBackup createTempFile fail " + e);
            	// With no temp file there is nothing to compare or send, so the old state is left
            	// as it was.
            	return; //Give up to go futher
            }
            
            try { 
            	FileOutputStream outfstream = new FileOutputStream(tmpfile);
            	long newCrc;
            	// The stream is closed before tmpfile.length() is read below, so the length counts
            	// every written byte.
            	try {
            		newCrc = buildStockFile(outfstream);
            	} finally {
            		outfstream.close();
            	}
            	// For example, unchanged quotes and settings give the same CRC and length, so no
            	// entity is written; any edit normally changes the CRC and triggers a full send.
            	if( savedVersion != BACKUP_AGENT_VERSION 
            		|| newCrc != savedCrc 
            		|| tmpfile.length() != savedFileSize) {
            		copyFileToBackup(STOCK_KEY, tmpfile, data);
            	}      
            	// The state is written even when nothing was sent, because newState must describe
            	// the data as it is now.
            	writeBackupState(tmpfile.length(), newCrc, newState);
            } catch (Exception e) {	
            	Log.e(TAG, "backup failed " + e);
            }			
            finally	{
    			// The temp file is removed whether the backup succeeded or failed.
    			tmpfile.delete();
    		}
        }
        
        public void restoreEntity(BackupDataInputStream data) {
        	Log.d(TAG, "restoreEntity");
            if( data.getKey().equals(STOCK_KEY) ) {
                try { 
                	DataInputStream in = new DataInputStream(new BufferedInputStream(data));
                	try {
                		//delete original quote
                		getContentResolver().delete(QUOTES_URI, null, null);
                		
                		//restore quote list
    	                int count = in.readInt();
    	                for (int i = 0; i < count; i++) {
    	                	ContentValues values = new ContentValues();
    	                	values.put(StockColumns.NAME, in.readUTF());
    	                	values.put(StockColumns.SYMBOL, in.readUTF());
    	                	values.put(StockColumns.LINK, in.readUTF());
    	                	values.put(StockColumns.TYPE, in.readInt());
    	                	values.put(StockColumns.SEQUENCE, in.readFloat());
    	                	values.put(StockColumns.UPDATETIME, in.readLong());
    	                	getContentResolver().insert(QUOTES_URI, values);
    	                }
                	} 
                	catch (IOException ioe) {
    	                Log.e(TAG, "Bad backup data; quotes not restoring ", ioe);
    	                //same to continue restore setting
    	            }
                	
                	try {
                		//delete original setting
                		getContentResolver().delete(SETTING_URI, null, null);
                		
                		//restore setting list
    	                int count = in.readInt();
    	                for (int i = 0; i < count; i++) {
    	                	ContentValues values = new ContentValues();
    	                	String name = in.readUTF();
    	                	String value = in.readUTF();
    	                	values.put(StockColumns.NAME, name);
    	                	values.put("_value", value);
    	                	getContentResolver().insert(SETTING_URI, values);    	                
    	                	Log.d(TAG, "restore setting[" + i + "] name=" + name + " value=" + value);
    	                }
                	} 
                	catch (IOException ioe) {
    	                Log.e(TAG, "Bad backup data; settings not restoring ", ioe);
    	            }
                }
         	    catch (Exception e) {
            	    Log.e(TAG, "restore failed " + e);
                }
            }
        }
 
        /**
         * Records a size of 0 and a CRC of 0 with the current version. The backup file is always
         * at least 8 bytes (two 4-byte counts), so the next performBackup always finds a size
         * mismatch and sends data.
         */
        public void writeNewStateDescription(ParcelFileDescriptor fd) {
        	Log.d(TAG, "writeNewStateDescription");
        	try {
        		writeBackupState(0, 0, fd);
            } 
        	catch (Exception e) {
                Log.e(TAG, "writeRestoreSnapshot exception " + e);
        	}
        }
        
        //=====================================================
        //Private Function
        private long buildStockFile(FileOutputStream outfstream) throws IOException {
            // One CRC runs across both tables, covering exactly the bytes written to outfstream.
            CRC32 crc = new CRC32();
            
            // Each piece is serialized into bufstream, then hashed and written out; bufstream is
            // reset before each later piece so a buffer holds only the new bytes.
            ByteArrayOutputStream bufstream = new ByteArrayOutputStream(512);
            DataOutputStream bout = new DataOutputStream(bufstream);
            
            //dump all quotes
            Cursor cursor = getContentResolver().query(QUOTES_URI, 
        			new String[] {
    						StockColumns.NAME,
    						StockColumns.SYMBOL,
    						StockColumns.LINK,
    						StockColumns.TYPE,
    						StockColumns.SEQUENCE,
    						StockColumns.UPDATETIME },
    				null, null, null);
            // A null cursor counts as 0 quotes, and the count is still written so the layout stays
            // readable.
            int numQuotes = (cursor == null) ? 0 : cursor.getCount();
            
            Log.d(TAG, "Backing up " + numQuotes + " quotes");
            
            bout.writeInt(numQuotes);
            byte[] buffer = bufstream.toByteArray();
            crc.update(buffer);
            outfstream.write(buffer);

            try {
                for (int i = 0; i < numQuotes; i++) {
                	// Starts from the before-first position, so the first moveToNext lands on row
                	// 0.
                	cursor.moveToNext();
                	String name       = cursor.getString(0);
                	String symbol     = cursor.getString(1);
                	String link       = cursor.getString(2);
                	int    type       = cursor.getInt(3);
                	float  sequence   = cursor.getFloat(4);
                	long   updateTime = cursor.getLong(5);
            	
                    //output for each quote
                	bufstream.reset();  //clear previous data in bufstream
                	// writeUTF writes a 2-byte length followed by modified UTF-8, which readUTF in
                	// restoreEntity expects.
                	bout.writeUTF(name);
                	bout.writeUTF(symbol);
                	bout.writeUTF(link);
                	bout.writeInt(type);
                	bout.writeFloat(sequence);
                	bout.writeLong(updateTime);
                    buffer = bufstream.toByteArray();
                    crc.update(buffer);
                    outfstream.write(buffer);

                    Log.d(TAG, "=====> wrote quote " + name);
                }
            } finally {
                if (cursor != null) {
    	      		cursor.close();
    	      	}
            }
            
            //dump all settings
            cursor = getContentResolver().query(SETTING_URI, 
        			new String[] {
    						StockColumns.NAME,
    						"_value" },
    				null, null, null);
            int numSettings = (cursor == null) ? 0 : cursor.getCount();
            
            Log.d(TAG, "Backing up " + numSettings + " settings");
            
            // The reset is required because bufstream still holds the last quote record, which
            // would otherwise be hashed and written a second time.
            bufstream.reset();  //clear previous data in bufstream
            bout.writeInt(numSettings);
            buffer = bufstream.toByteArray();
            crc.update(buffer);
            outfstream.write(buffer);

            try {
                for (int i = 0; i < numSettings; i++) {
                	cursor.moveToNext();
                	String name  = cursor.getString(0);
                	String value = cursor.getString(1);
            	
                    //output for each settings
                	bufstream.reset();  //clear previous data in bufstream
                	bout.writeUTF(name);
                	bout.writeUTF(value);
                    buffer = bufstream.toByteArray();
                    crc.update(buffer);
                    outfstream.write(buffer);

                    Log.d(TAG, "=====> wrote setting " + name);
                }
            } finally {
                if (cursor != null) {
    	      		cursor.close();
    	      	}
            }
            
            return crc.getValue();
        }        

        private void copyFileToBackup(String key, File file, BackupDataOutput data) throws IOException {
            byte[] buf = new byte[8192];
            // The entity header carries the total length, and the data follows in chunks of up to
            // 8192 bytes; for example, 20000 bytes go out as 8192, 8192 and 3616.
            int toBackup = (int) file.length();
            
            //send the file 
            data.writeEntityHeader(key, toBackup);
            FileInputStream in = new FileInputStream(file);
            while (toBackup > 0) {
                int nRead = in.read(buf, 0, 8192);
                data.writeEntityData(buf, nRead);
                toBackup -= nRead;
            }
            in.close();
        }

        /**
         * Copies size bytes from the restore stream into file in chunks of up to 8192 bytes, and
         * returns the CRC32 of those bytes.
         */
        private long copyBackupToFile(BackupDataInput data, File file, int size) throws IOException {
            byte[] buf = new byte[8192];
            int toRestore = size;
            CRC32 crc = new CRC32();
            
            // store the data from the restore set
            FileOutputStream out = new FileOutputStream(file);
            while (toRestore > 0) {
                int toRead = 8192;
                int numRead = data.readEntityData(buf, 0, toRead);
                crc.update(buf, 0, numRead);
                out.write(buf, 0, numRead);
                toRestore -= numRead;
            }
            out.close();
            
            return crc.getValue();
        }

        private void writeBackupState(long fileSize, long crc, ParcelFileDescriptor stateFile) throws IOException {
            // Generate the state file for the backup set
            DataOutputStream out = new DataOutputStream(new FileOutputStream(stateFile.getFileDescriptor()));
            // The state is 20 bytes: a long size, a long CRC and an int version, read back in the
            // same order at the start of performBackup.
            out.writeLong(fileSize);
            out.writeLong(crc);
            out.writeInt(BACKUP_AGENT_VERSION);
        }
        
    }
    
    /**
     * Quote table column names.
     */
    static final class StockColumns implements BaseColumns {
        
		/**
         * the name of the stock
         */
        public static final String NAME="_name";

        /**
         * the symbol of the stock
         */
        public static final String SYMBOL="_symbol";

        /**
         * the hyperlink of the stock
         */
        public static final String LINK="_link";

        /**
         * the symbol type of the stock
         */
        public static final String TYPE="_type";

        /**
         * the sequence of the stock
         */
        public static final String SEQUENCE="_sequence";

        /**
         * the update time of the stock
         */
        public static final String UPDATETIME="_updatetime";
    }
}
