// Stand-in for the old GCM client library: nothing is registered here, so there is nothing to
// release.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	/**
	 * Empty here; the real GCMRegistrar.onDestroy unregisters the retry receiver it registered.
	 */
	public static void onDestroy(Context context) {
	}
}
