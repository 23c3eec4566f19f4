/*
 * Presents the reports hub: buttons that each open one report screen when the device is online,
 * and four labels holding summary totals fetched from the server. onCreate reads permission, level
 * and sender-number values from the "AAPFORM" preferences and wires the buttons. It shows the
 * level report button only for some levels and, if online, starts FetchCompleteReport. That task
 * posts the sender number in the background and keeps the raw reply in a field. On the UI thread
 * it then either shows a no-result dialog or parses the JSON into the four labels.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyReports extends SherlockActivity {

	private SQLiteDatabase sampleDB;
	private static final String SAMPLE_DB_NAME = "register.sqlite";

	Button chequeReportButton, individualChequeButton, failedTransactionButton,
			levelReportButton, donationReportButton,
			transactionReportButton,ledgerButton,cashButton;

	int permission;
	int is_level, level;
	String sender_no;
	static int CASH_COLLECTON = 64;
	static int CHEQUE_COLLECTON = 128;
	static int TRANSFER = 2048;


	TextView fundInHandText,chequeAmountText,bdAmountText,
	chequeUnreconciledText;

	private final String MyPREFERENCES = "AAPFORM";
	ConnectionDetector connectionDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainreport);
		getSupportActionBar()
		.setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#000000'>Reports</font>"));

		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		permission = prfs.getInt("user_permission", 0);
		// The defaults are the fields' own values, which are still 0 when onCreate runs, so absent
		// keys read as 0.
		is_level = prfs.getInt("is_level", is_level);
		level = prfs.getInt("level", level);
		// The sender number is the only value FetchCompleteReport sends to the server; an absent
		// key sends an empty string.
		sender_no = prfs.getString("senderno", "");

		connectionDetector = new ConnectionDetector(this);

		donationReportButton = (Button) findViewById(R.id.donation_report);
		transactionReportButton = (Button) findViewById(R.id.tr_report);
		fundInHandText = (TextView)findViewById(R.id.textView2);
		chequeAmountText = (TextView) findViewById(R.id.textView4);
		bdAmountText = (TextView) findViewById(R.id.textView6);
		chequeUnreconciledText = (TextView) findViewById(R.id.textView8);

		cashButton = (Button)findViewById(R.id.cash);
		ledgerButton = (Button)findViewById(R.id.ledger);
		chequeReportButton = (Button)findViewById(R.id.chequerepo);
		individualChequeButton = (Button)findViewById(R.id.chequede);
		failedTransactionButton = (Button)findViewById(R.id.failedtransa);
		levelReportButton = (Button)findViewById(R.id.labelreport);

		donationReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (connectionDetector.isConnectingToInternet()) {
					Intent i = new Intent(MyReports.this, Report_Donation.class);
					startActivity(i);
				} else {
					showAlert();
				}
			}
		});

		transactionReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (connectionDetector.isConnectingToInternet()) {
					Intent i = new Intent(MyReports.this,
							Report_Transaction.class);
					startActivity(i);
				} else {
					showAlert();
				}

			}
		});

		// Example: is_level 1 with level 8 shows the button, while is_level 1 with level 16, or
		// is_level 0 with any level, hides it. The listener below is attached either way, which
		// matters only while the button is visible.
		if (is_level == 1 && level != 16) {
			levelReportButton.setVisibility(View.VISIBLE);
		} else {
			levelReportButton.setVisibility(View.GONE);
		}

		levelReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (connectionDetector.isConnectingToInternet()) {
					Intent i = new Intent(MyReports.this, LevelReport.class);
					startActivity(i);
				} else {

					showAlert();
				}

			}
		});
		failedTransactionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (connectionDetector.isConnectingToInternet()) {
					Intent i = new Intent(MyReports.this,
							ECSReport.class);
					startActivity(i);
				} else {

					showAlert();
				}

			}
		});
		individualChequeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (connectionDetector.isConnectingToInternet()) {
					Intent i = new Intent(MyReports.this,
							ChequeInPending.class);
					startActivity(i);
				} else {

					showAlert();
				}

			}
		});
		chequeReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (connectionDetector.isConnectingToInternet()) {
					Intent i = new Intent(MyReports.this, ChequeReport.class);
					startActivity(i);
				} else {

					showAlert();
				}

			}
		});
		ledgerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(connectionDetector.isConnectingToInternet())
				{
					Intent i = new Intent(MyReports.this, LedgerReportWeb.class);
					startActivity(i);
				}
				else
				{
					showAlert();	
				}
			}
		});
		cashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(connectionDetector.isConnectingToInternet())
				{
					Intent in = new Intent(MyReports.this, LedgerReport.class);
					startActivity(in);
				}
				else
				{
					showAlert();
				}
					}
		});
		// The totals are fetched once per onCreate. When offline, the labels keep their layout
		// text and only a toast explains why, with no retry until the screen is created again.
		if(connectionDetector.isConnectingToInternet())
		{
			new FetchCompleteReport().execute();
		}
		else
		{
			Toast.makeText(this, "Please connect to active internet connection to show reports.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.backmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_back :
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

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




	/**
	 * Carries state across the three AsyncTask phases. resultofrequest is written in
	 * doInBackground on a worker thread and read in onPostExecute on the UI thread. The progress
	 * dialog is created in onPreExecute and dismissed in onPostExecute.
	 */
	class FetchCompleteReport extends AsyncTask<Void, Void, Void>
	{
		String resultofrequest ="";
		ProgressDialog ringProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			ringProgressDialog = ProgressDialog.show(MyReports.this, "Please wait ...", "Downloading Reports ...", true);
			// Cancelling only closes the dialog. The task keeps running and still updates the
			// fields when it finishes, unless the screen has been left by then.
			ringProgressDialog.setCancelable(true);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Returning here skips every view update, so no dialog is built on a window that is
			// going away.
			if (isFinishing()) {
				return;
			}
			ringProgressDialog.dismiss();
			// The field starts as "", so any failure in doInBackground that leaves it unset ends
			// up here. The server text is trimmed and compared ignoring case, so " record NOT
			// found\n" also counts as no result.
			if(resultofrequest.trim().equalsIgnoreCase("Record not found") || resultofrequest.equals(""))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MyReports.this);
				builder.setMessage("No result Found");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
			else
			{
				try {
					// Each getString throws JSONException if its key is absent, and the labels are
					// filled in order. A reply lacking "bd_amount" still shows fund in hand and
					// cheque amount, while the last two labels keep their earlier text. Text that
					// is not a JSON object fails at construction and changes no label.
					JSONObject obj =  new JSONObject (resultofrequest.trim());
					fundInHandText.setText(obj.getString("fund_in_hand"));
					chequeAmountText.setText(obj.getString("cheque_amount"));
					bdAmountText.setText(obj.getString("bd_amount"));
					chequeUnreconciledText.setText(obj.getString("cheque_unreconciled"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClient httpclient = new DefaultHttpClient();
			// The request goes to the base URL followed by "userinfoToapp/ce/0"; the numeral is
			// appended as text.
			HttpPost httppost = new HttpPost(CommonUtilities.URL+"userinfoToapp/ce/"+0);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("userinfo", sender_no));
			try 
			{
				// The form body is UTF-8 encoded. If this constructor throws
				// UnsupportedEncodingException, the outermost catch handles it and the request is
				// never sent.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				try 
				{
					HttpResponse response = null;
					try {
						response = httpclient.execute(httppost);
						// The whole response body is kept as a string; parsing waits until
						// onPostExecute on the UI thread.
						resultofrequest = EntityUtils.toString(response.getEntity());


					} 
					catch (final ConnectException e) 
					{
						// ConnectException is a subclass of IOException, so it is caught in this
						// inner block to get its own alert, while other IO failures fall to the
						// outer catches and are only logged. The dialog has to be built on the UI
						// thread, hence runOnUiThread. Because resultofrequest stays "",
						// onPostExecute then also shows its "No result Found" dialog.
						MyReports.this.runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(MyReports.this);
								builder.setMessage("Connection Exception.Data send failed.");
								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						});
					}
				} 
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			} 
			catch (UnsupportedEncodingException e1) 
			{
				e1.printStackTrace();
			}
			// Returns no value; all output travels through resultofrequest.
			return null;
		}

	}



}
