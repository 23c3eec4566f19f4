/*
 * Shows the signed-in user's name from the shared "AAPFORM" preferences and offers two tool
 * screens, one for sending a URL and one for inviting users. Each button first asks
 * ConnectionDetector whether the device is online. Only then does it start the matching activity;
 * otherwise showAlert pops a one-button notice and the user stays here. The action-bar back item,
 * inflated from the back menu, finishes the screen.
 */
package com.brimeria.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class MobileToolList extends SherlockActivity {

	Button sendurlButton, inviteuserButton;
	TextView usernameText;

	/**
	 * Same preferences file name the other screens in this package read, so a value saved
	 * elsewhere under "username" appears here.
	 */
	private final String MyPREFERENCES = "AAPFORM";

	String Uname;

	ConnectionDetector connectionDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobiletoollist);
		connectionDetector = new ConnectionDetector(this);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Mobile Tools</font>"));
		usernameText = (TextView) findViewById(R.id.usernameTxt);
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// A missing key yields the empty default, which leaves the name label blank rather than
		// failing.
		Uname = sharedpreferences.getString("username", "");
		usernameText.setText(Uname);
		sendurlButton = (Button) findViewById(R.id.sendurl);
		inviteuserButton = (Button) findViewById(R.id.inviteusers);

		sendurlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checked on every tap rather than once in onCreate, so a connection lost after
				// the screen opened still blocks navigation.
				if (!connectionDetector.isConnectingToInternet()) {
					showAlert();
				} else {
					Intent inv = new Intent(MobileToolList.this, MobileTool.class);
					startActivity(inv);
				}
			}

		});
		inviteuserButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!connectionDetector.isConnectingToInternet()) {
					showAlert();
				} else {
					Intent in = new Intent(MobileToolList.this, InviteUserMobileTool.class);
					startActivity(in);
				}
			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_back :
				// finish() only schedules the close; the call still falls through to the
				// superclass, whose result is returned.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.backmenu, menu);
		return true;
	}
	/**
	 * Builds a new dialog on each call; its OK button only dismisses it and offers no retry.
	 */
	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Internet not available.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
