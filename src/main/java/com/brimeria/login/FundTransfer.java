/*
 * Records a cash collection against a mobile number, keeping a local fund tally and optionally
 * posting the entry to a server. onCreate starts CheckFundDetails, which may swap in server fund
 * figures and set getDetailsfromweb, and CheckVersion, which fills the number suggestions. Submit
 * checks the amount against the fund limit, raises fundinhand in the SQLite user table, inserts a
 * fundtransfer row, remembers its id in lastId and starts checkAgentNumber, whose refusal can
 * press cancel to undo that row. Web submit runs SubmitThroughWeb under a 25-second watcher
 * thread; it posts the entry as JSON with stored cookies and copies any returned fund figures into
 * the user row. Cancel and web submit rely on lastId and fundinhand left by a prior submit.
 */
package com.brimeria.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransfer extends SherlockActivity implements OnFocusChangeListener{

	/**
	 * SQLite file opened in onCreate; it holds the user table with the fund figures and the
	 * fundtransfer table with saved entries.
	 */
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	/**
	 * SharedPreferences file from which onCreate reads the sender number and username.
	 */
	private final String MyPREFERENCES = "AAPFORM";	
	private SQLiteDatabase sampleDB;
	AutoCompleteTextView numberEdit;
	EditText amountEdit,noteEdit,dateEdit,timeEdit;
	Button submitButton,cancelButton,b3,webSubmitButton;
	ArrayAdapter adapter;
	RelativeLayout parent;
	ConnectionDetector cd;
	ArrayList<String> numbers = new ArrayList<String>();
	/**
	 * Id of the fundtransfer row inserted by the last submit; cancel deletes it and
	 * SubmitThroughWeb marks it as posted. It stays null until a submit has found a row.
	 */
	Long lastId;
	/**
	 * Set true by CheckVersion once its request and parsing finish without an exception escaping.
	 */
	boolean status = false;
	private DatePickerDialog datePickerDialog;
	private SimpleDateFormat dateFormatter;
	String sender_no;
	/**
	 * Created by SubmitThroughWeb.onPreExecute and dismissed from its result dialogs, its
	 * onPostExecute and the timeout dialog.
	 */
	ProgressDialog pd;

	/**
	 * Fund limit and running total for the logged-in user, taken from the server by
	 * CheckFundDetails or from the user table by submit; cancel writes fundinhand back to the
	 * table.
	 */
	double fundlimit,fundinhand;
	/**
	 * True only after CheckFundDetails parsed server figures; submit then skips reading the local
	 * user table.
	 */
	boolean getDetailsfromweb = false;
	/**
	 * transactionId is built once per screen in onCreate and sent as application_txn_id by
	 * SubmitThroughWeb.
	 */
	String notes,typeofpickup,transactionId,datetimetext;
	AppMsg appMsg = null;

	/**
	 * Username from preferences, used only to seed the transaction id.
	 */
	String Uname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundtransfer);
		cd = new ConnectionDetector(FundTransfer.this);

		SharedPreferences prfs =  this.getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

		sender_no = prfs.getString("senderno", "");
		Uname = prfs.getString("username", "");
		// Both tasks start only when a connection is found; offline, the fund figures come from
		// the local table and the suggestions list stays empty.
		if(cd.isConnectingToInternet()){
			new CheckFundDetails().execute();
			new CheckVersion().execute();
		}


		// to get the transaction id
		transactionId=Uname+new Date().toLocaleString();
		// The id is the MD5 of the username plus the local time string, read as a non-negative
		// decimal: BigInteger with signum 1 keeps a digest whose first byte is 0xFF positive, and
		// a 128-bit value gives at most 39 digits. If MD5 is unavailable the raw username-and-time
		// text is kept.
		try {
			MessageDigest  m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(transactionId.getBytes());
			byte[] digest = m.digest();
			BigInteger bigInt = new BigInteger(1,digest);
			transactionId = bigInt.toString();
			Log.v("ONMESSAGE","Length:-"+transactionId.length());
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		cancelButton = (Button)findViewById(R.id.cancel);
		webSubmitButton = (Button)findViewById(R.id.cb);

		parent = (RelativeLayout)findViewById(R.id.parent_layout);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cash Transfer</font>"));

		numberEdit = (AutoCompleteTextView)findViewById(R.id.editText1);
		
		// Two-digit day and month then four-digit year, so day 5 of month 3 is written as 05-03
		// followed by the year.
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy" , Locale.ENGLISH);
		amountEdit = (EditText)findViewById(R.id.editText4);
		noteEdit = (EditText)findViewById(R.id.editText5);
		dateEdit = (EditText)findViewById(R.id.editText555);
		timeEdit = (EditText)findViewById(R.id.editText666);

		// These four fields share the activity's own listener, which hides the keyboard when a
		// field loses focus.
		dateEdit.setOnFocusChangeListener(this);
		amountEdit.setOnFocusChangeListener(this);
		noteEdit.setOnFocusChangeListener(this);
		timeEdit.setOnFocusChangeListener(this);

		// The adapter wraps the same numbers list that CheckVersion appends to, so fetched numbers
		// become suggestions for the number field.
		adapter = new ArrayAdapter 
		(this, android.R.layout.simple_list_item_1, numbers); 
		adapter.setNotifyOnChange(true); 

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel removes the row saved by the last submit, puts back the fund in hand that
				// submit raised (the user table holds the logged-in user's row alone), and brings
				// the form back to its first state.
				String query = "DELETE FROM fundtransfer WHERE id="+safeLongToInt(lastId);
				// lastId is clamped to int range by safeLongToInt before being placed in the SQL
				// text.
				sampleDB.execSQL(query);
				ContentValues vb = new ContentValues();
				vb.put("fundinhand",fundinhand);
				// No where clause, so every row of the user table receives the stored fundinhand.
				sampleDB.update("user", vb, null, null);
				Log.v("ONMESSAGE",query);
				Toast.makeText(FundTransfer.this, "Fund Transfer Details is deleted. You have canceled the transaction." , Toast.LENGTH_LONG).show();
				submitButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE); 
				webSubmitButton.setVisibility(View.GONE);

				// Date and time fields keep their values; only number, amount and note are
				// cleared.
				numberEdit.setText("");
				amountEdit.setText("");
				noteEdit.setText("");

			}
		});

		// Limits the amount to two decimal places. Typing "12.345" splits on the dot into "12" and
		// "345"; the second part has 3 characters, so the last character is cut giving "12.34" and
		// a dialog is shown. The setText call fires this watcher again, but the shorter text
		// passes the check, so it does not repeat.
		amountEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(amountEdit.getText().toString().contains(".")){
					String[] amnt = amountEdit.getText().toString().split("\\.");
					if(amnt.length > 1 && amnt[1].length() >= 3 ){
						amountEdit.setText(amountEdit.getText().toString().substring(0, amountEdit.getText().toString().length()-1));
						AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
						builder.setMessage("Not a valid amount");
						builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				}
			}


			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});

		webSubmitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The task runs on its own thread while a helper thread waits on it, so the UI
				// thread is never blocked by the wait.
				final SubmitThroughWeb tsk = new SubmitThroughWeb();
				tsk.execute();

				(new Thread()
				{
					public void run()
					{
						// get throws on timeout, on cancellation, or when doInBackground throws;
						// each case cancels the task and shows the timeout dialog.
						try
						{
							// Wait up to 25 seconds for the request to finish
							tsk.get(25000, TimeUnit.MILLISECONDS);
						}
						catch (Exception e)
						{
							//You also need to stop the request, important
							tsk.cancel(true);
							runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
									builder.setMessage("Transaction Timeout. Please retry.");
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											if ((pd.isShowing())&&(pd!=null))
												pd.dismiss();
											// Closing the screen leaves the locally saved
											// fundtransfer row and the raised fundinhand in place.
											FundTransfer.this.finish();
										}
									});
									builder.show();
								}
							});
						}
					}
				}).start();
			}
		});

		numberEdit.setAdapter(adapter);

		// This listener replaces the activity-wide one for the number field, so leaving it does
		// not hide the keyboard.
		numberEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {

				if(!hasFocus && numberEdit.getText().toString().length() == 10) {
					cd.isConnectingToInternet();
				}
			}
		});



		// The date picker opens on today's date.
		Calendar newCalendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// Calendar.set keeps the current time of day, but only the date part is formatted
				// into the field.
				newDate.set(year, monthOfYear, dayOfMonth);
				dateEdit.setText(dateFormatter.format(newDate.getTime()));
			}


		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		dateEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				datePickerDialog.show();
			}
		});

		// The time field is prefilled as hour:minute with the minute padded to two digits and the
		// hour not, so 9:05 shows as "9:05" and 14:30 as "14:30".
		Calendar newDate = Calendar.getInstance();
		int hour = newDate.get(Calendar.HOUR_OF_DAY);
		int minute = newDate.get(Calendar.MINUTE);
		if(minute < 10){
			timeEdit.setText(hour+":"+"0"+minute);
		}else{
			timeEdit.setText(hour+":"+minute);
		}
		dateEdit.setText(dateFormatter.format(newDate.getTime()));

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dateEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(timeEdit.getWindowToken(), 0);

		// Not focusable, so taps go to the click listeners that open the pickers instead of
		// raising the keyboard.
		dateEdit.setFocusable(false);
		timeEdit.setFocusable(false);

		timeEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				// A 24-hour picker starting at the current time; the chosen value is written in
				// the same hour:minute form as the prefill.
				mTimePicker = new TimePickerDialog(FundTransfer.this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker arg0, int hourOfDay, int minuteOfHour) {
						if(minuteOfHour < 10){
							timeEdit.setText(hourOfDay+":"+"0"+minuteOfHour);
						}else{
							timeEdit.setText(hourOfDay+":"+minuteOfHour);
						}
					}
				}, hour, minute, true);//Yes 24 hour time
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();

			}
		});

		// This is used to create database or open it if exists
		sampleDB = this.openOrCreateDatabase(SAMPLE_DB_NAME,MODE_PRIVATE,null);

		// The database is opened above before this listener can fire, and the cancel listener set
		// earlier also runs only after onCreate has opened it.
		submitButton =(Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Number, amount, date and time must contain something besides spaces; the note
				// may be empty.
				if(numberEdit.getText().toString()!=null && numberEdit.getText().toString().trim().length()>0 && amountEdit.getText().toString()!=null && amountEdit.getText().toString().trim().length()>0 && dateEdit.getText().toString()!=null && 
						dateEdit.getText().toString().trim().length()>0 && timeEdit.getText().toString()!=null && timeEdit.getText().toString().trim().length()>0){


					// checkAgent only starts a background request. Its reply arrives later on the
					// UI thread and does not stop the checks and the insert below; a refusal then
					// cancels the saved transfer.
					checkAgent();

					// isValidMobile checks only that the text is 10 characters long.
					if(!(isValidMobile(numberEdit.getText().toString()))){
						AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
						builder.setMessage("Mobile number is not valid.");
						builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
						return;
					}
					// An amount that is no number, such as a lone ".", is refused.
					try{
						Double.parseDouble(amountEdit.getText().toString());
					}catch(NumberFormatException e){
						AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
						builder.setMessage("Not a valid amount");
						builder.setPositiveButton("OK", null);
						builder.show();
						return;
					}
					
					// Offline branch: fund figures come from the local user table.
					if(!getDetailsfromweb){	
					int userid = 1;
					// Columns 0, 5 and 6 are read as id, fund limit and fund in hand; with several
					// rows the last row read wins. If the table is empty, userid stays 1 and the
					// fund fields keep their earlier values.
					Cursor cc = sampleDB.rawQuery("SELECT * FROM user",null);
					if(cc!=null && cc.moveToFirst()){
						do{	
							userid = cc.getInt(0);
							fundlimit = cc.getDouble(5); 
							fundinhand = cc.getDouble(6);	
						}while(cc.moveToNext());
					}
					cc.close();
					
					// A total equal to the limit is accepted. With limit 5000, in hand 4200 and
					// amount 1000, 5200 exceeds 5000, so the entry is refused and the message
					// offers Rs 800.0.
					if((fundinhand + Double.parseDouble(amountEdit.getText().toString())) > fundlimit){
						AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
						double result =  fundlimit - fundinhand;
						if(result > 0)
						builder.setMessage("You can not collect more than your fund limit. According to record, you can collect Rs:- "+result);
						else
						builder.setMessage("You can not collect more than your fund limit");	
						builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.show();  
						return;
					}else{
						ContentValues vb = new ContentValues();
						vb.put("fundinhand",fundinhand + Double.parseDouble(amountEdit.getText().toString()));
						// Only the row whose id was read is updated, so cancel's table-wide write
						// later restores the same value.
						sampleDB.update("user", vb, "id = " + userid, null);

					}
					}else{
						// Online path: the values come from CheckFundDetails, and both are written
						// to the user table's one row, whatever its id.
						double value = Double.parseDouble(amountEdit.getText().toString());
						Log.v("ONMESSAGE","Yes internet fundinhand:- "+fundinhand+" fundlimit:- "+fundlimit+" Value:- "+value);		
							if((fundinhand + Double.parseDouble(amountEdit.getText().toString())) > fundlimit){
								Log.v("ONMESSAGE","24");
								AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
								double result =  fundlimit - fundinhand;
								if(result > 0)
								builder.setMessage("You can not collect more than your fund limit. According to record, you can collect Rs:- "+result);
								else
								builder.setMessage("You can not collect more than your fund limit");	
								builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								builder.show();  
								return;
							}
							ContentValues vb = new ContentValues();
							vb.put("fundinhand",fundinhand + Double.parseDouble(amountEdit.getText().toString()));
							vb.put("fundlimit",fundlimit);
							sampleDB.update("user", vb, null, null);
						}
					
					
					// The entry is stored with the entered number as sendfrom, an empty depositto,
					// the current time as Date.toString text and the amount exactly as typed.
					ContentValues cv = new ContentValues();
					cv.put("sendfrom", numberEdit.getText().toString());
					cv.put("depositto", "");
					cv.put("add_time", new Date(System.currentTimeMillis()).toString());
					cv.put("note", noteEdit.getText().toString());
					cv.put("amount", amountEdit.getText().toString());

					sampleDB.insert("fundtransfer", null , cv);

					// The highest id is taken to be the row just inserted, so lastId depends on
					// ids growing with each insert.
					String query = "SELECT id from fundtransfer order by id DESC limit 1";

					Cursor c = sampleDB.rawQuery(query, null);

					if(c!=null && c.moveToFirst()){
						lastId = c.getLong(0);
					}

					// After saving, only cancel and (when a connection is found now) web submit
					// remain, which keeps a second submit from adding another row.
					submitButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.VISIBLE); 	
					if(cd.isConnectingToInternet())
						webSubmitButton.setVisibility(View.VISIBLE);		

				}else{

					AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
					builder.setMessage("You can not leave a blank field.");
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.show();

				}
			}
		});

	}

	/**
	 * Starts the check asynchronously and returns at once.
	 */
	public void checkAgent() {
		new checkAgentNumber().execute();
	}

	/**
	 * Accepts any text of exactly 10 characters; digits are not checked, so "98765-4321" passes.
	 */
	private static boolean isValidMobile(String phone){ 
		boolean check;
		if(phone.length() >= 10 && phone.length() <= 10){
			check = true;
		} else{
			check=false;
		}
		return check;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}

	/**
	 * The back item closes the screen; every item still goes on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_back:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Shared focus listener for the date, amount, note and time fields.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if(!hasFocus)
			hideKeyboard(v);

	}

	/**
	 * Asks the server whether the entered number may make a transfer; the reply is handled on the
	 * UI thread while submit goes on without waiting.
	 */
	class checkAgentNumber extends AsyncTask<Void, Void, Void>{

		protected void onPreExecute(){
			super.onPreExecute();
			Toast.makeText(FundTransfer.this,"Check for Permission of User....",Toast.LENGTH_LONG).show();
		}

		protected Void doInBackground(Void... arg0) {

			Log.v("AAPKADAAN", "URL : "+CommonUtilities.URL+"transaction/checkAmount");

			HttpClient httpclient = new DefaultHttpClient();
			// Posts the entered number as the donor_no form field.
			HttpPost httppost = new HttpPost(CommonUtilities.URL+"checkAmount");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("donor_no", numberEdit.getText().toString()));

			Log.v("AAPKADAAN", "AGENT MOBILE NO "+numberEdit.getText().toString());
			
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				try {

					try{

						HttpResponse response = httpclient.execute(httppost);
						String responseBody=EntityUtils.toString(response.getEntity());
						Log.v("AAPKADAAN", "response "+responseBody);

						// The reply is split on underscores: the first part is a code and the
						// second part is the message shown for code 2, so "2_Limit reached" shows
						// "Limit reached".
						final String[] resarr = responseBody.toString().split("_");
						int resarrlen = resarr.length;
						Log.v("AAPKADAAN", "LENGTH is "+resarrlen+" "+resarr[0]);

						// Codes 0 and 1 cancel a transfer already saved, clear the number and hide
						// the web submit button. Code 2 only shows the server's text. Any other
						// reply shows nothing.
						if(resarr[0].equals("0") || resarr[0].equals("1") || resarr[0].equals("2")){
							if(!resarr[0].equals("2"))
							{
								runOnUiThread(new Runnable() {
									public void run() {
										// Pressing cancel runs its listener, which deletes the
										// saved row and writes back fundinhand; it only happens
										// when cancel is visible, that is, after a submit saved a
										// row.
										if(cancelButton.getVisibility() == View.VISIBLE)
											cancelButton.performClick();
										numberEdit.setText("");
										webSubmitButton.setVisibility(View.GONE);
										showDialogBox(resarr[0],"");
									}
								});
							}
							else if(resarr[0].equals("2"))
							{
								runOnUiThread(new Runnable() {
									public void run() {

										showDialogBox(resarr[0],resarr[1]);
									}
								});
							}
						}
					} catch(final ConnectException con){ 						
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(FundTransfer.this, "Connection Exception.Data send failed." , Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Turns a reply code into dialog text: 0 and 1 have fixed messages, 2 shows the given
		 * message, and any other code shows an empty dialog. It is called through runOnUiThread.
		 */
		public void showDialogBox(String code,String message){
			String returnMessage = "";
			Log.v("AAPKADAAN", "ARG : "+code.toString());
			if(code.equals("0")){
				returnMessage = "User doesnot Exist";
			}
			else if(code.equals("1")){
				returnMessage = "User has no permission to Transfer Cash";
			}
			else if(code.equals("2")){
				returnMessage = message;
			}

			Log.v("AAPKADAAN", "MESSAGE : "+returnMessage);

			AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
			builder.setMessage(returnMessage);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
			return;
		}

		protected void onPostExecute(Void result){
			super.onPostExecute(result);

		}

	}

	/**
	 * Fetches the sender's fund figures from the server with stored cookies; on success
	 * onPostExecute sets fundinhand, fundlimit and getDetailsfromweb.
	 */
	class CheckFundDetails extends AsyncTask<Void, Void, Void>{

		String resultofrequest = "" ;

		protected Void doInBackground(Void... arg0) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.URL+"fundLimits/ce/0");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The logged-in sender number is sent as userinfo.
			nameValuePairs.add(new BasicNameValuePair("userinfo",sender_no));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				try {
					// Cookies saved by an earlier request are loaded and attached; when none are
					// stored, the client keeps its own empty store.
					CommonUtils utl = new CommonUtils(FundTransfer.this);           
					List<Cookie> cookies = utl.loadSharedPreferencesCookie();
					if(cookies!=null)
					{
						CookieStore cookieStore = new BasicCookieStore();
						for (int i=0; i<cookies.size();i++) {
							cookieStore.addCookie(cookies.get(i));
						}
						httpclient.setCookieStore(cookieStore);
					}      
					try{
						HttpResponse response = httpclient.execute(httppost);
						String responseBody = EntityUtils.toString(response.getEntity());
						resultofrequest = responseBody;
						Log.v("ONMESSAGE", "response:- "+responseBody);
					}catch(ConnectException con){
						// On a connection failure the figures are zeroed here, and resultofrequest
						// stays empty, so onPostExecute zeroes them again.
						fundinhand = 0;
						fundlimit = 0;
					}

				}  catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result){
			super.onPostExecute(result);

			// An empty reply or "Record not found" leaves getDetailsfromweb false, so submit reads
			// the local table instead. A reply such as {"fund_in_hand":"1200","fund_limit":"5000"}
			// sets 1200.0 and 5000.0 and switches submit to the online branch.
			if((resultofrequest.trim().equalsIgnoreCase("Record not found")) || (resultofrequest.equals(""))){
				fundinhand = 0;
				fundlimit = 0;
			}else{
				try {
					JSONObject obj = new JSONObject(resultofrequest.trim());
					fundinhand = Double.parseDouble(obj.getString("fund_in_hand"));
					fundlimit = Double.parseDouble(obj.getString("fund_limit"));
					getDetailsfromweb = true;
				} catch (JSONException e) {
					fundinhand = 0;
					fundlimit = 0;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches a list of mobile numbers and appends each entry of the reply's "data" array to the
	 * suggestions list on the background thread.
	 */
	class CheckVersion extends AsyncTask<Void, Void, Void>{

		protected void onPreExecute(){
			super.onPreExecute();
		}

		protected Void doInBackground(Void... arg0) {

			try{
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(CommonUtilities.URL+"getUserMobiles");
				HttpResponse response = httpclient.execute(httppost);
				String responseBody=EntityUtils.toString(response.getEntity());
				Log.v("ONMESSAGE",responseBody);
				JSONArray array = null;
				try{
					JSONObject jObject = new JSONObject(responseBody);
					// A reply without a "data" array is logged and leaves the list unchanged.
					array = jObject.getJSONArray("data");
				}catch(Exception e){
					Log.v("ONMESSAGE","Inner"+e.toString());
				}
				if(array!=null){
					for(int i = 0;i<array.length();i++){
						numbers.add(array.getString(i));
					}
				}
				// Set once the request returns, even when no numbers were added.
				status = true;
			}catch(Exception e){
				Log.v("ONMESSAGE",e.toString());
			}
			return null;
		}

		protected void onPostExecute(Void result){
			super.onPostExecute(result);

		}
	}
	/**
	 * Clamps a long into int range: 3000000000 becomes 2147483647, -5 stays -5.
	 */
	public static int safeLongToInt(long l) {
		return (int) Math.max(Math.min(Integer.MAX_VALUE, l),
				Integer.MIN_VALUE);
	}

	/**
	 * Posts the saved entry to the server, marks the local row as sent, stores the server's fund
	 * figures on success and shows the outcome.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void>{

		/**
		 * Stays "failure" unless a response body arrives.
		 */
		String reply = "failure";
		String methodpost;

		/**
		 * Submit is hidden while the request is in flight.
		 */
		protected void onPreExecute(){
			super.onPreExecute();
			submitButton.setVisibility(View.GONE);
			pd = ProgressDialog.show(FundTransfer.this, "", "Waiting for server response...", true);
		}

		protected Void doInBackground(Void... arg0) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(CommonUtilities.URL+"insertSMS");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			JSONObject json_perField = null;
			try{
				json_perField = new JSONObject();
				// The entry travels as one JSON object in the form field collectiondata, with
				// method_of_post "app" and type "5"; the note goes as message.
				json_perField.put("donor_no", numberEdit.getText().toString()); //phone no
				json_perField.put("sender_no", sender_no);// sender no(logged in user)
				json_perField.put("message", noteEdit.getText().toString()); 
				json_perField.put("method_of_post","app");
				json_perField.put("type","5"); 
				json_perField.put("amount",amountEdit.getText().toString());

				json_perField.put("collection_date",dateEdit.getText().toString());
				json_perField.put("application_txn_id",transactionId);
				json_perField.put("transaction_time",timeEdit.getText().toString());

			}catch(Exception e){
				Log.v("ONMESSAGE","Exception while making json"+e.toString());
			}
			nameValuePairs.add(new BasicNameValuePair("collectiondata", json_perField.toString()));
			Log.v("AAPKADAAN",json_perField.toString());
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			try{
				List<Cookie> cookies = null;
				CommonUtils utl = new CommonUtils(FundTransfer.this);
				try{     
					cookies = utl.loadSharedPreferencesCookie();
					if(cookies!=null)
					{
						CookieStore cookieStore = new BasicCookieStore();
						for (int i=0; i<cookies.size();i++) {
							cookieStore.addCookie(cookies.get(i));
							Log.v("ONMESSAGE", "Loaded Cookies:- "+cookies.get(i).getName());
						}
						httpclient.setCookieStore(cookieStore);
					}          
					HttpResponse response = httpclient.execute(httppost);
					String responseBody=EntityUtils.toString(response.getEntity());
					// Cookies held by the client after the request are saved for the next request.
					cookies = httpclient.getCookieStore().getCookies();
					for(int i = 0 ;i<cookies.size();i++)
						Log.v("ONMESSAGE", "Got Cookies:- "+cookies.get(i).getName());
					utl.saveSharedPreferencesCookies(cookies);
					reply = responseBody;
					Log.v("AAPKADAAN","response "+responseBody);

					// The row is marked as web-posted as soon as any response arrives, whatever it
					// says.
					ContentValues cv = new ContentValues();
					cv.put("methodofpost", "web");
					int result =  sampleDB.update("fundtransfer", cv, "id = " + safeLongToInt(lastId), null);
					Log.v("ONMESSAGE", "Result of update is "+result);

					// A reply starting with "success" counts as accepted. If it contains "@@@",
					// its parts are split, and parts 2 and 3 become fund in hand and fund limit:
					// "success@@@x@@@1200@@@5000" stores 1200 and 5000. A shorter reply throws on
					// indexing, which is caught and logged.
					if(reply.startsWith("success")){	
						Log.v("ONMESSAGE","Entered");
						String query = "SELECT id from user order by id DESC limit 1";

						Cursor c = sampleDB.rawQuery(query, null);

						long userId = 0;
						// The user row with the highest id is updated; an empty table leaves
						// userId 0 and the update touches no row.
						if(c!=null && c.moveToFirst()){
							userId = c.getLong(0);

						}

						if((reply.contains("@@@"))){
							Log.v("ONMESSAGE","");
							String[] arr = reply.split("@@@");
							try{
								ContentValues cb = new ContentValues();
								cb.put("fundinhand", arr[2]);
								cb.put("fundlimit", arr[3]);
								int result_one =  sampleDB.update("user", cb, "id = " + userId, null);
								if(result_one == 1){
									Log.v("ONMESSAGE","Update Success at Fund Transfer");
								}else{
									Log.v("ONMESSAGE","Update Failed at Fund Transfer");
								}
							}catch(Exception e){
								Log.v("ONMESSAGE","Issue in splitting");
							}
						}

						// On success the dialog's OK closes the screen.
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
								builder.setMessage("Transaction Successful.");
								builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										FundTransfer.this.finish();
									}
								});
								builder.show();

								if ((pd.isShowing())&&(pd!=null))
									pd.dismiss();
							}
						});

					} else{

						// On failure the screen stays open, and onPostExecute brings back the
						// submit button.
						runOnUiThread(new Runnable() {
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(FundTransfer.this);
								builder.setMessage("Transaction Failed.");
								builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								});
								builder.show();

								if ((pd.isShowing())&&(pd!=null))
									pd.dismiss();
							}
						});

					}
				}catch (SocketException e) {

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(FundTransfer.this, "Data send failed." , Toast.LENGTH_LONG).show();
						}
					});
				}

			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Any other network failure (unknown host, timeout, broken read) is told as a
				// socket failure is.
				e.printStackTrace();
				// Unknown host, timeout or a broken read are reported with the same toast as a
				// socket failure.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(FundTransfer.this, "Data send failed." , Toast.LENGTH_LONG).show();
					}
				});
			}
			}catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * Resets the buttons to the first state after any outcome; when the watcher thread cancels
		 * the task, AsyncTask calls onCancelled instead, so this reset does not run.
		 */
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			webSubmitButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			if ((pd.isShowing())&&(pd!=null))
				pd.dismiss();
		}
	}
}
