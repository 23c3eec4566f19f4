/*
 * Shows a donation collected on an earlier screen for review, then either posts it to the server
 * or deletes its local record. onCreate reads the donation from Intent extras, fills the read-only
 * views and derives a transaction id. The submit button starts FormSubmitTask along with a
 * watchdog thread that cancels the task after 25 seconds. The task sends every field as one JSON
 * form value, restores and saves cookies, and branches on the reply text. A "@@@"-delimited reply
 * updates the local register and user rows, "ER001" reveals a PAN field for another attempt, and
 * any other reply marks the register row with serverid -1. The SQLite database opened in onCreate
 * is shared by the listeners and the task, and is closed in onDestroy.
 */
package com.brimeria.login;

import static com.brimeria.login.CommonUtilities.TAG;
import static com.brimeria.login.CommonUtilities.URL;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FinalActivity extends SherlockActivity{

	/**
	 * Activity reference kept as a Context. The anonymous listeners and tasks below use
	 * FinalActivity.this directly instead.
	 */
	final Context context = this;
	TextView nameText,addressText,numberText,amountText,usernameText,detailsHeading,chequeNoLabel,chequeNoText,chequeDateLabel,chequeDateText,chequeBankLabel,chequeBankText,notesText,collectionDateText,collectionTimeLabel,collectionTimeText,stateText,cityText,postcodeText,emailText,pan_txt;
	/**
	 * Name of the SharedPreferences file from which onCreate reads the stored "username".
	 */
	private final String MyPREFERENCES = "AAPFORM";
	Button submitButton,b2,discardButton;
	String name,address,number,amount,notes,collectiondate,collection_time,senderno,username;
	/**
	 * Row id, in the local "register" table, of the donation under review. It is taken from the
	 * "lastid" extra, with 0 when absent, and every update or delete on that table is keyed by it.
	 */
	long lastid;
	ProgressDialog pd;
	ConnectionDetector cd;
	/**
	 * Local database file shared with the screens that write the register and user tables.
	 */
	private static final String SAMPLE_DB_NAME = "register.sqlite"; 
	private SQLiteDatabase sampleDB;
	String chqno,chqdate,chqbank,methodofpayment,account_no;
	TextView acc_text,acc_data;
	AppMsg appMsg = null;
	String recurring_status,recurring_date;
	/**
	 * Initial value only. onCreate overwrites it with the "donatetovalue" extra, which may be null
	 * if that extra is missing.
	 */
	String donate_to = "0";
	String donatetoStr,donatetoValue,donatetovalueStr;
	String donate_to_state = "",donate_to_district = "",donate_to_assembly = "";
	TextView Datepicker,date,donatetotxtv,donatetovalue;
	/**
	 * Clamps a long into int range so it can be put into the SQL id clauses. For example, 42 stays
	 * 42, while 3000000000 becomes 2147483647.
	 */
	public static int safeLongToInt(long l) {
	    return (int) Math.max(Math.min(Integer.MAX_VALUE, l), Integer.MIN_VALUE);
	}
	String Recurr_Status_Value1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finallayout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		acc_text  = (TextView) findViewById(R.id.acc_text);
		acc_data  = (TextView) findViewById(R.id.acc_data);


		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Donation Review and Submit</font>"));
		// Opened once per activity instance and closed in onDestroy. The discard listener and
		// every branch of the submit task write through this handle.
		sampleDB = this.openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE, null);

		SharedPreferences shared = this.getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// Falls back to the empty string when no username has been stored, so the transaction id
		// is then seeded by the time alone.
		Uname = (shared.getString("username", ""));

		// The seed joins the username with the current time, formatted by the device locale. It is
		// computed only here, so repeated submits from the same screen send the same
		// application_txn_id.
		transactionId = Uname + (new Date()).toLocaleString();

		// The transaction id is the MD5 of username and current time, as a decimal number
		try{
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(transactionId.getBytes());
			byte[] digest = m.digest();
			// Signum 1 makes the 16-byte digest a non-negative number. Its decimal form has at
			// most 39 digits and drops leading zeros, which is why the logged length can vary.
			BigInteger bigInt = new BigInteger(1,digest);
			transactionId = bigInt.toString();
			Log.v(TAG, "Length:-"+ transactionId.length());
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}





		cd = new ConnectionDetector(FinalActivity.this);
		detailsHeading = (TextView)findViewById(R.id.donatedetail);
		chequeNoLabel = (TextView)findViewById(R.id.chqno);
		chequeNoText = (TextView)findViewById(R.id.chqnoTxt);
		chequeDateLabel = (TextView)findViewById(R.id.chqdate);
		chequeDateText = (TextView)findViewById(R.id.chqdatetext);
		chequeBankLabel = (TextView)findViewById(R.id.chqbank);
		chequeBankText = (TextView)findViewById(R.id.chqbanktext);
		notesText = (TextView)findViewById(R.id.notesallTEXT);
		collectionDateText = (TextView)findViewById(R.id.colldatetext);
		parent = (RelativeLayout)findViewById(R.id.parentLayout);
		collectionTimeLabel = (TextView)findViewById(R.id.collectime);
		collectionTimeText = (TextView)findViewById(R.id.colltimetext);
		stateText = (TextView)findViewById(R.id.stateText);
		cityText = (TextView)findViewById(R.id.cityText);
		postcodeText = (TextView)findViewById(R.id.postcodeText);
		emailText = (TextView)findViewById(R.id.emailtext);
		pan_txt = (TextView)findViewById(R.id.pan_txt);
		pan_no_final = (EditText)findViewById(R.id.pan_no_final);
		//Underline the donation details heading
		SpannableString content = new SpannableString("Donation Details"); 
		// The span covers index 0 up to the full length, so the whole heading text is underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
		detailsHeading.setText(content);
		nameText = (TextView)findViewById(R.id.nameText);
		addressText = (TextView)findViewById(R.id.addText);
		numberText = (TextView)findViewById(R.id.numberText);
		amountText = (TextView)findViewById(R.id.amountText);
		submitButton = (Button)findViewById(R.id.button1);
		usernameText = (TextView)findViewById(R.id.username);
		discardButton = (Button)findViewById(R.id.button3);
		Datepicker = (TextView)findViewById(R.id.Datepicker);
		date = (TextView)findViewById(R.id.date);
		//Donate To
		donatetotxtv= (TextView)findViewById(R.id.donatetotxtv);
		donatetovalue= (TextView)findViewById(R.id.donatetovalue);
		name = getIntent().getStringExtra("name");
		address = getIntent().getStringExtra("address");
		number = getIntent().getStringExtra("number");
		amount = getIntent().getStringExtra("amount");
		username = getIntent().getStringExtra("username");
		lastid = getIntent().getLongExtra("lastid", 0);
		methodofpayment = getIntent().getStringExtra("modeofpay");
		notes = getIntent().getStringExtra("notes");
		collectiondate = getIntent().getStringExtra("collectiondate");
		senderno = getIntent().getStringExtra("senderno");
		// Holds the same "number" extra as the number field; the request itself sends number as
		// donor_no.
		donor_no = getIntent().getStringExtra("number");
		collection_time = getIntent().getStringExtra("collectiontime");
		//Fill all Address
		state = getIntent().getStringExtra("state");
		city = getIntent().getStringExtra("city");
		post = getIntent().getStringExtra("post");
		email = getIntent().getStringExtra("email");
//Recurring
		recurring_status = getIntent().getStringExtra("recurring_info");
		recurring_date = getIntent().getStringExtra("Datepicker");
		// The recurring date views are shown only when the extra is exactly "1"; any other value
		// hides them.
		if(recurring_status.equals("1")){
			Datepicker.setVisibility(View.VISIBLE);
			date.setVisibility(View.VISIBLE);
		}else{
			Datepicker.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
		}
		date.setText(recurring_date);
		//Donate To
		donate_to = getIntent().getStringExtra("donatetovalue");
		donatetoStr = getIntent().getStringExtra("donateto");
		Log.v(TAG, "donate_to="+donate_to+",donatetoStr="+donatetoStr);
		donatetotxtv.setText(donatetoStr);
	
		//Donate to State,District and Assembly
		donate_to_state = getIntent().getStringExtra("donatetostate");
		donate_to_district = getIntent().getStringExtra("donatetodistrict");
		donate_to_assembly= getIntent().getStringExtra("donatetoassembly");
		Log.v(TAG, "donate_to_state="+donate_to_state+",donate_to_district="+donate_to_district+",donate_to_assembly="+donate_to_assembly);
		stateText.setText(state);
		cityText.setText(city);
		postcodeText.setText(post);
		emailText.setText(email);
		
		// The PAN from the earlier screen. It may be replaced in the submit listener once the PAN
		// field has been revealed.
		pan = getIntent().getStringExtra("pan");
		collectionTimeText.setText(collection_time);
		notesText.setText(notes);
		collectionDateText.setText(collectiondate);
		// Cheque details and the account number are read and shown only for the "cheque" payment
		// method. For other methods chqno, chqdate, chqbank and account_no stay null.
		if(methodofpayment.equals("cheque"))
		{
			chequeNoLabel.setVisibility(View.VISIBLE);
			chequeNoText.setVisibility(View.VISIBLE);
			chequeDateLabel.setVisibility(View.VISIBLE);
			chequeDateText.setVisibility(View.VISIBLE);
			chequeBankLabel.setVisibility(View.VISIBLE);
			chequeBankText.setVisibility(View.VISIBLE);
			//cheque
			chqno = getIntent().getStringExtra("chqno");
			chqdate = getIntent().getStringExtra("chqdate");
			chqbank = getIntent().getStringExtra("chqbank");

			chequeNoText.setText(chqno);
			chequeDateText.setText(chqdate);
			chequeBankText.setText(chqbank);
			account_no = getIntent().getStringExtra("account_no");
			acc_data.setVisibility(View.VISIBLE);
			acc_text.setVisibility(View.VISIBLE);
			acc_data.setText(account_no);
		}

		nameText.setText(getIntent().getStringExtra("name"));
		addressText.setText(getIntent().getStringExtra("address"));
		numberText.setText(getIntent().getStringExtra("number"));
		amountText.setText(getIntent().getStringExtra("amount"));	
		usernameText.setText("Username:- " + username);

		// Submit is hidden at start whenever isConnectingToInternet reports false. onPostExecute
		// and the ER001 branch apply the same rule again.
		if(cd.isConnectingToInternet()==false)
		{
			submitButton.setVisibility(View.GONE);
		}
		else
		{
			submitButton.setVisibility(View.VISIBLE);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The PAN field is only shown after an ER001 reply, so this check applies only to
				// resubmissions. An invalid entry clears both the field and pan and returns before
				// any request is made.
				if(pan_no_final.isShown())
				{
					Boolean flg = PANValidation(pan_no_final.getText().toString().trim());
					if(!flg)
					{
						pan_no_final.setText("");
						pan = "";
						AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this);
						builder.setMessage("Please Enter Valid PAN No.");
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();

							}
						});
						builder.show();
						return;
					}
					// A valid typed PAN replaces the value from the Intent, so pan_details carries
					// what the user entered.
					pan = pan_no_final.getText().toString().trim();
				}

				FormSubmitTask tsk = new FormSubmitTask();
				// This is the sole execute call here, and it passes "first", which selects the
				// insertSMS endpoint in doInBackground.
				tsk.execute(new String[]{"first"});
				// Cancel the submission if it has not finished within 25 seconds
				Thread thread1 = new Thread() {
					public void run() {
						try {
							tsk.get(25000, TimeUnit.MILLISECONDS);
						}
						catch (Exception e) {
							// Passing true interrupts the worker thread. A cancelled AsyncTask
							// delivers onCancelled instead of onPostExecute, so the buttons are
							// not restored, and the dialog's OK closes the screen.
							tsk.cancel(true);
							runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this);
									builder.setMessage("Transaction Timeout. Please retry.");
									builder.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();

											if (pd.isShowing() && pd!=null) {
												//Here is the code to dismiss the progress dialog
												pd.dismiss();
											}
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

		discardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clamped lastid identifies the locally stored donation, which is removed
				// before the screen is cleared and closed.
				String query = "DELETE FROM register WHERE id=" + safeLongToInt(lastid);
				sampleDB.execSQL(query); 
				Log.v(TAG, query);
				nameText.setText("");
				addressText.setText("");
				numberText.setText("");
				amountText.setText("");

				discardButton.setVisibility(View.GONE);
				submitButton.setVisibility(View.GONE);
				finish();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}

//BACK BUTTON
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_back:
				// back item clicked; close this screen.
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Performs one submission. onPreExecute hides the buttons and shows a progress dialog,
	 * doInBackground posts and handles the reply, and onPostExecute restores the buttons according
	 * to connectivity.
	 */
	class FormSubmitTask extends AsyncTask<String, Void, Void>{
		/**
		 * Defaults to "failure" and is overwritten with the raw response text, or with "" when the
		 * connection fails, before the reply is parsed.
		 */
		String reply="failure";
		String methodpost;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hiding both buttons while the request runs prevents a second submit or a discard of
			// the row being uploaded.
			submitButton.setVisibility(View.GONE);
			discardButton.setVisibility(View.GONE);
			pd = ProgressDialog.show(FinalActivity.this, "","Waiting for server response...", true);
		}
		@Override
		protected Void doInBackground(String... params) {
			DefaultHttpClient httpclient;
			HttpPost httppost;
			
			// "first" posts to insertSMS. Any other argument posts to appTransrechecking and opens
			// a second progress dialog on the UI thread, which replaces the dialog reference.
			if(params[0].equals("first")){
				 httpclient = new DefaultHttpClient();
				 httppost = new HttpPost(URL+"insertSMS");
				
			}
			else 
			{
				  httpclient = new DefaultHttpClient();
				  httppost = new HttpPost(URL+"appTransrechecking");
				  runOnUiThread(new Runnable() {
					  public void run() {
							
							pd = ProgressDialog.show(FinalActivity.this, "","Retrying for server response...", true);
				  	}
				  });	
			}
			JSONObject json_perField = null;
			try
			{
				json_perField = new JSONObject();
				json_perField.put("donate_to", donate_to); 
				
				json_perField.put("donate_to_state", donate_to_state);
				json_perField.put("donate_to_district", donate_to_district);
				json_perField.put("donate_to_assembly", donate_to_assembly);
				json_perField.put("recurring_status", recurring_status); 
				json_perField.put("recurring_date", recurring_date); 
				json_perField.put("donor_name", name);
				json_perField.put("donor_address", address); 
				json_perField.put("donor_no", number); 
				json_perField.put("donor_email", email); 
				json_perField.put("amount", amount); 
				
				
					json_perField.put("method_of_post", "app"); 
					// The type field is "1" for cash and "2" for cheque. Any other payment method
					// sends no type at all.
					if (methodofpayment.equals("cash")){
						json_perField.put("type","1");
					}
					json_perField.put("message", notes); //Donation Message
					json_perField.put("collection_date", collectiondate);
					json_perField.put("transaction_time", collection_time);
					json_perField.put("sender_no", senderno); 
					json_perField.put("application_txn_id", transactionId);
					json_perField.put("state", state);
					json_perField.put("city", city);
					json_perField.put("postcode", post);
					// A null pan is simply omitted. After a failed PAN check pan is "", so
					// pan_details is then sent as an empty string.
					if(pan!=null)
					{
					json_perField.put("pan_details", pan);
					}
					if (methodofpayment.equals("cheque"))
					{
						json_perField.put("cheque_no", chqno);
						json_perField.put("cheque_date", chqdate);
						json_perField.put("cheque_bankname", chqbank);
						json_perField.put("type", "2");
						json_perField.put("account_number", account_no);
					}
				
			}
			catch(Exception e)
			{
				Log.v(TAG, "Exception while making json" + e.toString());
			}
			
			// The whole JSON object travels as the single form field "collectiondata", URL-encoded
			// as UTF-8.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("collectiondata", json_perField.toString()));
			Log.v(TAG, "nameValuePairs : "+nameValuePairs.toString());
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

				HttpResponse response;
				String response_data = "";

				try {
					//Restore saved cookies
					CommonUtils utl = new CommonUtils(FinalActivity.this);
					List<Cookie> cookies = utl.loadSharedPreferencesCookie();

					if (cookies != null) {
						CookieStore cookieStore = new BasicCookieStore();
						for (int i = 0; i < cookies.size(); i++) {
							cookieStore.addCookie(cookies.get(i));
						}
						httpclient.setCookieStore(cookieStore);
					}

					try {
						response = httpclient.execute(httppost);
						response_data = EntityUtils.toString(response.getEntity());
						Log.v(TAG,"response ="+response_data.toString());

						// The store now holds the restored cookies plus any the server set, and
						// the full list is written back for the next request.
						cookies = httpclient.getCookieStore().getCookies();
						for (int i = 0; i < cookies.size(); i++) {
						}
						utl.saveSharedPreferencesCookies(cookies);
					}
					catch(final ConnectException e)
					{
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this);
								builder.setMessage("Error in connection. Request is not sent.");
								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();

									}
								});
								builder.show();
							}});						
					} 

					// "@@@" is tested before "Fail", so a reply containing both is treated as a
					// success.
					reply = response_data;

					// Successful response: "...@@@serverid@@@fundinhand@@@fundlimit"
					if(response_data.contains("@@@")){
						String[] arr = response_data.split("@@@");
						ContentValues cv = new ContentValues();
						cv.put("methodofpost", "web");
						// For a reply such as "OK@@@57@@@1500.0@@@5000.0", serverid becomes 57. A
						// non-numeric second part makes parseInt throw, and the general catch
						// below then only logs, with no dialog shown.
						cv.put("serverid", Integer.parseInt(arr[1]));
						id_transc=arr[1];
						sampleDB.update("register", cv, "id = "+ safeLongToInt(lastid) , null /*where args*/  );
						
						// The fund figures are written to the user row with the highest id, which
						// is treated as the current user.
						String query = "SELECT id from user order by id DESC limit 1";
						long lastIdlocal = 0;
						Cursor c = sampleDB.rawQuery(query, null);
						if (c != null && c.moveToFirst()) {
							lastIdlocal = c.getLong(0); //The 0 is the column index, we only have 1 column, so the index is 0
						}
						c.close();
						String[] arr_one = reply.split("@@@");
						try {
							ContentValues cb = new ContentValues();
							// Continuing the same reply, fundinhand becomes 1500.0 and fundlimit
							// 5000.0. A missing or non-numeric part is only logged, and the
							// success dialog is still shown.
							cb.put("fundinhand", Double.parseDouble(arr_one[2]));
							cb.put("fundlimit", Double.parseDouble(arr_one[3]));
							int result_one = sampleDB.update("user", cb,"id = "+ safeLongToInt(lastIdlocal) , null /*where args*/  );
							// update returns the number of rows changed, so 1 means the current
							// user row was found and updated.
							if(result_one==1){
								Log.v(TAG, "Update Success at Fund Transfer");
							}else{
								Log.v(TAG, "Update Failed at Fund Transfer");						
							}

						}
						catch(Exception e)
						{
							Log.v(TAG, "Issue in splitting");
						}

						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this);
								builder.setMessage("Transaction Successful.");
								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										// The confirmation screen receives the donor name shown on
										// screen, the payment method and the server id parsed from
										// the reply.
										Intent confirmIntent = new Intent();
										confirmIntent.setClass(FinalActivity.this, DonationConformation.class);
										confirmIntent.putExtra("donor_name",nameText.getText().toString());
										confirmIntent.putExtra("methodofpayment", methodofpayment);
										confirmIntent.putExtra("idtransaction", id_transc);
										startActivity(confirmIntent);
										finish();

									}
								});
								builder.show();		

								if (pd.isShowing() && pd!=null) {
									//Here is the code to dismiss the progress dialog
									pd.dismiss();
								}}});

					}
					else if(response_data.contains("Fail")){
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this);
								builder.setMessage("Transaction Failed.");
								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										finish();
									}
								});
								builder.show();		

								if (pd.isShowing() && pd!=null) {
									//Here is the code to dismiss the progress dialog
									pd.dismiss();
								}
								// serverid -1 marks the local donation as rejected, in contrast to
								// the positive server id stored on success.
								ContentValues cv_fail = new ContentValues();
								cv_fail.put("serverid", -1);	
								sampleDB.update("register", cv_fail, "id = "+ safeLongToInt(lastid) , null /*where args*/  );
							}});

					}
					// ER001: a PAN number is required, so show the PAN field
					else if(response_data.contains("ER001")){
						runOnUiThread(new Runnable() {
							public void run() {
								// Unlike the failure branches, no dialog is shown and the screen
								// stays open. The PAN field is revealed so that the next submit
								// validates and sends it.
								pan_txt.setVisibility(View.VISIBLE);
								pan_no_final.setVisibility(View.VISIBLE);
								if (pd.isShowing() && pd!=null) {
									//Here is the code to dismiss the progress dialog
									pd.dismiss();

								}
								if(cd.isConnectingToInternet()==false)
								{
									submitButton.setVisibility(View.GONE);
								}
								else
								{
									submitButton.setVisibility(View.VISIBLE);
								}
								// The row is marked -1 for now, and a later successful submit
								// overwrites it with the real server id.
								ContentValues cv_fail = new ContentValues();
								cv_fail.put("serverid", -1);	//Fail
								sampleDB.update("register", cv_fail, "id = "+ safeLongToInt(lastid) , null /*where args*/  );
							}});

					}
					else{
						// Any reply text that matches none of the markers, including the empty
						// text left by a connection failure, is handled as a failure.
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this);
								builder.setMessage("Transaction Failed.");
								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										finish();
									}
								});
								builder.show();	

								if (pd.isShowing() && pd!=null) {
									//Here is the code to dismiss the progress dialog
									pd.dismiss();
								}
								ContentValues cv_fail = new ContentValues();
								cv_fail.put("serverid", -1);	//Fail
								sampleDB.update("register", cv_fail, "id = "+ safeLongToInt(lastid) , null /*where args*/  );
							}
						});
					}
				}

				catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}            
				catch(Exception small)
				{
					Log.v(TAG, "Exception when collect post is " + small.toString());
				}
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch(Exception ecc)
			{

				if (pd.isShowing() && pd!=null) {
					//Here is the code to dismiss the progress dialog
					pd.dismiss();
				}
				Log.v(TAG, ecc.toString());      
			} 
			// Shutting down the connection manager releases the connections of this client, which
			// is created anew for every task run.
			httpclient.getConnectionManager().shutdown();
			return null;
		}
		/**
		 * Runs on the UI thread after doInBackground returns normally. It shows the buttons again
		 * only when a connection is reported and closes any remaining progress dialog.
		 */
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if(cd.isConnectingToInternet()==false)
			{
				submitButton.setVisibility(View.GONE);
				discardButton.setVisibility(View.GONE);
			}
			else
			{
				submitButton.setVisibility(View.VISIBLE);
				discardButton.setVisibility(View.VISIBLE);
			}
			if (pd.isShowing() && pd!=null) {
				//Here is the code to dismiss the progress dialog
				pd.dismiss();
			}

		}
	}
	/**
	 * Fields declared after the inner class are set in onCreate and read by the submit listener
	 * and FormSubmitTask.
	 */
	EditText pan_no_final;
	/**
	 * Server id from a successful reply; it is passed to the confirmation screen.
	 */
	String id_transc;
	RelativeLayout parent;
	String state,city,post,email;
	/**
	 * Starts as the "pan" extra. It becomes the validated typed value, or "" after an invalid
	 * entry.
	 */
	String pan;
	String transactionId,Uname;
	String donor_no;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database handle opened in onCreate once the activity is destroyed.
		if(sampleDB!=null){
			sampleDB.close();
		}
	}
	/**
	 * Requires exactly five uppercase letters, four digits and one uppercase letter, matched
	 * against the whole string. For example, "ABCDE1234F" passes, while "abcde1234f" and
	 * "ABCDE1234" fail.
	 */
	public boolean PANValidation(String pan)
	{
		Pattern p = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
		Matcher m = p.matcher(pan);
		return m.matches();
	}
}
