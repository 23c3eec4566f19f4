/*
 * Checks how the app reacts to the system's connectivity broadcast. Once LoginActivity has been
 * set up, a change while online starts DownloadService exactly once, and running that service on
 * its captured intent fills the bankdetails, branchdetails and banksync tables of register.sqlite.
 * The second test shows the broadcast starts nothing while a DownloadService is listed as running
 * or while the device is offline. Both tests reach the app only through the broadcast and then
 * read the application's queue of started services.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

public class NetworkChangeTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The system's broadcast when connectivity changes. */
	private void connectivityChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered through the main looper, so the test must idle before it
		// reads what was started.
		idle();
	}

	@Test
	public void backOnlineDownloadsTheBankLists() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		connectivityChanged();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// A second start would mean the receiver fired twice or started some other service.
		assertNull(shadowOf(app).getNextStartedService());
		// Robolectric does not run a started IntentService on its own, so the test runs the
		// captured intent through handleIntent.
		Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
		SQLiteDatabase db = app.openOrCreateDatabase("register.sqlite", 0, null);
		assertEquals("STATE BANK OF INDIA,PUNJAB NATIONAL BANK,CANARA BANK",
				DatabaseUtils.stringForQuery(db, "SELECT group_concat(bankname) FROM bankdetails", null));
		assertEquals(6, DatabaseUtils.queryNumEntries(db, "branchdetails"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "banksync"));
	}

	@Test
	public void nothingStartsOfflineOrWhileTheDownloadRuns() {
		ShadowActivityManager services = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, DownloadService.class);
		// Listing a DownloadService as running makes a download look like it is already in
		// progress.
		services.setServices(Collections.singletonList(running));
		connectivityChanged();
		assertNull(shadowOf(app).getNextStartedService());
		// Clearing the list leaves only the offline state to stop the start.
		services.setServices(Collections.emptyList());
		offline();
		connectivityChanged();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
