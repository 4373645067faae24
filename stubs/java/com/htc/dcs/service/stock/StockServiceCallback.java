package com.htc.dcs.service.stock;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the maker's quote service callback: the service answers each request with
 * receiveDCSResult; the first bundle's "status" is 1 on success.
 */
public interface StockServiceCallback extends IInterface {
	void receiveDCSResult(String queryType, Bundle[] bundles) throws RemoteException;

	abstract class Stub extends Binder implements StockServiceCallback {
		public IBinder asBinder() {
			return this;
		}
	}
}
