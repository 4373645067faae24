// Stand-in for the phone maker's framework class com.htc.res.HtcResources: gives a context whose
// resources include the maker's framework resources. Here those are already part of every
// Resources of the app, so the given context is returned.
package com.htc.res;

import android.content.Context;
import android.content.pm.PackageManager;

public class HtcResources {

	public static Context getContext(Context context) throws PackageManager.NameNotFoundException {
		return context;
	}
}
