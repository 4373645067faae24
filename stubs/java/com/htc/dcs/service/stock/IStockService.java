package com.htc.dcs.service.stock;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the maker's quote data service interface. Only the in-process binding is
 * supported: asInterface gives back the service object itself.
 */
public interface IStockService extends IInterface {
	void scheduleService(String queryType, String serviceName, StockServiceCallback callback,
			int arg1, int arg2, Bundle[] bundles, int arg3) throws RemoteException;

	abstract class Stub extends Binder implements IStockService {
		private static final String DESCRIPTOR = "com.htc.dcs.service.stock.IStockService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IStockService asInterface(IBinder binder) {
			return binder == null ? null : (IStockService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
