/*
 * On each broadcast it receives, starts DownloadService if ConnectionDetector reports the device
 * online and checkService finds no running instance of that service.
 */
package com.brimeria.login;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

	Context ctx;
	ConnectionDetector connectionDetector;
	@Override
	public void onReceive(Context context, final Intent intent) {


       connectionDetector = new ConnectionDetector(context);
       ctx = context;
        // checkService reads ctx, so ctx must be assigned before this condition runs.
        if (connectionDetector.isConnectingToInternet()&&!checkService()) {

            Log.v("ONMESSAGE", "Service g");
        	Intent i = new Intent(ctx, DownloadService.class);
        	context.startService(i);
        }


    }

	public boolean checkService(){

        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        boolean value = false;
        // Scans every running service the system reports; the flag is never reset, so a single
        // match makes the result true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadService.class.getName().equals(service.service.getClassName())) {
                value = true;
            }
        }
        return value;
    }

}
