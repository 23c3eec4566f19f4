/*
 * Shows a cash deposit that the previous form saved in the local bankdeposit table and passed in
 * as intent extras, and lets the user cancel it or send it to the server. Cancelling deletes the
 * saved row, puts the amount back into the user's fund in hand and closes the screen. Confirming
 * runs SubmitThroughWeb, which posts the deposit as JSON with the stored session cookies, marks
 * the row as sent through the web and, on a success reply, copies the new fund figures from the
 * reply into the user row. A separate thread waits up to 25 seconds for that task and otherwise
 * cancels it and shows a timeout dialog. The database handle opened in onCreate is shared by both
 * buttons and the task, and is closed in onDestroy.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

public class BankDepositConfirm extends SherlockActivity{

	RelativeLayout parent;
	/**
	 * Id of the bankdeposit row this screen deletes on cancel or marks as posted after a reply; it
	 * is 0 when the extra is absent.
	 */
	long lastid;
	String depositType,transactionNo,transactionDate,transactionTime
	,depositNote,depositAmount,bankName,branchName;
	TextView transactionNoText,transactionDateText,transactionTimeText,noteText,depositTypeText,amountsText
	,bankNameText;
	Button confirmButton,secondButton;
	Button cancelButton;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	private SQLiteDatabase sampleDB;
	private final String MyPREFERENCES = "AAPFORM" ;
	ProgressDialog progressDialog;
	ConnectionDetector connectionDetector;
	/**
	 * App-side id sent as application_txn_id, set afresh each time the screen is created.
	 */
	String transactionId;
	String Uname;
	/**
	 * Sent to the server under the key bank_id; 0 when the extra is absent.
	 */
	int branch_id;
	String sender_no;
	AppMsg appMsg=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankdepositconfirm);
		parent=(RelativeLayout) findViewById(R.id.parent_layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cash Deposit(Review and Submit)</font>"));
		connectionDetector=new ConnectionDetector(this);
		transactionNoText=(TextView)findViewById(R.id.nameText);
		transactionDateText=(TextView)findViewById(R.id.addText);
		transactionTimeText=(TextView)findViewById(R.id.amountText);
		noteText=(TextView)findViewById(R.id.noTesText);
		depositTypeText=(TextView)findViewById(R.id.typeofdeposittext);
		amountsText=(TextView)findViewById(R.id.amountstext);
		bankNameText=(TextView)findViewById(R.id.banknametext);
		sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME,MODE_PRIVATE, null);
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		Uname = prfs.getString("username", "");
		sender_no=prfs.getString("senderno","");
		// The seed is the username joined to the current locale-formatted date and time, so two
		// openings in the same second by the same user give the same seed.
		transactionId=Uname+(new Date()).toLocaleString();
		try{
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(transactionId.getBytes());
			byte [] digest=m.digest();
			// Signum 1 makes the 16 digest bytes a non-negative number, so toString gives a
			// decimal string whose length varies (up to 39 digits) as leading bytes are small; if
			// MD5 is unavailable, the raw seed is kept.
			BigInteger bigInt = new BigInteger(1,digest);
			transactionId=bigInt.toString();
			Log.v("ONMESSAGE","Length:-"+transactionId.length());
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}

		// With no extra this is 0, and the DELETE and UPDATE below then target id 0.
		lastid = getIntent().getLongExtra("lastid", 0);

		depositType = getIntent().getStringExtra("typeofdeposit");
		transactionNo = getIntent().getStringExtra("transactionno");
		transactionDate = getIntent().getStringExtra("transactiondate");
		transactionTime = getIntent().getStringExtra("transactiontime");
		depositNote = getIntent().getStringExtra("note");
		depositAmount = getIntent().getStringExtra("amount");
		bankName = getIntent().getStringExtra("bank");
		branch_id = getIntent().getIntExtra("branch_id",0);
		Log.v("ONMESSAGE", "Got value for bank is "+bankName +" "+branch_id);
		branchName = getIntent().getStringExtra("branch");

		transactionNoText.setText(transactionNo);
		transactionDateText.setText(transactionDate);
		transactionTimeText.setText(transactionTime);
		noteText.setText(depositNote);
		depositTypeText.setText(depositType);
		amountsText.setText(depositAmount);
		bankNameText.setText(bankName);		
		confirmButton = (Button)findViewById(R.id.bdconfirm);
		cancelButton = (Button)findViewById(R.id.bdcancel);
		// Checked once when the screen is created: offline, only Cancel is offered, and Confirm
		// stays hidden even if the connection returns.
		if(!connectionDetector.isConnectingToInternet()){
			confirmButton.setVisibility(View.GONE);
		}
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cancelling removes the locally stored deposit before leaving, so nothing of it
				// remains to resend, and adds back the amount that the form took from the fund in
				// hand (the user table holds the logged-in user's row alone).
				String query="DELETE FROM bankdeposit WHERE id="+safeLongToInt(lastid);
				sampleDB.execSQL(query);
				// parseDouble throws if the amount extra is missing or not a number, in which case
				// the row is already gone but the balance is left unchanged.
				sampleDB.execSQL("UPDATE user SET fundinhand = fundinhand + ?", new Object[] { Double.parseDouble(depositAmount) });
				Log.v("ONMESSAGE", query);
				Toast.makeText(BankDepositConfirm.this,"Bank Deposit Details is deleted. You have canceled the transaction.",Toast.LENGTH_LONG).show();
				cancelButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				finish();
			}			
		});

		confirmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// An AsyncTask instance can run only once, so each tap builds a new one;
				// onPreExecute hides the buttons, so no second tap can follow.
				final SubmitThroughWeb tsk=new SubmitThroughWeb();
				tsk.execute();
				// Watch the submission and give up after 25 seconds
				Thread thread1=new Thread(){
					@Override
					public void run(){
						try {
							tsk.get(25000,TimeUnit.MILLISECONDS);
						}catch(Exception e){
							tsk.cancel(true);
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									AlertDialog.Builder builder = new AlertDialog.Builder(BankDepositConfirm.this);
									builder.setMessage("Transaction Timeout. Please retry.");
									builder.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											if(progressDialog.isShowing() && progressDialog != null)
												progressDialog.dismiss();
											// The screen closes here even though the cancelled
											// request may still be finishing in the background.
											finish();
										}
									});
									builder.show();
								}
							});
						}
					}
				};
				thread1.start();
			}			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sampleDB!=null){
			sampleDB.close();
		}
	}

	/**
	 * Clamps a long into int range, e.g. 3000000000 becomes 2147483647 while 42 stays 42; used to
	 * build the id clauses in SQL.
	 */
	public static int safeLongToInt(long l) {
		return (int) Math.max(Math.min(Integer.MAX_VALUE, l), Integer.MIN_VALUE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The back item closes the screen; every item, this one included, is also passed on to the
		// superclass.
		case R.id.action_back:
			finish();
			break;
		default:
			break;			
		}		
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Posts the deposit to the insertSMS endpoint and applies the reply to the local tables; it
	 * finishes the screen only through the result dialogs.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void>{
		/**
		 * Holds the response body once the server answers; it keeps "failure" if no response
		 * arrives.
		 */
		String reply="failure";
		String methodpost;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both buttons stay hidden from here on (onPostExecute hides them again), so after any
			// attempt the screen only offers going back.
			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			// Indeterminate and not cancelable by the user; it is dismissed by the result dialogs,
			// the timeout dialog or onPostExecute.
			progressDialog = ProgressDialog.show(BankDepositConfirm.this,"",
					"Waiting for server response...", true);
			// The request holds the database open until it ends, even when the timeout dialog
			// has closed the screen (and onDestroy its handle) before the reply comes.
			sampleDB.acquireReference();

		}@Override
		protected Void doInBackground(Void... arg0) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.URL+"insertSMS");
			// The whole deposit travels as one form field, collectiondata, whose value is the JSON
			// text built below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			JSONObject json_perField = null;
			try {
				// In org.json, putting a null value removes the key, so any missing string extra
				// is left out of the JSON rather than sent as null.
				json_perField = new JSONObject();
				json_perField.put("type", 4);
				json_perField.put("txn_id", transactionNo);
				json_perField.put("sender_no", sender_no);
				json_perField.put("message",depositNote);
				json_perField.put("method_of_post","app");
				json_perField.put("bank_id",branch_id );
				json_perField.put("collection_date",transactionDate);
				json_perField.put("amount", depositAmount);
				json_perField.put("transaction_time", transactionTime);
				json_perField.put("branch",branchName);
				json_perField.put("application_txn_id", transactionId);
			} catch (Exception ex) {
				Log.v("ONMESSAGE","Exception while making json"+ex.toString());
			}
			nameValuePairs.add(new BasicNameValuePair("collectiondata",json_perField.toString()));
			Log.v("ONMESSAGE", json_perField.toString());
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				try {
					CommonUtils utl = new CommonUtils(BankDepositConfirm.this);
					// Cookies saved by earlier requests are loaded to carry the session; when none
					// are stored, the client's own empty cookie store is used.
					List<Cookie> cookies=utl.loadSharedPreferencesCookie();

					if(cookies!=null){	
						CookieStore cookieStore=new BasicCookieStore();
						for(int i=0;i<cookies.size();i++){
							cookieStore.addCookie(cookies.get(i));
							Log.v("ONMESSAGE", "Loaded Cookies:- "+cookies.get(i).getName());
						}
						httpclient.setCookieStore(cookieStore);
					}
					try{
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
						String responseBody= EntityUtils.toString(httpclient.execute(httppost).getEntity());
						// The store now holds the sent cookies plus any the server set, and all of
						// them are saved back for the next request.
						cookies=httpclient.getCookieStore().getCookies();
						for(int i=0;i<cookies.size();i++){
							Log.v("ONMESSAGE", "Got Cookies:- "+cookies.get(i).getName());
						}
						utl.saveSharedPreferencesCookies(cookies);
						reply = responseBody;

						Log.d("ONMESSAGE", "response "+reply);
						// The row is marked as posted through the web after any server reply,
						// including a failure reply.
						ContentValues cv=new ContentValues();
						cv.put("methodofpost", "web");
						sampleDB.update("bankdeposit", cv, "id" +" = " + safeLongToInt(lastid), null);
						// Only a body that starts with "success" counts as success; any other body
						// shows "Transaction Failed."
						if(reply.startsWith("success")){
							Log.v("ONMESSAGE", "1");
							// The user row updated below is the one with the highest id.
							String query="SELECT id from user order by id DESC limit 1";
							Cursor c = sampleDB.rawQuery(query, null);
							long lastIdlocal = 0;
							if (c != null && c.moveToFirst())
								lastIdlocal=c.getLong(0);
							c.close();

							// A success reply without "@@@" changes nothing and shows no dialog,
							// so only onPostExecute runs and the screen stays open; with it, e.g.
							// "success@@@a@@@1500@@@5000" gives arr[2]="1500" (fund in hand) and
							// arr[3]="5000" (fund limit).
							if(reply.contains("@@@")){
								Log.v("ONMESSAGE", "2");
								String [] arr = reply.split("@@@");
								try{
									ContentValues cb = new ContentValues();
									cb.put("fundinhand",arr[2]);
									cb.put("fundlimit",arr[3]);
									int result_one = sampleDB.update("user",cb,
											"id" +" = " + safeLongToInt(lastIdlocal),null);
									// update returns the number of rows changed, so 1 means the
									// chosen user row was found.
									if(result_one == 1)
										Log.v("ONMESSAGE", "Update Success at Donation");
									else
										Log.v("ONMESSAGE", "Update Failed at Donation");
									Log.v("ONMESSAGE", "3");
									runOnUiThread(new Runnable() {
										@Override
										public void run(){
											// Skips the dialog when the screen is already closing,
											// e.g. after the timeout dialog's OK.
											if(isFinishing())
												return;
											AlertDialog.Builder builder = new AlertDialog.Builder(BankDepositConfirm.this);
											builder.setMessage("Transaction Successful.");
											builder.setPositiveButton("OK",
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													finish();
												}
											});
											builder.show();
											if(progressDialog.isShowing() && progressDialog != null)
												progressDialog.dismiss();
										}
									});
								}catch(Exception e){
									Log.v("ONMESSAGE", "Issue in splitting");
								}
							}
						}
						else{
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									if(isFinishing())
										return;
									AlertDialog.Builder builder = new AlertDialog.Builder(BankDepositConfirm.this);
									builder.setMessage("Transaction Failed.");
									builder.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									});
									builder.show();
									if(progressDialog.isShowing() && progressDialog != null)
										progressDialog.dismiss();
								}
							});					
						}
					}catch(ConnectException e){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BankDepositConfirm.this, "Connection Exception.Data send failed.",
										Toast.LENGTH_LONG).show();		
							}
						});					
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Any other network failure (unknown host, timeout, broken read) is told as a
					// refused connection is.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BankDepositConfirm.this, "Connection Exception.Data send failed.",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Balances acquireReference in onPreExecute, letting the database close if onDestroy
			// has already released its handle.
			sampleDB.releaseReference();
			return null;

		}@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			if(progressDialog.isShowing() && progressDialog != null)
				progressDialog.dismiss();
		}
	}

}
