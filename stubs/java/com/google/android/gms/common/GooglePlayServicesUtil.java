// Stand-in for Google Play services' availability check: Play services are absent here, and the
// check says so.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}

	/**
	 * Always false here, while the real check counts SERVICE_MISSING among the errors a user can
	 * recover from.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
