/*
 * Shows a menu of level-scoped report screens for the signed-in user. onCreate reads the username
 * and two integers, is_level and level, from preferences. It shows a level name for levels 1, 2, 4
 * and 8, and shows the failed-transaction and bank report buttons only when is_level is 1 and
 * level is 1. Each of the eight buttons opens its own report activity, but first checks
 * connectivity at tap time and shows an alert instead when offline. The back menu item closes the
 * screen.
 */
package com.brimeria.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class LevelReport extends SherlockActivity{
	private final String MyPREFERENCES = "AAPFORM";
	String Uname;
	TextView usernameText,leveltext,levelLabel;
	Button donationreportButton,userreportButton,bankreportButton,chequetrackingButton,transactionreportButton,failedtransactionButton,bankdepositButton,userreconcileButton;
	ConnectionDetector connectionDetector;
	/**
	 * is_level set to 1 turns on the level display. level selects which name and which buttons
	 * appear.
	 */
	int is_level,level;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levelreport);
		// Created before any listener is attached, so every button listener below can query it.
		connectionDetector=new ConnectionDetector(this); 
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Level Reports </font>"));
	    usernameText=(TextView) findViewById(R.id.usernameTxt);
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, 
				Context.MODE_PRIVATE);
		 Uname=prfs.getString("username", "");
		 // The fields still hold their default 0 here and are passed as fallbacks, so a missing
		 // key reads as 0 and the level labels stay hidden.
		 is_level=prfs.getInt("is_level", is_level);
		 level=prfs.getInt("level", level);
		 usernameText.setText(Uname);
		 leveltext=(TextView) findViewById(R.id.levelTxt);
		 levelLabel=(TextView) findViewById(R.id.level);
		 // Worked case: is_level 1 with level 4 shows both labels with District. Level 16, or any
		 // is_level other than 1, hides both labels. A level outside 1, 2, 4, 8 and 16 shows the
		 // labels but leaves leveltext's text as the layout set it.
		 if(is_level==1&& level!=16){
			 leveltext.setVisibility(View.VISIBLE);
			 levelLabel.setVisibility(View.VISIBLE);
			 if(level==1){
				 leveltext.setText("National");
			 }
			 else if(level==2){
				 leveltext.setText("State");
			 }
			 else if(level==4){
				 leveltext.setText("District");
			 }
			 else if(level==8){
				 leveltext.setText("Assembly");
			 }
		 }
		 else{
			 leveltext.setVisibility(View.GONE);
			 levelLabel.setVisibility(View.GONE);
		 }
		 // Every button is looked up before the visibility rule and the listeners below use it.
		 donationreportButton=(Button) findViewById(R.id.donationreport);
		 transactionreportButton=(Button) findViewById(R.id.transactionreport);
		 userreportButton=(Button) findViewById(R.id.userreport);
		 bankreportButton=(Button) findViewById(R.id.bankreport);
		 chequetrackingButton=(Button) findViewById(R.id.chequetracking);
		 userreconcileButton=(Button) findViewById(R.id.userreconcile);
		 failedtransactionButton=(Button) findViewById(R.id.failedtransaction);
		 bankdepositButton=(Button) findViewById(R.id.bankdeposit);
		 
		 // Failed transactions and bank reports are only for the national level
		 if(is_level==1&&level==1){
			 // Example: is_level 1 with level 2 takes the else branch and hides both buttons.
			 // Their listeners are still attached, but a GONE view cannot be tapped.
			 failedtransactionButton.setVisibility(View.VISIBLE);
			 bankreportButton.setVisibility(View.VISIBLE);
		 }
		 else{
			 failedtransactionButton.setVisibility(View.GONE);
			 bankreportButton.setVisibility(View.GONE);
		 }
		 donationreportButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // Connectivity is checked on each tap rather than once at startup. If the
		   			  // device goes offline after this screen opens, the tap shows the alert
		   			  // instead of starting the report.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				// The report screen opens on top of this one, so leaving it returns here.
		   				Intent inv = new Intent(LevelReport.this,Level_DonationReport.class);
		   				startActivity(inv);
		   		            	}
		   		}
		   	});
		 transactionreportButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // Same guard as the donation button: offline shows the alert, online opens
		   			  // the transaction report.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				Intent inv = new Intent(LevelReport.this,Level_TransactionReport.class);
		   				startActivity(inv);
		   		            	}
		   		}
		   	});
		 userreportButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // Offline taps only show the alert. Online taps open the user report.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				Intent inv = new Intent(LevelReport.this,Level_UserReport.class);
		   				startActivity(inv);
		   		            	}
		   		}
		   	});
		 bankreportButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // Reachable only at level 1, the one case where this button is visible.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				Intent inv = new Intent(LevelReport.this,Level_BankReport.class);
		   				startActivity(inv);
		   		            	}
		   		}
		   	});
		 chequetrackingButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // The same offline check runs before the cheque tracking screen opens.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				Intent inv = new Intent(LevelReport.this,Level_ChequeTracking.class);
		   				startActivity(inv);
		   		            	}
		   		}
		   	});
		 userreconcileButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // Offline shows the alert. Otherwise the user reconcile report opens.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				Intent inv = new Intent(LevelReport.this,Level_UserReconcileReport.class);
		   				startActivity(inv);
		   		            	}
		   		}
		   	});
		 failedtransactionButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // Like the bank report, this button is visible only at level 1.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				Intent inv = new Intent(LevelReport.this,Level_FailedTransaction.class);
		   				startActivity(inv);
		   		            	}
		   		}
		   	});
		 bankdepositButton.setOnClickListener(new View.OnClickListener() {

		   		public void onClick(View v) {
		   			  // Last of the eight buttons, guarded the same way before opening the bank
		   			  // deposit screen.
		   			  if (!connectionDetector
		   		                .isConnectingToInternet()) {
		   				  showDialogBox();
		   		            }

		   		            else{
		   		            
		   				Intent inv = new Intent(LevelReport.this,Level_BankDeposit.class);
		   				startActivity(inv);
		   		            	}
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
		// Handle item selection
		switch (item.getItemId()) {
	    case R.id.action_back:
	    	 // finish returns to the previous screen, and super's result is still returned.
	    	 finish();
	        break;
	    default:
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Called by every button listener when isConnectingToInternet returns false. The alert has a
	 * single OK button that only dismisses it, leaving the user on this screen to try again.
	 */
	public void showDialogBox() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(
			this);
		  builder.setMessage("No Internet Connection.");
		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		        }
		    });

		    // show() both creates and displays the dialog, so the builder needs no separate create
		    // call.
		    builder.show();
		  }
}
