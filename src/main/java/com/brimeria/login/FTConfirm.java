/*
 * Shows a fund transfer that was stored locally and passed in as intent extras, and lets the user
 * submit it to the server, send it by SMS, or cancel it. All three paths act on the same
 * fundtransfer row in the local register.sqlite database, found by the lastid extra. Cancel
 * deletes the row, SMS marks it as sent by sms, and the web path marks it as web. On a success
 * reply, the web path also copies the server's fund in hand and fund limit into the user table.
 * The web submit runs in SubmitThroughWeb, which posts a JSON payload with the session cookies
 * saved in shared preferences and then saves the cookies the server returns.
 */
package com.brimeria.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FTConfirm extends SherlockActivity {

	TextView  sendFromText, amountText, noteText, dateTimeText;
	/**
	 * Uname and sender_no come from shared preferences. The other four hold the transfer shown on
	 * screen, are taken from intent extras, and are also used to build the SMS and the web
	 * payload.
	 */
	String Uname, sendFrom, amount, note, dateTime, sender_no;
	Button confirmButton, smsButton, cancelButton;
	/**
	 * Id of the fundtransfer row this screen acts on. It is 0 when the intent carries no lastid
	 * extra, and it is clamped to int range each time it goes into a WHERE clause.
	 */
	long lastid;

	ConnectionDetector cd;

	private final String MyPREFERENCES = "AAPFORM";
	private SQLiteDatabase sampleDB;
	private static final String SAMPLE_DB_NAME = "register.sqlite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fundconfirm);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#000000'>FundTransfer(Review & Submit)</font>"));

		cd = new ConnectionDetector(this);

		sendFromText = (TextView) findViewById(R.id.nameText);
		amountText = (TextView) findViewById(R.id.amountText);
		noteText = (TextView) findViewById(R.id.noTesText);
		dateTimeText = (TextView) findViewById(R.id.dateTimeText);

		// Opened once here and shared by the click handlers and the background task; onDestroy
		// closes it.
		sampleDB = this.openOrCreateDatabase(SAMPLE_DB_NAME,
				MODE_PRIVATE, null);

		// Both keys fall back to an empty string when unset, so a missing sender number reaches
		// the server as an empty field.
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		Uname = prfs.getString("username", "");
		sender_no = prfs.getString("senderno", "");

		lastid = getIntent().getLongExtra("lastid", 0);
		sendFrom = getIntent().getStringExtra("sendfrom");
		amount = getIntent().getStringExtra("amount");
		note = getIntent().getStringExtra("note");
		dateTime = getIntent().getStringExtra("datetime");

		sendFromText.setText(sendFrom);
		amountText.setText(amount);
		noteText.setText(note);
		dateTimeText.setText(dateTime);

		confirmButton = (Button) findViewById(R.id.ftconfirm);
		smsButton = (Button) findViewById(R.id.ftsms);
		cancelButton = (Button) findViewById(R.id.ftcancel);

		// When offline, the SMS button replaces Confirm. When online, the buttons keep the
		// visibility the layout gives them.
		if (!cd.isConnectingToInternet()) {
			smsButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel deletes the row the previous screen inserted, matched by lastid clamped
				// to int range, and takes its amount off the fund in hand that the previous
				// screen raised (the user table holds the logged-in user's row alone).
				String q = "DELETE FROM fundtransfer WHERE id="
						+ safeLongToInt(lastid);
				sampleDB.execSQL(q);
				// This update runs after the delete, with amount bound as a parameter. A null or
				// non-numeric amount makes parseDouble throw here, after the row has already been
				// removed.
				sampleDB.execSQL("UPDATE user SET fundinhand = fundinhand - ?",
						new Object[] { Double.parseDouble(amount) });
				Log.v("ONMESSAGE", q);
				Toast.makeText(
						FTConfirm.this,
						"Fund Transfer Details is deleted. You have canceled the transaction.",
						Toast.LENGTH_LONG).show();
				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				smsButton.setVisibility(View.GONE);
				finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				new SubmitThroughWeb().execute();
			}
		});

		smsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String t = "Collected From:- " + sendFrom + " notes:- " + note
						+ " username:- " + Uname + " TypeofPost:- SMS "
						+ " Amount: -" + amount;

				// The SMS is a space-separated command: for sendFrom 98765, amount 200 and note
				// rent, it reads TR 98765 200 rent. A note containing spaces is not quoted, so it
				// runs on to the end of the text.
				String message = "TR " + sendFrom + " " + amount + " " + note;

				SmsManager sms = SmsManager.getDefault();

				Log.v("ONMESSAGE", "Ready message is " + message);

				// Sent with no sent or delivery intents, so the screen cannot learn whether the
				// SMS left the device; the toast below only says it was requested.
				sms.sendTextMessage("+910000000000", null, message, null, null);

				ContentValues cv = new ContentValues();

				cv.put("methodofpost", "sms");

				// Marks the row as posted by sms; unlike the cancel path, the row stays in the
				// table.
				sampleDB.update("fundtransfer", cv,
						"id = " + safeLongToInt(lastid), null);

				Toast.makeText(FTConfirm.this, "Request sent through SMS.",
						Toast.LENGTH_LONG).show();

				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				smsButton.setVisibility(View.GONE);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sampleDB != null) {
			sampleDB.close();
		}
	}

	/**
	 * Clamps a long into int range before narrowing it: 3000000000 becomes 2147483647, -5 stays
	 * -5, and values already inside the range pass unchanged.
	 */
	public static int safeLongToInt(long l) {
		return (int) Math.max(Math.min(Integer.MAX_VALUE, l),
				Integer.MIN_VALUE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the back item ends the screen, and every item is still passed to the superclass
		// afterwards.
		switch (item.getItemId()) {
		case R.id.action_back:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts the transfer to the server off the main thread. The result dialogs are posted from
	 * doInBackground through runOnUiThread, while onPostExecute only hides the buttons and closes
	 * the progress dialog.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays failure unless a response body arrives; after that it holds the raw body, and that
		 * body decides success or failure.
		 */
		String reply = "failure";
		ProgressDialog pd;
		String methodpost;

		protected void onPreExecute() {

			super.onPreExecute();
			// Confirm and Cancel are hidden before the request starts, so a second submit or a
			// cancel cannot be issued while it runs.
			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			pd = ProgressDialog.show(FTConfirm.this, "",
					"Waiting for server response...", true);

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(CommonUtilities.URL
					+ "insertSMS");

			JSONObject json_perField = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

			try {

				// These keys form the payload the server receives; on this path type is always 5
				// and method_of_post is always app.
				json_perField = new JSONObject();
				json_perField.put("donor_no", sendFrom);
				json_perField.put("sender_no", sender_no);
				json_perField.put("message", note);
				json_perField.put("method_of_post", "app");
				json_perField.put("type", "5");
				json_perField.put("amount", amount);

				// dateTime is split at spaces, so a value D T gives collection_date D and
				// transaction_time T. With no space, arr[1] throws, the catch below logs it, and
				// the payload is sent without transaction_time.
				String[] arr = dateTime.split(" ");
				json_perField.put("collection_date", arr[0]);
				json_perField.put("transaction_time", arr[1]);

			} catch (Exception e) {
				Log.v("ONMESSAGE",
						"Exception while making json" + e.toString());
			}

			// The whole JSON object travels as a single form field, collectiondata, URL-encoded as
			// UTF-8.
			nameValuePairs.add(new BasicNameValuePair("collectiondata",
					json_perField.toString()));

			Log.v("ONMESSAGE", json_perField.toString());

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				try {

					CommonUtils utl = new CommonUtils(FTConfirm.this);
					// Cookies saved after an earlier request are replayed with this one. If none
					// were saved, the client keeps its own empty store.
					List<Cookie> cookies = utl.loadSharedPreferencesCookie();
					if (cookies != null) {
						CookieStore cookieStore = new BasicCookieStore();
						for (int i = 0; i < cookies.size(); i++) {
							cookieStore.addCookie(cookies.get(i));
							Log.v("ONMESSAGE",
									"Loaded Cookies:- "
											+ cookies.get(i).getName());
						}
						httpclient.setCookieStore(cookieStore);
					}

					try {

						HttpResponse response = httpclient.execute(httppost);
						String mybody = EntityUtils.toString(response
								.getEntity());

						// The store read back after the call holds the replayed cookies plus any
						// the server set, and all of them are saved for the next request.
						cookies = httpclient.getCookieStore().getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							Log.v("ONMESSAGE",
									"Got Cookies:- "
											+ cookies.get(i).getName());

						}

						utl.saveSharedPreferencesCookies(cookies);

						reply = mybody;

						Log.d("ONMESSAGE", "response " + reply);

							// The row is marked web as soon as any body is received, before the
							// reply is checked, so a failure reply also leaves methodofpost set to
							// web.
							ContentValues cv = new ContentValues();
							cv.put("methodofpost", "web");
						int result = sampleDB.update("fundtransfer", cv,
							"id = " + safeLongToInt(lastid),
									null);
							Log.v("ONMESSAGE", "Result of update is "+result);
						
						// Only a body that begins with success counts as success. Anything else
						// goes to the failure dialog.
						if (reply.startsWith("success")) {
								Log.v("ONMESSAGE", "Entered");
								   // The user row with the highest id is the one updated below.
								   // With an empty user table, lastIdlocal stays 0.
								   String q = "SELECT id from user order by id DESC limit 1";
								   long lastIdlocal = 0;
								 Cursor c = sampleDB.rawQuery(q,null);
								 if (c != null) {
									 if(c.moveToFirst())
								 	lastIdlocal = c.getLong(0);
									 c.close();
								 } 
							if (reply.contains("@@@")) {
								Log.v("ONMESSAGE","");
								// A reply such as success@@@7@@@1500@@@5000 splits into four
								// parts, so arr[2] (1500) becomes fundinhand and arr[3] (5000)
								// becomes fundlimit. A reply with fewer than four parts throws
								// here and is logged, leaving the user row as it was, and the
								// success dialog still follows.
								String[] arr = reply.split("@@@");
								try {
									ContentValues cb = new ContentValues();
									cb.put("fundinhand", arr[2]);
									cb.put("fundlimit", arr[3]);
									
									int result_one = sampleDB.update("user", cb,
											"id = " + safeLongToInt(lastIdlocal),
													null);
									
									if(result_one == 1)
									Log.v("ONMESSAGE", "Update Success at Fund Transfer");
									else
										Log.v("ONMESSAGE", "Update Failed at Fund Transfer");
								} catch (Exception e) {
									Log.v("ONMESSAGE", "Issue in splitting");
								}
							}
							
								// Dialogs must be built on the main thread, so the result is
								// posted there; the activity finishes only when the user presses
								// OK.
								runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog.Builder adb = new AlertDialog.Builder(
												FTConfirm.this);
										adb.setMessage("Transaction Successful.");
										adb.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														finish();
													}

												});

										adb.show();

										if (pd.isShowing() && pd != null) {
											pd.dismiss();
										}
									}
								});
								// Returning here skips the final return below. onPostExecute still
								// runs and closes the progress dialog if the posted runnable has
								// not already done so.
								return null;
						} else {

							runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder adb = new AlertDialog.Builder(
											FTConfirm.this);
									adb.setMessage("Transaction Failed.");
									adb.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													finish();
												}

											});

									adb.show();

									if (pd.isShowing() && pd != null) {
										pd.dismiss();
									}
								}
							});
							return null;
						}
					} catch (SocketException se) {

						// A socket failure shows a toast only: no dialog appears, and the screen
						// stays open with Confirm and Cancel hidden.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(FTConfirm.this,
										"Data send failed.", Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Any other network failure (unknown host, timeout, broken read) is told as a
					// socket failure is.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(FTConfirm.this,
									"Data send failed.", Toast.LENGTH_LONG)
									.show();
						}
					});
				}

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			return null;

		}

		/**
		 * Runs after every outcome, including caught exceptions, so the progress dialog is closed
		 * even when no result dialog was shown. The two buttons stay hidden whatever the reply
		 * was.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);

			if (pd.isShowing() && pd != null) {
				pd.dismiss();
			}
		}

	}

}
