/*
 * Signs a user in against the server and prepares the local SQLite store the rest of the app
 * reads. onCreate empties stored preferences and WebView cookies, creates or widens the tables in
 * register.sqlite, then uses checkTable to prefill the form or, when remember-me was stored, start
 * LoginTask at once. LoginTask gets a GCM id if needed, posts the credentials as JSON, splits the
 * @@@-delimited reply and may refresh the bank tables. onPostExecute then writes the user row and
 * preferences and opens USerProfile. The database handle sampleDB is a shared field that each step
 * reopens and closes in turn.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends SherlockActivity
{

	CheckBox rememberMeCheckBox;
	Button loginButton, registerButton;
	EditText usernameEditText, passwordEditText;
	/**
	 * checkTable fills username and password from the last stored user row so the form can be
	 * prefilled; firstname is set later from the login reply.
	 */
	String username, password, firstname;
	TextView forgotpwd;
	/**
	 * Shared by every method here, each of which reopens it with openOrCreateDatabase before use
	 * rather than holding one connection across the activity.
	 */
	private SQLiteDatabase sampleDB;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	/**
	 * LoginTask's background thread writes userpermission, is_level, level, need_update and
	 * id_user from the login reply, and onPostExecute reads them back; LoginTask declares its own
	 * typeofuser, fundlimit and fundinhand, which hide the ones here.
	 */
	int savedUserId, typeofuser, is_level, level, fundlimit, fundinhand,
			userpermission, need_update, id_user;
	/**
	 * Set by checkTable when a stored user row has rememberme equal to YES; onCreate then fills
	 * the form and starts LoginTask without a button press.
	 */
	boolean direct = false;
	/**
	 * Name of the preference file that onCreate empties on every launch and onPostExecute refills
	 * after a successful login.
	 */
	private final String MyPREFERENCES = "AAPFORM";
	GoogleCloudMessaging gcm;
	/**
	 * GCM registration id, sent as deviceid in the login JSON and appended to the
	 * deviceregistration table after each attempt that has one.
	 */
	String regid;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	ConnectionDetector cd;
	/**
	 * Id of the last accountsync row, set as a side effect of checkTableBank; 0 means the
	 * depositbank table has never been filled, which forces a refresh during login.
	 */
	int accountsync = 0;
	/**
	 * Cancelled in onDestroy when it is not null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginlayout);
		cd = new ConnectionDetector(LoginActivity.this);
		// An "updates" extra opens BASE_URL plus "akd/" in a browser and finishes this activity.
		String updates = getIntent().getStringExtra("updates");
		if (updates != null)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtilities.BASE_URL + "akd/"));
			startActivity(browserIntent);
			finish();
		}

		CookieSyncManager.createInstance(LoginActivity.this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Existing WebView cookies are removed on each launch.
		cookieManager.removeAllCookie();

		CommonUtils utl = new CommonUtils(LoginActivity.this);
		List<Cookie> cookies = utl.loadSharedPreferencesCookie();
		// When HTTP cookies from an earlier session are stored, the default preference file is
		// emptied as well.
		if (cookies != null && cookies.size() > 0)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			settings.edit().clear().commit();
		}

		getSupportActionBar().hide();
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Values from any earlier session are dropped here; only a successful login writes this
		// file again.
		sharedpreferences.edit().clear().commit();

		// Every CREATE below uses IF NOT EXISTS, so running them on each launch leaves existing
		// tables and rows as they are.
		sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS register (id INTEGER PRIMARY KEY AUTOINCREMENT,register TEXT,name TEXT,username TEXT,address TEXT,number TEXT,amount TEXT,methodofpost TEXT,methodofpay TEXT,chqno TEXT,chqdate TEXT,chqbank TEXT,handover_status TEXT,notes TEXT,collectiondate TEXT,serverid INTEGER,senderno TEXT);");
		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,password TEXT,rememberme TEXT,userflag INTEGER,fundlimit REAL,fundinhand REAL,senderno TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS deviceregistration (id INTEGER PRIMARY KEY AUTOINCREMENT,deviceid TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS pickuprequest (id INTEGER PRIMARY KEY AUTOINCREMENT,pickuptype TEXT,pickup_date TEXT,pickup_time TEXT,add_time TEXT,note TEXT,methodofpost TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS fundtransfer (id INTEGER PRIMARY KEY AUTOINCREMENT,sendfrom TEXT,depositto TEXT,amount TEXT,add_time TEXT,note TEXT,methodofpost TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS bankdeposit (id INTEGER PRIMARY KEY AUTOINCREMENT,transactionno TEXT,transactiondate TEXT,transactiontime TEXT,add_time TEXT,note TEXT,methodofpost TEXT,typeofdeposit TEXT,amount TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS cashhandover (id INTEGER PRIMARY KEY AUTOINCREMENT,depositto TEXT,transactiondate TEXT,transactiontime TEXT,note TEXT,methodofpost TEXT,amount TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS chequehandover (id INTEGER PRIMARY KEY AUTOINCREMENT,recepientnumber TEXT,chequeid INTEGER);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS ecsregistersync (id INTEGER PRIMARY KEY AUTOINCREMENT,sync TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS ecsregisterdebitsync (id INTEGER PRIMARY KEY AUTOINCREMENT,sync TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS ecsregister (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone TEXT,email TEXT,address TEXT,state TEXT,disctrict TEXT,assembly TEXT,booth TEXT,city TEXT,pin TEXT,donation TEXT,volname TEXT,notes TEXT,add_time TEXT,sync TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS bankdetails (id INTEGER PRIMARY KEY AUTOINCREMENT,pkid INTEGER,bankname TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS branchdetails (id INTEGER PRIMARY KEY AUTOINCREMENT,pkid INTEGER,branch TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS banksync (id INTEGER PRIMARY KEY AUTOINCREMENT,synctime TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS accountsync (id INTEGER PRIMARY KEY AUTOINCREMENT,synctime TEXT);");

		sampleDB
				.execSQL("CREATE TABLE IF NOT EXISTS depositbank (id INTEGER PRIMARY KEY AUTOINCREMENT,pkid INTEGER,bankname TEXT,branchname TEXT,account_no INTEGER);");

		// Each older table is widened by comparing its column count with the count it is created
		// with: bankdeposit starts with nine columns, so nine or fewer means serverid is missing,
		// and after the ALTER the count is ten and later launches skip it.
		ArrayList<String> ar1 = new ArrayList<String>();
		Cursor cc_one = sampleDB.rawQuery("SELECT * FROM bankdeposit", null);
		if (cc_one != null)
		{
			ar1 = new ArrayList<String>(Arrays.asList(cc_one.getColumnNames()));
		}
		if (ar1.size() <= 9)
		{
			sampleDB.execSQL("ALTER TABLE bankdeposit ADD COLUMN serverid INTEGER DEFAULT 0");
		}
		ar1.clear();

		ar1 = new ArrayList<String>();
		Cursor cc_two = sampleDB.rawQuery("SELECT * FROM fundtransfer", null);
		if (cc_two != null)
		{
			ar1 = new ArrayList<String>(Arrays.asList(cc_two.getColumnNames()));
		}
		// fundtransfer is created with seven columns, so a count of seven or fewer triggers the
		// serverid column.
		if (ar1.size() <= 7)
		{
			sampleDB.execSQL("ALTER TABLE fundtransfer ADD COLUMN serverid INTEGER DEFAULT 0");
		}
		ar1.clear();

		ar1 = new ArrayList<String>();
		Cursor cc_three = sampleDB.rawQuery("SELECT * FROM register", null);
		if (cc_three != null)
		{
			ar1 = new ArrayList<String>(Arrays.asList(cc_three.getColumnNames()));
		}
		// register is created with 17 columns; the five ALTERs raise it to 22, so this branch runs
		// only once per database.
		if (ar1.size() <= 17)
		{
			sampleDB.execSQL("ALTER TABLE register ADD COLUMN panno TEXT");
			sampleDB.execSQL("ALTER TABLE register ADD COLUMN email TEXT");
			sampleDB.execSQL("ALTER TABLE register ADD COLUMN city TEXT");
			sampleDB.execSQL("ALTER TABLE register ADD COLUMN state TEXT");
			sampleDB.execSQL("ALTER TABLE register ADD COLUMN pincode TEXT");
		}
		ar1.clear();

		ar1 = new ArrayList<String>();
		Cursor cc_four = sampleDB.rawQuery("SELECT * FROM user", null);
		if (cc_four != null)
		{
			ar1 = new ArrayList<String>(Arrays.asList(cc_four.getColumnNames()));
		}
		// user is created with eight columns; the added userstatus becomes column index 8, which
		// onPostExecute reads as the status check.
		if (ar1.size() <= 8)
		{
			sampleDB.execSQL("ALTER TABLE user ADD COLUMN userstatus TEXT");
		}
		sampleDB.close();

		// Must run after the user table exists and before the auto-login branch at the end of
		// onCreate, since it sets username, password and direct.
		savedUserId = checkTable();
		usernameEditText = (EditText) findViewById(R.id.etUsername);
		passwordEditText = (EditText) findViewById(R.id.etPassword);
		loginButton = (Button) findViewById(R.id.loginbutton);
		registerButton = (Button) findViewById(R.id.register);
		rememberMeCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		forgotpwd = (TextView) findViewById(R.id.textView1);
		forgotpwd.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent();
				// The forgot-password screen opens only with a connection; otherwise showAlert
				// reports that none is available.
				if (cd.isConnectingToInternet())
				{
					try
					{
						i.setClass(LoginActivity.this, ForgotPassword.class);
						startActivity(i);
					}
					catch (Exception e)
					{
						Log.v("MESSAGE", e.toString());
					}
				}
				else
				{
					showAlert();
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Both fields must hold at least one non-whitespace character; a blank in either
				// shows the same toast and no request is sent.
				if (usernameEditText.getText().toString() != null && usernameEditText.getText().toString().trim().length() > 0)
				{
					if (passwordEditText.getText().toString() != null && passwordEditText.getText().toString().trim().length() > 0)
					{
						if (cd.isConnectingToInternet())
						{
							new LoginTask().execute();
						}
						else
						{
							Toast.makeText(LoginActivity.this, "No Internet connection.", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(LoginActivity.this, "You can not leave a blank field.", Toast.LENGTH_LONG)
								.show();
					}
				}
				else
				{
					Toast.makeText(LoginActivity.this, "You can not leave a blank field.", Toast.LENGTH_LONG).show();
				}

			}
		});
		registerButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent();
				if (cd.isConnectingToInternet())
				{
					try
					{
						i.setClass(LoginActivity.this, UserRegistration.class);
						startActivity(i);
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					showAlert();
				}
			}
		});

		// With a saved user (id above 0), remember-me prefills both fields and logs in straight
		// away; without remember-me only the username is prefilled.
		if (savedUserId > 0)
		{
			if (direct)
			{
				if (cd.isConnectingToInternet())
				{
					usernameEditText.setText(username);
					passwordEditText.setText(password);
					new LoginTask().execute();
				}
				else
				{
					Toast.makeText(LoginActivity.this, "Please connect to an active internet to login.",
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				usernameEditText.setText(username);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mRegisterTask != null)
		{
			// Stops any running registration task before the GCM helper and receiver are torn
			// down.
			mRegisterTask.cancel(true);
		}
		// Any exception from either call is only logged, so destruction still completes.
		try
		{
			GCMRegistrar.onDestroy(this);
			unregisterReceiver(mHandleMessageReceiver);
		}
		catch (Exception e)
		{
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
	}

	/**
	 * Runs the network login off the UI thread: onPreExecute disables the button, doInBackground
	 * contacts the server and fills the fields below, and onPostExecute stores the result and
	 * moves on or shows the error.
	 */
	class LoginTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Stays as the dialog text when no reply is read, for example after an IOException, so a
		 * failed connection shows this message.
		 */
		String resultoflogin = ("Connectivity Issue. Please try again");
		String typeofuser = "";
		/**
		 * logincounter keeps 2 unless the reply has an eighth field; it is passed on to
		 * USerProfile.
		 */
		int parent, child, logincounter = 2;
		float membership_fee = 0, subscription_fee = 0;
		double fundlimit, fundinhand;
		String senderno;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loginButton.setText("Logging In......");
			loginButton.setEnabled(false);

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String url, responseBody;
			JSONArray dataArray;
			try
			{
				// A GCM id is requested only when Play Services is available, no id is held yet
				// and no GCM instance exists, so later attempts reuse the first id.
				if (checkPlayServices())
				{
					if (regid == null || regid.equals(""))
					{
						if (gcm == null)
						{
							gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
							try
							{
								// register blocks on the network, which is acceptable on this
								// background thread; on failure the toast is posted through
								// runOnUiThread because this thread cannot show it.
								regid = gcm.register("YOUR_GCM_SENDER_ID");
							}
							catch (Exception exx)
							{
								runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										Toast.makeText(LoginActivity.this, "Error in getting device id",
												Toast.LENGTH_LONG).show();

									}
								});

							}
						}
					}
				}
			}
			catch (Exception exx)
			{
			}
			// appversion stays null when the package lookup fails; JSONObject.put with a null
			// value removes the name, so the key is then left out of the request.
			String appversion = null;
			try
			{
				appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException nameNotFound)
			{
				nameNotFound.printStackTrace();
			}
			JSONObject json = null;
			try
			{
				json = new JSONObject();
				json.put("username", usernameEditText.getText().toString());
				json.put("password", passwordEditText.getText().toString());
				json.put("deviceid", regid);
				json.put("appversion", appversion);
			}
			catch (JSONException jsonError)
			{

			}

			try
			{
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// The whole JSON object is sent as one form field named logindata.
				HttpPost httppost = new HttpPost(CommonUtilities.URL + "mobileLogin");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("logindata", json.toString()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try
				{
					CommonUtils utl = new CommonUtils(LoginActivity.this);
					List<Cookie> cookies = utl.loadSharedPreferencesCookie();

					// Cookies saved by an earlier login are replayed through a fresh cookie store
					// so the server can recognise the session.
					if (cookies != null)
					{
						CookieStore cookieStore = new BasicCookieStore();
						for (int i = 0; i < cookies.size(); i++)
						{
							cookieStore.addCookie(cookies.get(i));
						}
						httpclient.setCookieStore(cookieStore);
					}
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					responseBody = EntityUtils.toString(entity);
					Log.v("AAPKADAAN", "Response after login : " + responseBody);

					// A successful reply is fields joined by @@@: result, user type, fund limit,
					// fund in hand, sender number, then optional extras; for example
					// "success@@@2@@@5000@@@100@@@S1" sets the first five values only and leaves
					// logincounter at 2.
					if (responseBody.contains("@@@"))
					{
						// The cookies the server now holds for this client are saved for the next
						// login and for later requests.
						cookies = httpclient.getCookieStore().getCookies();
						String cookiestring = "";
						for (int i = 0; i < cookies.size(); i++)
						{
							cookiestring += cookies.get(i).toString();
						}
						utl.saveSharedPreferencesCookies(cookies);
						String[] arr = responseBody.split("@@@");
						resultoflogin = arr[0];
						typeofuser = arr[1];
						fundlimit = Double.parseDouble(arr[2]);
						fundinhand = Double.parseDouble(arr[3]);
						senderno = arr[4];
						// Optional fields are read in pairs gated by length: more than six
						// elements reads indices 5 and 6, more than nine reads 8 and 9, and so on,
						// so a shorter reply leaves the defaults in place.
						if (arr.length > 6)
						{
							membership_fee = Float.parseFloat(arr[5]);
							userpermission = Integer.parseInt(arr[6]);
						}
						if (arr.length > 7)
						{
							logincounter = Integer.parseInt(arr[7]);
						}

						if (arr.length > 9)
						{
							parent = Integer.parseInt(arr[8]);
							child = Integer.parseInt(arr[9]);
						}
						if (arr.length > 11)
						{
							is_level = Integer.parseInt(arr[10]);
							level = Integer.parseInt(arr[11]);
						}
						if (arr.length > 13)
						{
							firstname = arr[12];
							subscription_fee = Float.parseFloat(arr[13]);
						}
						if (arr.length > 14)
						{
							need_update = Integer.parseInt(arr[14]);
						}
						if (arr.length > 15)
						{
							id_user = Integer.parseInt(arr[15]);
						}
					}
					Log.v("AAPKADAAN", "Counter " + logincounter + "need_update : " + need_update);
					if (responseBody.contains("@@@"))
					{
						// checkTableBank runs first in this condition, so it always runs and
						// refreshes accountsync before the next test reads it; bank and branch
						// data is fetched when no banksync row exists or the server sets
						// need_update to 1.
						if (checkTableBank() == 0 || need_update == 1)
						{
							Log.v("AAPKADAAN", "update bankdetails and branchdetails");
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									Toast.makeText(LoginActivity.this, "Syncing for the First Time. Please wait...",
											Toast.LENGTH_LONG).show();
								}
							});
							DownloadService.syncBanks(LoginActivity.this, httpclient);
						}
						// The deposit-bank list is rebuilt when it has never been synced or the
						// server asks for an update.
						if (accountsync == 0 || need_update == 1)
						{
							Log.v("AAPKADAAN", "update  depositbank table. ");
							sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
							// Dropping and recreating replaces the table wholesale, so rows from a
							// previous user or sync do not remain.
							sampleDB.execSQL("drop table depositbank");

							sampleDB
									.execSQL("CREATE TABLE IF NOT EXISTS depositbank (id INTEGER PRIMARY KEY AUTOINCREMENT,pkid INTEGER,bankname TEXT,branchname TEXT,account_no INTEGER);");
							Log.v("AAPKADAAN", "id_user is " + id_user);
							// id_user comes from reply index 15, so a reply without it requests
							// the list for id 0.
							url = CommonUtilities.URL + "bankDataDeposit/id_user/" + id_user;
							Log.v("AAPKADAAN", "url :- " + url);
							httppost = new HttpPost(url);

							response = httpclient.execute(httppost);
							entity = response.getEntity();
							responseBody = EntityUtils.toString(entity);
							Log.v("AAPKADAAN", "Response BankDeposit :- " + responseBody);
							try
							{
								JSONObject o = new JSONObject(responseBody);
								dataArray = o.getJSONArray("data");
								Log.v("AAPKADAAN", "Size is " + dataArray.length());
								for (int i = 0; i < dataArray.length(); i++)
								{
									try
									{
										// Each row is parsed and inserted on its own; a row with a
										// bad number is logged and skipped without stopping the
										// rest.
										JSONObject finalOne = dataArray.getJSONObject(i);
										int bankId = Integer.parseInt(finalOne.getString("bank_id"));
										String bankname = finalOne.getString("bankname");
										String branch = finalOne.getString("branch");
										long account_no = Long.parseLong(finalOne.getString("account"));
										ContentValues cv = new ContentValues();
										cv.put("bankname", bankname);
										cv.put("pkid", bankId);
										cv.put("branchname", branch);
										cv.put("account_no", account_no);
										Log.v("AAPKADAAN", "" + bankId + " " + bankname + " " + branch + " "
												+ account_no);
										sampleDB.insert("depositbank", null, cv);
									}
									catch (Exception ex)
									{
										Log.v("AAPKADAAN", ex.toString());
									}

								}
								try
								{
									Log.v("AAPKADAAN", "Update sync");
									DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
									Date today = Calendar.getInstance().getTime();
									// Time formatting
									String reportDate = df.format(today);
									// Recording a synctime row makes accountsync nonzero on the
									// next login, so the rebuild is skipped unless need_update is
									// 1.
									ContentValues banksync = new ContentValues();
									banksync.put("synctime", reportDate);
									sampleDB.insert("accountsync", null, banksync);
									sampleDB.close();
								}
								catch (Exception ed)
								{
									Log.v("AAPKADAAN", "Exception:- " + ed.toString());
								}
							}
							catch (Exception exxx)
							{

							}
						}
					}
					else
					{
						// A reply without the delimiter is taken as the server's own message and
						// shown in the failure dialog.
						resultoflogin = responseBody;
					}
					Log.v("AAPKADAAN", "response " + responseBody);
					// Any exception skips this return and falls through to the one at the end,
					// leaving resultoflogin unchanged.
					return null;

				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					Log.v("AAPKADAAN", "Exception:- " + e.toString());
				}
				catch (IOException e)
				{
					Log.v("AAPKADAAN", "Exception:- " + e.toString());
					e.printStackTrace();
				}
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception ex)
			{
				Log.v("AAPKADAAN", "exception is " + ex.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Success is decided only by whether the result text contains "success".
			if (resultoflogin.contains("success"))
			{
				sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
				// No stored user means this is the first login on the device, so a full user row
				// is inserted.
				if (savedUserId == 0)
				{
					// child from reply index 9 picks the status: 0 stores DEMO, anything else
					// LIVE; a missing userflag falls back to 4.
					ContentValues cv = new ContentValues();
					cv.put("username", usernameEditText.getText().toString());
					cv.put("password", passwordEditText.getText().toString());
					cv.put("fundinhand", fundinhand);
					cv.put("fundlimit", fundlimit);
					cv.put("senderno", senderno);
					if (child == 0)
					{
						cv.put("userstatus", "DEMO");
					}
					else
					{
						cv.put("userstatus", "LIVE");
					}
					if (rememberMeCheckBox.isChecked())
					{
						cv.put("rememberme", "YES");
					}
					else
					{
						cv.put("rememberme", "NO");
					}
					if (typeofuser != null && typeofuser.trim().length() > 0)
					{
						cv.put("userflag", Integer.parseInt(typeofuser));
					}
					else
					{
						cv.put("userflag", 4);
					}
					sampleDB.insert("user", null, cv);
				}
				else
				{
					// Reads the newest user row by id; column 5 is fundlimit, 6 fundinhand and 8
					// userstatus, matching the order in which the table is created and widened.
					String check = "", query = "SELECT * from user order by id DESC limit 1";
					ContentValues cv;
					long lastId = 0;
					Cursor c = sampleDB.rawQuery(query, null);
					if (c != null && c.moveToFirst())
					{
						lastId = c.getLong(0);
						LoginActivity.this.fundlimit = c.getInt(5);
						LoginActivity.this.fundinhand = c.getInt(6);
						check = c.getString(8);
					}
					ContentValues cv1 = new ContentValues();
					// Whatever userstatus holds, the password and status of that row are rewritten
					// with the values from this login.
					if (check == null)
					{
						cv = new ContentValues();
						cv.put("password", passwordEditText.getText().toString());
						if (child == 0)
						{
							cv.put("userstatus", "DEMO");
						}
						else
						{
							cv.put("userstatus", "LIVE");
						}
						sampleDB.update("user", cv, "id = " + LoginActivity.safeLongToInt(lastId), null);
					}
					else
					{
						cv1 = new ContentValues();
						cv1.put("password", passwordEditText.getText().toString());
						if (child == 0)
						{
							cv1.put("userstatus", "DEMO");
						}
						else
						{
							cv1.put("userstatus", "LIVE");
						}
						sampleDB.update("user", cv1, "id = " + LoginActivity.safeLongToInt(lastId), null);
					}

					Log.v("AAPKADAAN", "Last id is " + lastId);

					// For the same username with remember-me ticked, the row is switched to YES;
					// unticking leaves the stored value unchanged.
					if (c.getString(1).trim().equals(usernameEditText.getText().toString()) && rememberMeCheckBox.isChecked())
					{
						cv = new ContentValues();
						cv.put("rememberme", "YES");
						sampleDB.update("user", cv, "id = " + LoginActivity.safeLongToInt(lastId), null);
					}
					// A different username empties the table and inserts a fresh row, so the table
					// holds only the user who logged in last.
					if (!c.getString(1).trim().equals(usernameEditText.getText().toString()))
					{
						String q = "DELETE FROM user";
						sampleDB.execSQL(q);

						ContentValues cvv = new ContentValues();
						cvv.put("username", usernameEditText.getText().toString());
						cvv.put("password", passwordEditText.getText().toString());
						cvv.put("fundinhand", fundinhand);
						cvv.put("fundlimit", fundlimit);
						cvv.put("senderno", senderno);
						if (child == 0)
						{
							cvv.put("userstatus", "DEMO");
						}
						else
						{
							cvv.put("userstatus", "LIVE");
						}
						if (rememberMeCheckBox.isChecked())
						{
							cvv.put("rememberme", "YES");
						}
						else
						{
							cvv.put("rememberme", "NO");
						}
						if (typeofuser != null && typeofuser.trim().length() > 0)
						{
							cvv.put("userflag", Integer.parseInt(typeofuser));
						}
						else
						{
							cvv.put("userflag", 4);
						}
						sampleDB.insert("user", null, cvv);
					}
				}
				sampleDB.close();
				// Values later screens read from this preference file; sub_fee holds the
				// membership fee from reply index 5.
				SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putFloat("sub_fee", membership_fee);
				editor.putString("username", usernameEditText.getText().toString());
				editor.putString("senderno", senderno);
				// A blank user type is stored as 4, the same default used for userflag in the
				// table.
				if (typeofuser != null && typeofuser.trim().length() > 0)
				{
					editor.putInt("typeofuser", Integer.parseInt(typeofuser));
				}
				else
				{
					editor.putInt("typeofuser", 4);
				}
				editor.putInt("user_permission", userpermission);
				editor.putInt("parent", parent);
				editor.putString("versionno", "Test-ver-1");

				editor.putInt("is_level", is_level);
				editor.putInt("level", level);
				editor.putString("firstname", firstname);
				editor.putFloat("subscription_fee", subscription_fee);
				editor.commit();
				// USerProfile receives the username and login counter; this activity finishes so
				// Back does not return to the login form.
				Intent i = new Intent(LoginActivity.this, USerProfile.class);
				i.putExtra("username", usernameEditText.getText().toString());
				i.putExtra("logincounter", logincounter);
				startActivity(i);
				finish();
			}
			else
			{
				// On failure the button text is reset here, and the button is re-enabled below on
				// both paths.
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setMessage(resultoflogin);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.show();
				loginButton.setText("Login");
			}
			// Runs after success or failure; each attempt with an id appends another
			// deviceregistration row.
			if (regid != null && regid.length() > 0)
			{
				sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
				ContentValues cv = new ContentValues();
				cv.put("deviceid", regid);
				sampleDB.insert("deviceregistration", null, cv);
			}
			loginButton.setEnabled(true);
		}

	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS; any other code returns false, so no GCM id
	 * is requested.
	 */
	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			GooglePlayServicesUtil.isUserRecoverableError(resultCode);
			return false;
		}
		return true;
	}

	/**
	 * Clamps to the int range before casting, so 3000000000 becomes 2147483647 rather than
	 * wrapping to a negative value.
	 */
	public static int safeLongToInt(long l)
	{
		return (int) Math.max(Math.min(Integer.MAX_VALUE, l), Integer.MIN_VALUE);
	}

	/**
	 * Walks every user row and keeps the values of the last one, returning its id, or 0 when the
	 * table is empty.
	 */
	public int checkTable()
	{
		int return_var = 0;
		sampleDB = this.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		String tableName = "user";
		Cursor cc = sampleDB.rawQuery("SELECT * FROM " + tableName, null);
		if (cc != null)
		{
			if (cc.moveToFirst())
			{
				do
				{
					return_var = cc.getInt(0);
					username = cc.getString(1);
					password = cc.getString(2);
					// Once any row has YES, direct stays true even if later rows do not.
					if (cc.getString(3).equals("YES"))
					{
						direct = true;
					}
					typeofuser = cc.getInt(4);
				}
				while (cc.moveToNext());
			}
		}
		Log.v("AAPKADAAN", "" + return_var + " " + direct);
		sampleDB.close();
		return return_var;
	}

	/**
	 * Returns the id of the last banksync row, 0 when none exists, and sets the accountsync field
	 * to the id of the last accountsync row as a side effect.
	 */
	public int checkTableBank()
	{
		int return_var = 0;
		sampleDB = this.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);
		String tableName = "banksync";
		Cursor cc = sampleDB.rawQuery("SELECT * FROM " + tableName, null);
		if (cc != null)
		{
			if (cc.moveToFirst())
			{
				do
				{
					return_var = cc.getInt(0);
				}
				while (cc.moveToNext());
			}
		}
		tableName = "accountsync";
		Cursor cd = sampleDB.rawQuery("SELECT * FROM " + tableName, null);
		if (cd != null)
		{
			if (cd.moveToFirst())
			{
				do
				{
					accountsync = cd.getInt(0);
				}
				while (cd.moveToNext());
			}
		}
		sampleDB.close();
		Log.v("AAPKADAAN", "Returned value is " + return_var + " " + accountsync);
		return return_var;
	}

	public void showAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setMessage("Internet not vailable.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Shows the "message" extra of a received broadcast as a toast, then acquires and releases a
	 * wake lock through WakeLocker to wake the device.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String newMessage = intent.getExtras().getString("message");
			Toast.makeText(context, newMessage, Toast.LENGTH_LONG).show();
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(LoginActivity.this);

			// Releasing wake lock
			WakeLocker.release();
		}
	};

}
