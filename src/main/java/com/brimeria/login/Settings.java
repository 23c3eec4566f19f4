/*
 * Shows one toggle that switches the logged-in user between LIVE and DEMO. onCreate seeds the
 * toggle from the local register.sqlite user table and from shared preferences, then attaches a
 * listener. Each change the user makes rewrites userstatus in the local table and starts
 * SubmitThroughWeb. That task posts the username and the new state to the server with the saved
 * session cookies and reports the server's answer in a dialog. The listener and the task share the
 * open database handle, the username and the toggle itself.
 */
package com.brimeria.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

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

public class Settings extends SherlockActivity{
	/**
	 * Username read from preferences and sent with each status post; it is an empty string when
	 * none is stored.
	 */
	String Uname;
	private final String MyPREFERENCES = "AAPFORM";
	/**
	 * Value of the parent preference: -1 when the key is missing, and 0 disables the toggle.
	 */
	int parent;
	ToggleButton sw;
	/**
	 * True when any row of the user table is LIVE; it is reset to false at the start of onCreate.
	 */
	boolean stateofswitch;
	/**
	 * Opened in onCreate and kept open so the toggle listener can update the user table later.
	 */
	private SQLiteDatabase sampleDB;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		stateofswitch = false;
		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
		// A missing key gives -1, which leaves the toggle enabled; only a stored 0 locks it.
		parent = sharedpreferences.getInt("parent", -1);
		Uname = sharedpreferences.getString("username", "");
		Log.v("ONMESSAGE", "Parent:- "+parent);
		sw = (ToggleButton)findViewById(R.id.switch1);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Settings</font>"));
		
		sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME,Context.MODE_PRIVATE, null);
		// Every row is scanned and one LIVE row is enough to turn the toggle on; for example, rows
		// DEMO then LIVE give true, and an empty table leaves it false.
		Cursor cc = sampleDB.rawQuery("SELECT * FROM user", null);
		if (cc != null ) {
			if  (cc.moveToFirst()) {
				do {
					// column 8 holds the user status
					if(cc.getString(8).trim().equals("LIVE"))
					{
						Log.v("ONMESSAGE", "LIVE");
					stateofswitch = true;
					}
				} while (cc.moveToNext());
			}
			cc.close();
		}
		// The state is set before the listener is attached, so seeding the toggle neither writes
		// the table nor posts to the server.
		sw.setChecked(stateofswitch);
		if(parent == 0)
		{
			sw.setEnabled(false);
		}
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				
				Log.v("ONMESSAGE", "Success"+isChecked);
				ContentValues cv = new ContentValues();
				// Checked maps to LIVE and unchecked maps to DEMO, the same values onCreate reads
				// back on the next visit.
				if(isChecked)
				{
					cv.put("userstatus", "LIVE");
				}
				else
				{
					Log.v("ONMESSAGE", "DEMO");
					cv.put("userstatus", "DEMO");
				}
				
				// The table holds the logged-in user's row alone, whatever its id, and that row is
				// written; result is the count of rows changed.
				int result = sampleDB.update("user", cv, null, null);	
				Log.v("ONMESSAGE", "update"+result);
				// The local row has already been written before the server answers, and it stays
				// written whatever the reply is.
				new SubmitThroughWeb().execute();
			}
		});
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.backmenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item closes the screen; every item, back included, still reaches the superclass
        // handler.
        switch (item.getItemId()) {
            case R.id.action_back:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
	
    
	/**
	 * Runs the status post off the UI thread. The progress dialog opened in onPreExecute is closed
	 * in onPostExecute and also by whichever result dialog is shown.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void>
	{

		ProgressDialog pd;
		String methodpost;
		/**
		 * Set to the raw server body once a response is read, and stays failure otherwise.
		 */
		String reply = "failure";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(Settings.this, "", "Waiting for server response...", true);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd.isShowing() && pd != null)
			{
				pd.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
		
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(CommonUtilities.URL + "insertSMS");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("username", Uname));
				// The toggle's state is read again here rather than passed in, giving live_demo 1
				// when checked and 0 when unchecked.
				if(sw.isChecked())
					{
						nameValuePairs.add(new BasicNameValuePair("live_demo", "1"));
						Log.v("ONMESSAGE", "true");
					}
					else
					{
						nameValuePairs.add(new BasicNameValuePair("live_demo", "0"));
						Log.v("ONMESSAGE", "false");
					}
				
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
					
					HttpResponse response;
					try {
						CommonUtils utl = new CommonUtils(Settings.this);
						// Cookies returned by loadSharedPreferencesCookie are copied into a new
						// store set on the client, so this post carries them; a null result leaves
						// the client's default store in place.
						List<Cookie> cookies = utl.loadSharedPreferencesCookie();
						if(cookies != null)
						{
							CookieStore cookieStore = new BasicCookieStore();
							for (int i =0;i<cookies.size(); i++)
							{
								cookieStore.addCookie(cookies.get(i));
								Log.v("ONMESSAGE", "Loaded Cookies:- "+cookies.get(i).getName());
							}
							httpclient.setCookieStore(cookieStore);
						}
						
						try{
							response = httpclient.execute(httppost);
						String responseBody = EntityUtils.toString(response
								.getEntity());
						// Whatever cookies the client holds after the response are handed back to
						// CommonUtils to be saved for the next request.
						cookies = httpclient.getCookieStore().getCookies();
						for(int i =0;i<cookies.size(); i++)
						{
							Log.v("ONMESSAGE", "Got Cookies:- "+cookies.get(i).getName());
						}
							utl.saveSharedPreferencesCookies(cookies);
							reply = responseBody;
							Log.d("ONMESSAGE", "response " + responseBody);
							// Any body that begins with success counts, so success:1 is accepted
							// while a body such as ok takes the failure branch.
							if (reply.startsWith("success")) {
								// Dialogs must be built on the UI thread, so both outcomes are
								// posted through runOnUiThread.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
			    						builder.setMessage("Preference changed Successfully.");
			    						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    							@Override
			    							public void onClick(DialogInterface dialog, int which) {
			    								dialog.dismiss();

			    							}
			    						});
			    						builder.show();
			    						if(pd.isShowing() && pd != null)
										{
											pd.dismiss();
										}
										
									}
								});
			    				
							}
							else
							{
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
			    						builder.setMessage("Preference change Failed.");
			    						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    							@Override
			    							public void onClick(DialogInterface dialog, int which) {
			    								dialog.dismiss();

			    							}
			    						});
			    						builder.show();
			    						if(pd.isShowing() && pd != null)
										{
											pd.dismiss();
										}
										
									}
								});
							}
							
							
							
					} catch(SocketException e){
						// Socket errors and other I/O errors show the same notice, and
						// onPostExecute still closes the progress dialog.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								 Toast.makeText(Settings.this, "Data send failed.", Toast.LENGTH_LONG).show();
							}
						});
						 
					}	
					} catch (ClientProtocolException e) {
						// ClientProtocolException is a subclass of IOException, so it has to be
						// caught first; this branch only prints the trace and shows the user
						// nothing.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Settings.this, "Data send failed.", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					// Reached only when UTF-8 encoding is unavailable, and then no request is
					// made.
					e.printStackTrace();
				}
			
			return null;
		}

	}
}
