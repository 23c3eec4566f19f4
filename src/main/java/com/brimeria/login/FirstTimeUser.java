/*
 * Asks for a password change on first login. The user types the new password twice, and when both
 * entries match and the device is online, SubmitThroughWeb posts it to the server's password
 * update path. The request carries the cookies that earlier requests saved in shared preferences,
 * and saves the cookies that come back. A reply containing success shows a dialog whose OK opens
 * USerProfile and closes this screen. Any other reply, or a network error, shows a toast and
 * brings the change button back.
 */
package com.brimeria.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class FirstTimeUser extends Activity {
	String senderno;
	TextView first;
	Button changeButton;
	EditText newPasswordEditText, confirmPasswordEditText;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firsttimeuser);

		Log.v("ONMESSAGE", "ONCREATE");
		
		first = (TextView) findViewById(R.id.textView1);
		changeButton = (Button) findViewById(R.id.changebutton);

		cd = new ConnectionDetector(this);

		first.setText(Html
				.fromHtml("<h2>Notice</h2>It seems that you are logging for the first time. Please change the passoword."));

		senderno = getIntent().getStringExtra("senderno");

		newPasswordEditText = (EditText) findViewById(R.id.etUsername);
		confirmPasswordEditText = (EditText) findViewById(R.id.etPassword);

		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Two empty fields count as matching and are sent. When the device is offline
				// nothing happens and no message is shown.
				if ((newPasswordEditText.getText().toString()).equals(confirmPasswordEditText.getText().toString())) {
					if (cd.isConnectingToInternet()) {
						new SubmitThroughWeb().execute();
					}
				} else {
					// On a mismatch both fields are cleared, so the user retypes the pair.
					newPasswordEditText.setText("");
					confirmPasswordEditText.setText("");
					AlertDialog.Builder adb = new AlertDialog.Builder(
							FirstTimeUser.this);
					adb.setMessage("Password and confirm password should be same.");
					adb.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});

					adb.show();
				}
			}
		});
	}

	class SubmitThroughWeb extends AsyncTask<Void, Void, Void> {

		String reply = "failure";
		ProgressDialog pd;
		String methodpost;

		protected void onPreExecute() {

			super.onPreExecute();
			// The button is hidden while the request runs so the change cannot be sent twice;
			// onPostExecute decides whether it comes back.
			changeButton.setVisibility(View.GONE);
			pd = ProgressDialog.show(FirstTimeUser.this, "",
					"Changing Password.......", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(CommonUtilities.BASE_URL
					+ "user/updatePassword/ce/0/");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			// The confirm field is sent as the new password; it held the same text as the new
			// field when the click handler started the task. mobreset is sent with it as the fixed
			// value 1.
			nameValuePairs.add(new BasicNameValuePair("pwd[pass]", confirmPasswordEditText.getText()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("mobreset", "1"));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				try {

					CommonUtils utl = new CommonUtils(FirstTimeUser.this);
					// Saved cookies are replayed with the request. When none are stored, the
					// client keeps its own empty store.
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

						// The store read back holds the replayed cookies plus any the server set,
						// and all of them are saved for later requests.
						cookies = httpclient.getCookieStore().getCookies();
						for (int i = 0; i < cookies.size(); i++) {
							Log.v("ONMESSAGE",
									"Got Cookies:- "
											+ cookies.get(i).getName());

						}

						utl.saveSharedPreferencesCookies(cookies);

						// reply now holds the raw body, and onPostExecute checks it again to
						// decide whether the button returns.
						reply = mybody;

						Log.d("ONMESSAGE", "response " + reply);

						// Only a body containing "success" is reported as success; any other
						// reply is a failed send. Only pressing OK moves on to USerProfile.
						if (!reply.contains("success")) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(FirstTimeUser.this,
											"Data send failed.", Toast.LENGTH_LONG)
											.show();
								}
							});
							return null;
						}
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder adb = new AlertDialog.Builder(
										FirstTimeUser.this);
								adb.setMessage("Password changed successfully. Click on Ok to go to home page.");
								adb.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent i = new Intent(
														FirstTimeUser.this,
														USerProfile.class);
												startActivity(i);
												finish();
											}

										});

								adb.show();

								// The progress dialog is also closed in onPostExecute; whichever
								// call runs second finds it no longer showing.
								if (pd.isShowing() && pd != null) {
									pd.dismiss();
								}
							}
						});
						return null;

					} catch (SocketException se) {

						// After a socket failure the button comes back, so the form can be resent
						// from this screen.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(FirstTimeUser.this,
										"Data send failed.", Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					// A protocol error is only printed. reply stays failure, so no message
					// appears, but onPostExecute shows the button again.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(FirstTimeUser.this,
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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The button comes back when the change failed, so the user can send it again.
			changeButton.setVisibility(reply.contains("success") ? View.GONE
					: View.VISIBLE);

			if (pd.isShowing() && pd != null) {
				pd.dismiss();
			}
		}

	}
}
