/*
 * Turns incoming push intents into status bar notifications. onHandleIntent checks two extras,
 * updates and notificationmessage, and posts one notification for each one present, so an intent
 * carrying both posts two. Tapping an updates notification opens LoginActivity, and tapping any
 * other opens MessageActivity, each with the message text as an extra.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

@SuppressLint("NewApi")
public class GcmIntentService extends IntentService {
	
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	private SQLiteDatabase sampleDB;

	static ArrayList<String> listMessage = new ArrayList<String>();
	
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v("MESSAGE", "onHandleIntent");

		if (intent.getStringExtra("updates") != null) {
			sendNotification(intent.getStringExtra("updates"),
					intent.getExtras(), "updates");
		}
		Bundle extras = intent.getExtras();

		if(intent.getStringExtra("updates") != null)
		Log.v("ONMESSAGE", intent.getStringExtra("updates"));
		
		if (intent.getStringExtra("notificationmessage") != null) {
			sendNotification(intent.getStringExtra("notificationmessage"),
					intent.getExtras(), "notificationmessage");
		}
	}

	/**
	 * type picks both the screen opened on tap and the notification id. onHandleIntent passes only
	 * updates or notificationmessage.
	 */
	private void sendNotification(String msg, Bundle extras, String type) {

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the older Notification constructor with setLatestEventInfo below; msg doubles as
		// the status bar ticker text.
		Notification notification = new Notification(icon, msg, when);

		String title = getString(R.string.app_name);

		Date date = new Date();
		long currentMillis = date.getTime();

		Intent notificationIntent = null;

		if (type.equals("updates")) {
			notificationIntent = new Intent(this, LoginActivity.class);
			notificationIntent.putExtra("updates", msg);
		} else {

			notificationIntent = new Intent(this, MessageActivity.class);
			notificationIntent.putExtra("notificationmessage", msg);
		}

		// CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target screen,
		// clearing any screens above it, and hands it the new intent instead of starting a second
		// copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means notifications that open the same screen
		// share one PendingIntent, whose extras are replaced by the latest message.
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, title, msg, intent);
		// The notification is removed once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/**
		 * Uses the default sound and vibration.
		 */
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// One id for each type: a notification replaces the previous one of its type only.
		notificationManager.notify(type.equals("updates") ? 1 : 0, notification);
	}

	private void clearNotification() {
		mNotificationManager = (NotificationManager) this
				.getSystemService(this.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(randInt(1, 1000));
	}

	/**
	 * Returns a number from min to max inclusive. For 1 and 1000, nextInt(1000) gives 0 to 999,
	 * and adding 1 gives 1 to 1000. A new Random is created on every call.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}
}
