/*
 * Records a cash handover to a phone number: the user enters the recipient number, amount, date,
 * time and note, with date and time filled only through picker dialogs. On submit, after checks
 * for blank fields, number length and a numeric amount, it subtracts the amount from the user's
 * fund in hand in the local register.sqlite database, stores the handover in the cashhandover
 * table and starts CashHandoverConfirm with the entered values and the new row's id, then closes.
 * The database is opened and closed within each submit.
 */
package com.brimeria.login;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CashHandover extends SherlockActivity {
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	private SQLiteDatabase sampleDB;
	Button submitButton;
	EditText depositToEdit,amountEdit,dateEdit,timeEdit,noteEdit;
	private final String MyPREFERENCES = "AAPFORM" ;
	private DatePickerDialog datePickerDialog;
	/**
	 * Formats the picked date as a two-digit day and month and a four-digit year, separated by
	 * hyphens.
	 */
	private SimpleDateFormat dateFormatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashhandover);
		depositToEdit=(EditText) findViewById(R.id.depostext);
		amountEdit=(EditText) findViewById(R.id.damounttext);
		dateEdit=(EditText) findViewById(R.id.bddatatime);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cash Handover</font>"));
		dateFormatter=new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		timeEdit=(EditText) findViewById(R.id.bdtimedata);
		noteEdit=(EditText) findViewById(R.id.trnotes);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dateEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(timeEdit.getWindowToken(), 0);
		// Without focus, these fields never take typed input or raise the keyboard, so their
		// values can only come from the pickers.
		dateEdit.setFocusable(false);
		timeEdit.setFocusable(false);
		submitButton=(Button) findViewById(R.id.cashhandover);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// getText().toString() is never null, so the checks that decide are the trimmed
				// lengths: a field that holds only spaces counts as blank.
				if(depositToEdit.getText().toString()!=null && depositToEdit.getText().toString().trim().length()>0
						&& amountEdit.getText().toString()!=null && amountEdit.getText().toString().trim().length()>0
						&& dateEdit.getText().toString()!=null && dateEdit.getText().toString().trim().length()>0
						&& timeEdit.getText().toString()!=null && timeEdit.getText().toString().trim().length()>0
						&& noteEdit.getText().toString()!=null && noteEdit.getText().toString().trim().length()>0){
					// The number check is on length only (see isValidMobile), so letters pass.
					if(isValidMobile(depositToEdit.getText().toString())){					
						// An amount that is no number, such as a lone ".", is refused.
						try{
							Double.parseDouble(amountEdit.getText().toString());
						}catch(NumberFormatException e){
							Toast.makeText(CashHandover.this, "Not a valid amount", Toast.LENGTH_LONG).show();
							return;
						}
						sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME,MODE_PRIVATE, null);
						int userid=0;
						double fundinhand=0,fundlimit=0 ;
						// Every user row is read, but only the last row's id, limit (column 5) and
						// fund in hand (column 6) are kept; with no rows, userid stays 0 and the
						// fund starts from 0.
						Cursor cc = sampleDB.rawQuery("SELECT * FROM user",null);
						if (cc != null && cc.moveToFirst()){	                                      	
							do {
								userid = cc.getInt(0);
								fundlimit = cc.getDouble(5);
								fundinhand = cc.getDouble(6);
							} while (cc.moveToNext());
						}
						cc.close();
						ContentValues vc = new ContentValues();
						// The balance is reduced before the handover is confirmed, and it may go
						// negative, e.g. 500 − 800 = −300.
						vc.put("fundinhand", fundinhand-Double.parseDouble(amountEdit.getText().toString()));
						sampleDB.update("user", vc,
								"id"+ " = " + userid, null);
						ContentValues cv=new ContentValues();
						cv.put("depositto", depositToEdit.getText().toString());
						cv.put("amount", amountEdit.getText().toString());
						cv.put("transactiondate", dateEdit.getText().toString());
						cv.put("transactiontime", timeEdit.getText().toString());						
						cv.put("note", noteEdit.getText().toString());
						// The new row's id is read back as the highest id in the table and passed
						// on as lastid, so the confirm screen can find this row.
						sampleDB.insert("cashhandover", null, cv);
						String query="SELECT id from cashhandover order by id DESC limit 1";
						long lastId = 0;
						Cursor c = sampleDB.rawQuery(query, null);
						if (c != null && c.moveToFirst()){
							lastId=c.getLong(0);
						}
						c.close();
						// Closed before the next screen starts, so each submit opens its own
						// handle.
						sampleDB.close();
						Intent i=new Intent(CashHandover.this,CashHandoverConfirm.class);
						i.putExtra("depositto", depositToEdit.getText().toString());
						i.putExtra("amount", amountEdit.getText().toString());
						i.putExtra("transactiondate", dateEdit.getText().toString());
						i.putExtra("transactiontime", timeEdit.getText().toString());
						i.putExtra("note", noteEdit.getText().toString());
						i.putExtra("lastid", lastId);
						// The fields are cleared before the confirm screen starts and this form
						// closes.
						depositToEdit.setText("");
						amountEdit.setText("");
						dateEdit.setText("");
						timeEdit.setText("");
						noteEdit.setText("");
						startActivity(i);
						finish();
					}
					else
						Toast.makeText(CashHandover.this, "Phone is not valid", Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(CashHandover.this, "You can not leave a blank field.", Toast.LENGTH_LONG).show();
			}
		});
		Calendar newCalendar = Calendar.getInstance();   
		datePickerDialog= new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth){
				Calendar newDate = Calendar.getInstance();
				// monthOfYear is zero-based like Calendar's months, so it can be set directly; the
				// time of day stays at the current time and only the date part is formatted.
				newDate.set(year, monthOfYear, dayOfMonth);
				dateEdit.setText(dateFormatter.format(newDate.getTime()));					}

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		dateEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				datePickerDialog.show();
			}			
		});
		timeEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker = new TimePickerDialog(CashHandover.this,new TimePickerDialog.OnTimeSetListener(){
					@Override
					public void onTimeSet (TimePicker view,int  hourOfDay,int minuteOfHour){
						// Hour and minute are written unpadded in 24-hour form, e.g. 14 and 30
						// give "14:30".
						timeEdit.setText(hourOfDay+":"+minuteOfHour);
					}
				}, hour, minute, true);//Yes 24 hour time
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}}
				);
	}

	/**
	 * Accepts any string of 6 to 13 characters inclusive, e.g. 5 characters fail and 13 pass; the
	 * characters themselves are not checked.
	 */
	private static boolean isValidMobile(String phone)//check Mobile NO is Valid or Not
	{
		boolean check;
		if(phone.length() < 6 || phone.length() > 13) {
			check = false;
		} else {
			check = true;
		}
		return check;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Shows the shared back menu; the back item closes the form without saving anything.
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.action_back:
			finish();
			break;
		default:
			break;			
		}		
		return super.onOptionsItemSelected(item);
	}
}
