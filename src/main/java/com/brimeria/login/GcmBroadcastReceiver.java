/*
 * Retargets each received intent at GcmIntentService and starts that service, so the service sees
 * the same action and extras.
 */
package com.brimeria.login;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's push broadcasts and hands each one, extras and all, on to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Setting the component makes the intent explicit.
		intent.setComponent(new ComponentName(context, GcmIntentService.class));
		context.startService(intent);
	}
}
