/*
 * Shows a saved pickup request for review and lets the user send it over the web or by SMS, or
 * cancel it. PickupRequest delivers the values and lastid, the local row id, as intent extras.
 * Each action works on that row in register.sqlite: cancel deletes it, while an SMS send or a web
 * send that the server accepts sets its methodofpost column. The connection check runs once in
 * onCreate; when it finds no connection, the SMS button is shown and the confirm button hidden.
 * The web send runs in SubmitThroughWeb, which posts a JSON form field and updates the row and
 * closes the screen only when the reply starts with "success".
 */
package com.brimeria.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PickupRequestSubmit extends SherlockActivity {

	private static final String SAMPLE_DB_NAME = "register.sqlite";

	/**
	 * Opened once in onCreate and shared by the click handlers and the background task.
	 */
	private SQLiteDatabase sampleDB;

	private final String MyPREFERENCES = "AAPFORM";

	String Uname;
	ConnectionDetector connectionDetector;
	TextView typeText, dateTimeText, notesText;
	String typeofpickup, notes, datetimetext;
	Button confirmButton, cancelButton, smsButton;
	/**
	 * Id of the row inserted by the previous screen; 0 when the extra is missing.
	 */
	long lastid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickupsubmit);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#0B3B17")));
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>Pickup Request(Review & Submit)</font>"));
		connectionDetector = new ConnectionDetector(this);

		typeText = (TextView) findViewById(R.id.typeofpicktext);
		dateTimeText = (TextView) findViewById(R.id.dateandtimeText);
		notesText = (TextView) findViewById(R.id.notetext);

		sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, MODE_PRIVATE, null);

		Uname = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
				.getString("username", "");
		typeofpickup = getIntent().getStringExtra("pickuptype");
		typeText.setText(typeofpickup);
		datetimetext = getIntent().getStringExtra("pickup_date");
		// The date text, one space, then the time text, as in "05-03-2024 14:30"; a missing extra
		// shows as "null".
		datetimetext += " "+getIntent().getStringExtra("pickup_time");
		dateTimeText.setText(datetimetext);
		notes = getIntent().getStringExtra("note");
		notesText.setText(notes);
		lastid = getIntent().getLongExtra("lastid", 0);
		confirmButton = (Button) findViewById(R.id.confirmbutton);
		smsButton = (Button) findViewById(R.id.smsbutton);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		// Checked only here, so a connection that comes or goes later does not change which button
		// is shown.
		if (!connectionDetector.isConnectingToInternet()) {
			smsButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is clamped to int by safeLongToInt and then built into the DELETE
				// statement.
				String query = "DELETE FROM pickuprequest WHERE id="
						+ safeLongToInt(lastid);
				// execute the query.
				sampleDB.execSQL(query);
				Log.v("ONMESSAGE", query);
				Toast.makeText(
						PickupRequestSubmit.this,
						"Pick up Details is deleted. You have canceled the transaction.",
						Toast.LENGTH_LONG).show();
				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				smsButton.setVisibility(View.GONE);

				finish();
			}

		});
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new SubmitThroughWeb().execute();

			}
		});
		smsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = "";
				String textPart = "";
				// Each labelled field ends with a space, and the final label marks the channel as
				// SMS.
				textPart += "Type of Pickup:- " + typeofpickup+" ";
				textPart += "Dateandtime:- " + datetimetext+" ";
				textPart += "notes:- " + notes+" ";
				textPart += "username:- " + Uname+" ";
				textPart += "TypeofPost:- SMS";
				message = textPart;
				
				SmsManager sms = SmsManager.getDefault();

				Log.v("ONMESSAGE", "Ready message is " + message);
				
				// No sent or delivery intents are given, so the row below is marked "sms" without
				// any delivery report.
				// A message longer than one SMS goes out in parts.
				ArrayList<String> parts = sms.divideMessage(message);
				if (parts.size() > 1)
					sms.sendMultipartTextMessage("+15555550100", null, parts, null, null);
				else
					sms.sendTextMessage("+15555550100", null, message, null, null);
				

				ContentValues cv = new ContentValues();
				// Only methodofpost changes; the other columns keep the values from the insert.
				cv.put("methodofpost", "sms");

				sampleDB.update("pickuprequest", cv, "id = "
						+ safeLongToInt(lastid), null);

				Toast.makeText(PickupRequestSubmit.this,
						"Request sent through SMS.", Toast.LENGTH_LONG).show();

				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				smsButton.setVisibility(View.GONE);
				finish();
			}
		});

	}

	/**
	 * onPreExecute disables confirm, doInBackground posts the request and may update the row, and
	 * onPostExecute re-enables confirm and closes the screen on success. reply starts as "failure"
	 * and changes only when a response body is read, so any exception before that leaves the
	 * screen open.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void> {

		String reply = "failure";

		String methodpost;

		@Override
		protected void onPreExecute() // Before execute
		{
			super.onPreExecute();
			// Blocks a second tap from starting another post while one is still running.
			confirmButton.setEnabled(false);

			Toast.makeText(PickupRequestSubmit.this,
					"Wait For server response...", Toast.LENGTH_LONG).show();

		}

		@Override
		protected Void doInBackground(Void... params) // DoInBackground call
		{

			HttpClient httpclient = new DefaultHttpClient();
			// The endpoint is CommonUtilities.URL with "insertSMS" appended.
			HttpPost httppost = new HttpPost(CommonUtilities.URL
					+ "insertSMS");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			JSONObject json_perField = null;

			try {

				json_perField = new JSONObject();
				json_perField.put("typeofpick", typeofpickup);
				json_perField.put("datetime", datetimetext);
				json_perField.put("notes", notes);
				json_perField.put("username", Uname);
				// Marked "app" here, while the SMS text marks itself "SMS".
				json_perField.put("method_of_post", "app");

			} catch (Exception e) {
				Log.v("ONMESSAGE", "Exception while making json"
						+ e.toString());
			}

			// The whole JSON text travels as one form field named collectiondata, URL-encoded as
			// UTF-8.
			nameValuePairs.add(new BasicNameValuePair("collectiondata",
					json_perField.toString()));

			// Encode parameters

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));

				// if encoding fails,catch block comes into play

				try {

					HttpResponse response = httpclient.execute(httppost);

					String responseBody = EntityUtils.toString(response
							.getEntity());

					reply = responseBody;

					Log.d("ONMESSAGE", "response " + reply);

					// A prefix test: "success" and "success:ok" both pass, while any other body,
					// such as an error page, counts as a failure.
					if (!reply.startsWith("success")) {
						// doInBackground runs off the UI thread, so each toast is posted back to
						// it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PickupRequestSubmit.this,
										"Datas send failed.", Toast.LENGTH_LONG)
										.show();

							}
						});
						// Returning here leaves reply as the server's failure text, so
						// onPostExecute keeps the screen open.
						return null;
					}

					// Reached once the server answers with success, so the row is marked "web".
					ContentValues cv = new ContentValues();
					cv.put("methodofpost", "web");

					// i is the number of rows changed; it is 0 if the row was already gone.
					int i = sampleDB.update("pickuprequest", cv, "id = "
							+ safeLongToInt(lastid), null);

					Log.v("ONMESSAGE", "Result of update is " + i);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PickupRequestSubmit.this,
									"Request sent through Web request.",
									Toast.LENGTH_LONG).show();

						}
					});

				} catch (final ConnectException e) {

					// ConnectException is a subclass of IOException, so it has to be caught before
					// the IOException clause below.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PickupRequestSubmit.this,
									"Datas send failed.", Toast.LENGTH_LONG)
									.show();

						}
					});
				} catch (ClientProtocolException e) {
					// Also a subclass of IOException, caught earlier; here it only prints the
					// stack trace and shows no toast.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PickupRequestSubmit.this,
									"Datas send failed.", Toast.LENGTH_LONG)
									.show();

						}
					});
				}
			}

			catch (UnsupportedEncodingException e) {
				// Thrown when building the URL-encoded entity; the request is then never sent.
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) // After doinbackground
		{
			// Runs after every outcome; the screen closes only once the send succeeded, and
			// stays for another try or a cancel otherwise.
			super.onPostExecute(result);

			confirmButton.setEnabled(true);
			// reply still holds "failure" when an exception stopped the request before a body was
			// read.
			if (!reply.startsWith("success"))
				return;
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			finish();

		} // Postexecute

	}

	/**
	 * Clamps to the int range before the cast, so 3000000000 becomes 2147483647, while 42 passes
	 * through unchanged.
	 */
	public static int safeLongToInt(long l) {
		return (int) Math.max(Math.min(Integer.MAX_VALUE, l),
				Integer.MIN_VALUE);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back item closes the screen; every item is then still passed on to the superclass.
		switch (item.getItemId()) {
		case R.id.action_back:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
