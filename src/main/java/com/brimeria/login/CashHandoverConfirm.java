/*
 * Shows one cash handover entry passed in through intent extras for review, and lets the user
 * cancel it, submit it over HTTP, or send it as an SMS. onCreate reads the entry, the sender
 * number from shared preferences and one SQLite handle, then wires the three buttons; when there
 * is no connection at creation, the SMS button replaces the submit button. Cancel deletes the
 * cashhandover row and restores the fund in hand, while SMS and web submission each record their
 * channel in that row's methodofpost column. Every path finishes the activity, the web path only
 * once its background task has completed.
 */
package com.brimeria.login;

import android.content.ContentValues;
import android.content.SharedPreferences;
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
import com.actionbarsherlock.view.MenuInflater;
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

public class CashHandoverConfirm extends SherlockActivity {
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	TextView depositToText;
	TextView transactionDateText;
	TextView transactionTimeText;
	TextView noteText;
	TextView amountText;
	String depositTo,transactionDate,transactionTime,note,amount,Uname,sender_no;
	/**
	 * Id of the cashhandover row this screen confirms or removes, read from the "lastid" extra and
	 * clamped to int wherever it is used in a WHERE clause.
	 */
	long lastid;
	String totalAmount;
	Button confirmButton,smsButton,cancelButton;
	private SQLiteDatabase sampleDB;
	ConnectionDetector connectionDetector;
	 private final String MyPREFERENCES = "AAPFORM";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashhandoverconfirm);

		connectionDetector=new ConnectionDetector(this);
		
		depositToText=(TextView)findViewById(R.id.nameText);
		transactionDateText=(TextView)findViewById(R.id.addText);
		transactionTimeText=(TextView)findViewById(R.id.amountText);
		noteText =(TextView)findViewById(R.id.noTesText);
		amountText=(TextView)findViewById(R.id.amountstext);
		//Actionbar
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cash Handover(Review & Submit)</font>"));
		
		
		// The same handle serves the delete, the SMS update and the background web update.
		sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, MODE_PRIVATE, null);

		// Both keys fall back to an empty string when absent, so sender_no is never null and an
		// unset number is sent as empty text.
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		Uname =prfs.getString("username", "");
		sender_no =prfs.getString("senderno", "");
		lastid=getIntent().getLongExtra("lastid", 0);
		depositTo=getIntent().getStringExtra("depositto");
		transactionDate=getIntent().getStringExtra("transactiondate");
		transactionTime=getIntent().getStringExtra("transactiontime");
		note =getIntent().getStringExtra("note");
		amount=getIntent().getStringExtra("amount");
		depositToText.setText(depositTo);
		transactionDateText.setText(transactionDate);
		transactionTimeText.setText(transactionTime);
		noteText .setText(note);
		amountText.setText(amount);
		
		confirmButton =(Button)findViewById(R.id.bdconfirm);
		smsButton =(Button)findViewById(R.id.bdsms);
		cancelButton =(Button)findViewById(R.id.bdcancel);
		
		// Connectivity is checked only once, at creation, and the check is not repeated if the
		// network changes while the screen is open.
		if(!connectionDetector.isConnectingToInternet()){
			smsButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		}
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes the row passed in as "lastid". When that extra is absent, lastid is 0
				// and the delete targets id 0. The amount that the form took from the fund in hand
				// goes back to the user table's one row.
				String query="DELETE FROM cashhandover WHERE id="+safeLongToInt(lastid);
				sampleDB.execSQL(query);
				// The amount extra must parse as a double, so "250.50" adds 250.5; a null or
				// non-numeric amount makes parseDouble throw after the row is already deleted.
				sampleDB.execSQL("UPDATE user SET fundinhand = fundinhand + ?", new Object[] { Double.parseDouble(amount) });
				Log.v("ONMESSAGE", query);
				Toast.makeText(CashHandoverConfirm.this, "CashHandoverConfirm is deleted. You have canceled the transaction.", Toast.LENGTH_LONG).show();
				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				smsButton.setVisibility(View.GONE);
				finish();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each click starts a new task, and the task closes the screen only in
				// onPostExecute, after the request has finished.
				new SubmitThroughWeb().execute();
			}
		});
		
		
		smsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are space-separated up to the note, then comma-terminated, so sender S,
				// amount 250, note rent, date D and time T give "TR S 250 rent,D,T,".
				String readyMessage="TR "+sender_no+" "+amount+" "+note+","+transactionDate+","+transactionTime+",";
				SmsManager smsManager = SmsManager.getDefault();
				Log.v("ONMESSAGE", "Ready message is "+readyMessage);
				// No sent or delivery intents are passed, so nothing reports whether the message
				// went out, and the toast below is shown right away.
				smsManager.sendTextMessage("+915550100100", null, readyMessage, null, null);
				ContentValues cv =new ContentValues();
				cv.put("methodofpost", "sms");
				// Only methodofpost changes, and an update that matches no row leaves the table
				// unchanged without raising an error.
				sampleDB.update("cashhandover", cv,("id"+" = " + safeLongToInt(lastid)), null);
				Toast.makeText(CashHandoverConfirm.this, "Request sent through SMS.", Toast.LENGTH_LONG).show();
				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				smsButton.setVisibility(View.GONE);
				finish();
			}
		});
	}
	/**
	 * Clamps to the int range instead of truncating bits, so 3000000000 becomes 2147483647 and -5
	 * stays -5.
	 */
	public static int safeLongToInt(long l) {
	    return (int) Math.max(Math.min(Integer.MAX_VALUE, l), Integer.MIN_VALUE);
	}
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		 MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(R.menu.backmenu, menu);
		return true;
	}
	
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
	        switch (item.getItemId()) {
	            case R.id.action_back:
	            finish();
	               break;
	        }
	        // The superclass handler still runs after the back item calls finish, and its result
	        // is what gets returned.
	        return super.onOptionsItemSelected(item);
		}
	 /**
	  * As an inner class it reads the activity's fields and sampleDB directly, so those must be
	  * set in onCreate before execute is called.
	  */
	 class SubmitThroughWeb extends AsyncTask<Void, Void, Void> {
			/**
			 * reply stays "failure" unless a response body was read.
			 */
			String reply ="failure";String methodpost;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Toast.makeText(CashHandoverConfirm.this, "Wait for server response..", Toast.LENGTH_LONG).show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(CommonUtilities.URL+"insertSMS");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			
				JSONObject json_perField = null;
				try {
				
					 json_perField = new JSONObject();
					 json_perField.put("sender_no", sender_no);
					 json_perField.put("message", note);
					 json_perField.put("method_of_post", "app");
					 json_perField.put("collection_date", transactionDate);
					 json_perField.put("transaction_time", transactionTime);
					 json_perField.put("type", "5");
					 json_perField.put("amount", amount);
					 json_perField.put("donor_no", depositTo);
					
				} catch (Exception e) {
				Log.v("ONMESSAGE", "Exception while making json"+e.toString());
				}
				// The whole JSON object travels as the text of one form field named collectiondata
				// rather than as separate parameters.
				nameValuePairs.add(new BasicNameValuePair("collectiondata",json_perField.toString()));
				try {
					// The UTF-8 form entity constructor is what can throw
					// UnsupportedEncodingException, which is caught by the outer try.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpResponse response;
					// ConnectException and ClientProtocolException are both IOException
					// subclasses, so their catches must come before the IOException catch to stay
					// reachable; a ClientProtocolException only prints a stack trace and shows no
					// toast.
					try {
						response = httpclient.execute(httppost);
						String the_string_response = EntityUtils.toString(response.getEntity());
						reply= the_string_response; 
						Log.d("ONMESSAGE", "response "+the_string_response);
						ContentValues cv =new ContentValues();
						cv.put("methodofpost", "web");
						// The row is marked "web" as soon as any response body is read, whatever
						// that body says; result is the number of rows changed, 0 when no row has
						// this id.
						int result=sampleDB.update("cashhandover", cv,("id"+" = " + safeLongToInt(lastid)), null);
						Log.v("ONMESSAGE", "Result of update is "+result);
						// doInBackground runs off the UI thread, so toasts must be posted back to
						// it. A reply other than success (such as "Fail" for an unknown number) is
						// told as a failed send.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The check is a prefix match, so a reply such as "success:12"
								// also counts as sent.
								Toast.makeText(CashHandoverConfirm.this, reply.startsWith("success") ? "Request sent through Web request." : "Data send Failed.", Toast.LENGTH_LONG).show();
							}
						});
					} catch (ConnectException c) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(CashHandoverConfirm.this, "Data send Failed.", Toast.LENGTH_LONG).show();
						}
					});
					}
					
					catch (ClientProtocolException e) {
						// Log exception
						e.printStackTrace();
					} catch (IOException e) {
						// Log exception
						e.printStackTrace();
						// Any other network failure (unknown host, timeout, broken read) is told as
						// a refused connection is.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CashHandoverConfirm.this, "Data send Failed.", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (UnsupportedEncodingException e1) {
					// Log exception
					e1.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			// This runs on the UI thread whatever the outcome of doInBackground, so the screen
			// closes even after a failure, while the toast queued there stays visible after
			// finish.
			super.onPostExecute(result);
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			finish();
			}
		}
}
