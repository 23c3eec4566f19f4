/*
 * Shows the payment-mode dashboard, revealing buttons according to bits in the stored
 * "user_permission" mask, and routes each tap to a collection, deposit, transfer or ECS screen.
 * onCreate reads the mask once, binds every button except btn_ft_d to this activity's onClick, and
 * sets visibility. onClick switches on the view id. It starts some screens directly and checks
 * connectivity first for the two web screens and the two ECS screens.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class PaymentOptions extends SherlockActivity implements View.OnClickListener {

	/**
	 * Single-bit flags tested against permission. A user may hold several, summed, such as 64 + 16
	 * = 80 for cash collection plus bank deposit.
	 */
	static int CASH_COLLECTON = 64;
	static int CHEQUE_COLLECTON = 128;
	static int BANK_DEPOSIT = 16;
	static int ECS_REGISTER = 32;
	static int TRANSFER = 2048;

	int permission;
	int is_level, level;
	ConnectionDetector connectionDetector;

	private final String MyPREFERENCES = "AAPFORM";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dashboard_layout);

		connectionDetector = new ConnectionDetector(this);

		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		permission = prfs.getInt("user_permission", 0);
		is_level = prfs.getInt("is_level", 0);
		level = prfs.getInt("level", 0);

		getSupportActionBar()
		.setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#000000'>Payment Options</font>"));

		Button btn_cash = (Button) findViewById(R.id.btn_cash);
		btn_cash.setOnClickListener(this);
		Button btn_cheque = (Button) findViewById(R.id.btn_cheque);
		btn_cheque.setOnClickListener(this);
		Button btn_ecsreg = (Button) findViewById(R.id.btn_ecsreg);
		btn_ecsreg.setOnClickListener(this);
		Button btn_ecsdeb = (Button) findViewById(R.id.btn_ecsdeb);
		btn_ecsdeb.setOnClickListener(this);
		// This button gets no click listener. It is shown, in place of btn_ft, only when the
		// transfer bit is absent, so taps on it do nothing here.
		Button btn_ft_d = (Button) findViewById(R.id.btn_ft_d);
		Button btn_ft = (Button) findViewById(R.id.btn_ft);
		btn_ft.setOnClickListener(this);
		Button btn_bd = (Button) findViewById(R.id.btn_bd);
		btn_bd.setOnClickListener(this);
		Button btn_ho = (Button) findViewById(R.id.btn_ho);
		btn_ho.setOnClickListener(this);
		Button btn_chbd = (Button) findViewById(R.id.btn_chbd);
		btn_chbd.setOnClickListener(this);

		// Show the buttons allowed by the user's permission bit mask
		if ((permission & CASH_COLLECTON) == CASH_COLLECTON) {
			Log.v("ONMESSAGE", "Second:- " + (permission & CASH_COLLECTON));
			btn_cash.setVisibility(View.VISIBLE);
		}
		// The cheque bit reveals both the cheque button and btn_ho. Apart from the transfer pair,
		// these checks only ever make buttons visible, so any hiding comes from the layout.
		if ((permission & CHEQUE_COLLECTON) == CHEQUE_COLLECTON) {
			Log.v("ONMESSAGE", "Third:- " + (permission & CHEQUE_COLLECTON));
			btn_cheque.setVisibility(View.VISIBLE);
			btn_ho.setVisibility(View.VISIBLE);
		} 
		// Example: permission 2048 shows btn_ft enabled and hides btn_ft_d, while permission 80
		// hides and disables btn_ft and shows btn_ft_d instead.
		if ((permission & TRANSFER) == TRANSFER) {
			btn_ft.setEnabled(true);
			btn_ft.setVisibility(View.VISIBLE);
			btn_ft_d.setVisibility(View.GONE);
		} else {
			btn_ft.setVisibility(View.GONE);
			btn_ft_d.setVisibility(View.VISIBLE);
			btn_ft.setEnabled(false);
		}
		// Example: 80 (bank deposit plus cash) shows btn_bd, while 16 alone shows nothing here,
		// because bank deposit also needs a collection bit.
		if (((permission & BANK_DEPOSIT) == BANK_DEPOSIT) && ((permission & CASH_COLLECTON) == CASH_COLLECTON)) {
			btn_bd.setVisibility(View.VISIBLE);
			btn_cash.setVisibility(View.VISIBLE);
		}
		// Example: 144, cheque plus bank deposit, shows btn_chbd. Cheque was already made visible
		// above, so repeating that changes nothing.
		if (((permission & BANK_DEPOSIT) == BANK_DEPOSIT) && ((permission & CHEQUE_COLLECTON) == CHEQUE_COLLECTON)) {
			btn_cheque.setVisibility(View.VISIBLE);
			btn_chbd.setVisibility(View.VISIBLE);
		}
		Log.v("ONMESSAGE", ""+permission);
		if ((permission & ECS_REGISTER) == ECS_REGISTER) {
			Log.v("ONMESSAGE", "Fourth:- " + (permission & ECS_REGISTER));	
			btn_ecsreg.setVisibility(View.VISIBLE);
			btn_ecsdeb.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// One intent is reused: each case sets its target class before starting it, and an id with
		// no case starts nothing.
		Intent i = new Intent();
		switch (v.getId()) {
			case R.id.btn_cash :
				i.setClass(this, FormSubmission.class);
				// Both collection buttons open FormSubmission and differ only by this
				// "modeofpayment" extra, "cash" or "cheque".
				i.putExtra("modeofpayment", "cash");
				startActivity(i);
				break;
			case R.id.btn_cheque :
				i.setClass(this, FormSubmission.class);
				i.putExtra("modeofpayment", "cheque");
				startActivity(i);
				break;
			// Transfer, bank deposit and both collection screens start without a connectivity
			// check.
			case R.id.btn_ft :
				i.setClass(this, FundTransfer.class);
				startActivity(i);
				break;
			case R.id.btn_ho:
				if(connectionDetector.isConnectingToInternet()){
				i.setClass(this, ChequeTransferWebView.class);
				startActivity(i);
				}else {
				showAlert();
			}
				break;
			case R.id.btn_bd :
				i.setClass(this, BankDeposit.class);
				startActivity(i);
				break;
			case R.id.btn_chbd:
				if(connectionDetector.isConnectingToInternet()){
					i.setClass(this, ChequeDepositWebView.class);
					startActivity(i);
					}else {
					showAlert();
				}

					break;
			case R.id.btn_ecsreg:
				if(connectionDetector.isConnectingToInternet()){
					Intent intent = new Intent(this,ECSRegistration.class);
					startActivity(intent);
				}else{
					showAlert();
				}

				break;
			case R.id.btn_ecsdeb:
				if(connectionDetector.isConnectingToInternet()){
					Intent intentone = new Intent(this,EcsDebit.class);
					startActivity(intentone);
				}else{
					showAlert();
				}

				break;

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
		builder.setMessage("Internet not vailable.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
