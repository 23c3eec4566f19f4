/*
 * Checks push messages end to end. tapNotification sends the GCM receive broadcast with one extra,
 * takes the GcmIntentService start that the broadcast causes and runs it, then builds the activity
 * that the first notification's PendingIntent would open. The key picks the path: updates opens
 * LoginActivity, which starts a browser view of the portal's akd/ page, and notificationmessage
 * opens MessageActivity showing the text. A push that carries both keys gives two notifications.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

	/** Broadcasts a push message as GCM would and opens what its notification opens. */
	@SuppressWarnings("unchecked")
	private static Activity tapNotification(String key, String message) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The app's package is added as the category, as GCM does for the messages it delivers.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra(key, message));
		idle();
		Intent push = shadowOf((Application) app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), push.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each tapNotification call sends one key, so the first notification posted is the one
		// under test.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(message, notification.tickerText);
		// getSavedIntent gives the intent wrapped in the PendingIntent, so the test can launch it
		// as a tap would.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(message, opened.getStringExtra(key));
		// The screen class is read from the intent, so the test follows whatever the notification
		// targets.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName());
		return Robolectric.buildActivity(screen, opened).setup().get();
	}

	@Test
	public void updateNotificationOpensThePortalInTheBrowser() throws Exception {
		Activity login = tapNotification("updates", "Version 2 is out");
		assertEquals(LoginActivity.class, login.getClass());
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(portal.url() + "akd/", browser.getDataString());
	}

	@Test
	public void messageNotificationShowsTheMessage() throws Exception {
		Activity message = tapNotification("notificationmessage", "Camp at ward 9 on Sunday");
		assertEquals(MessageActivity.class, message.getClass());
		// The message is the first child of the content frame, not a view with its own id.
		TextView shown = (TextView) ((ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Camp at ward 9 on Sunday", shown.getText().toString());
	}

	@Test
	public void updateAndMessageInOnePushGiveTwoNotifications() {
		Context app = RuntimeEnvironment.getApplication();
		// Starting the service directly skips the broadcast and tests only how a single intent
		// with both extras is handled.
		Robolectric.buildIntentService(GcmIntentService.class, new Intent(app, GcmIntentService.class)
				.putExtra("updates", "Version 2 is out").putExtra("notificationmessage", "Camp at ward 9")).create()
				.handleIntent();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
	}
}
