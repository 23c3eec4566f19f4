/*
 * Builds its whole view in code as one padded TextView. It fills that view from the
 * notificationmessage extra both when the activity is created and when a new intent reaches an
 * instance that already exists.
 */
package com.brimeria.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the pushed message that GcmIntentService's notification opens.
 */
public class MessageActivity extends SherlockActivity {

	TextView messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Message</font>"));
		// Created before showMessage runs, which writes into this field.
		messageText = new TextView(this);
		messageText.setPadding(20, 20, 20, 20);
		setContentView(messageText);
		showMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() still returns the first intent when the activity is reused, so the new
		// intent's message is read here instead.
		showMessage(intent);
	}

	private void showMessage(Intent intent) {
		// A missing extra gives null, which TextView shows as empty text.
		messageText.setText(intent.getStringExtra("notificationmessage"));
	}
}
