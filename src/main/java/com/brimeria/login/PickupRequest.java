/*
 * Collects one pickup request, saves it as a new row in the local pickuprequest table and hands it
 * to PickupRequestSubmit for review. Tapping the date or time field opens a picker, and the picker
 * writes its choice back into that field as text. On submit, the click handler opens
 * register.sqlite, inserts the spinner choice, the date, the time, the note and an add time, then
 * reads back the highest id and closes the database. It then passes the same values and that id as
 * intent extras to the review screen and finishes itself.
 */
package com.brimeria.login;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PickupRequest extends SherlockActivity {
	
	/**
	 * Name of the shared-preferences file; the review screen reads the username from the same file
	 * and key.
	 */
	private final String MyPREFERENCES = "AAPFORM";
	
	/**
	 * The review screen opens this same file and updates or deletes the row inserted here.
	 */
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	private SQLiteDatabase sampleDB;
	Spinner typeSpinner;
	EditText dateEdit,timeEdit,notesEdit;
	Button submit;
	
	/**
	 * Built once in onCreate with today's date selected, then reused on every tap of the date
	 * field.
	 */
	private DatePickerDialog datePickerDialog;
	/**
	 * Fixed day-month-year pattern in an English locale, so the stored pickup_date text does not
	 * depend on the device language.
	 */
	private SimpleDateFormat dateFormatter;
	String Uname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.pickup);
		
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#0B3B17")));
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>Pickup Request</font>"));
		
		// Falls back to an empty string when no username has been stored under that key.
		Uname = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("username", "");
		
		dateEdit = (EditText) findViewById(R.id.datatime);
		timeEdit = (EditText) findViewById(R.id.timedata);
		notesEdit = (EditText) findViewById(R.id.notestexts);
		typeSpinner = (Spinner) findViewById(R.id.spinner1);
		dateFormatter = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
		submit = (Button) findViewById(R.id.submitButton);
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Opened on each click and closed again before this screen moves on.
				sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, MODE_PRIVATE, null);
				
				ContentValues cv = new ContentValues();
		        // String.valueOf turns a null selection into the text "null" rather than throwing.
		        cv.put("pickuptype", String.valueOf(typeSpinner.getSelectedItem()));
		        cv.put("pickup_date", dateEdit.getText().toString());
		        cv.put("pickup_time", timeEdit.getText().toString());
		        // Stored as Date.toString() text of the moment of the click, not as a number of
		        // milliseconds.
		        cv.put("add_time", new Date(System.currentTimeMillis()).toString());
		        cv.put("note", notesEdit.getText().toString());
		       

		        sampleDB.insert("pickuprequest", null, cv);

				// The highest id is taken as the id of the row just inserted; the review screen
				// deletes or updates that row by this id.
				String query = "SELECT id from pickuprequest order by id DESC limit 1";
				// Stays 0 when the query returns no row.
				long lastId = 0;
				Cursor c = sampleDB.rawQuery(query, null);
		        if (c != null && c.moveToFirst()) {
		            lastId = (c.getLong(0)); //The 0 is the column index, we only have 1 column, so the index is 0
		        }
		        c.close();
		        sampleDB.close();
				
				// The values travel again as extras, so the review screen can show them without
				// reading the database.
				Intent i = new Intent(PickupRequest.this,PickupRequestSubmit.class);
				i.putExtra("pickuptype", String.valueOf(typeSpinner.getSelectedItem()));
				i.putExtra("pickup_date", dateEdit.getText().toString());
				i.putExtra("pickup_time", timeEdit.getText().toString());
				// A new Date is built here, so this add_time can differ slightly from the one
				// stored in the row.
				i.putExtra("add_time",  new Date(System.currentTimeMillis()).toString());
				i.putExtra("note", notesEdit.getText().toString());
				i.putExtra("note", notesEdit.getText().toString());
				i.putExtra("lastid", lastId);
				// Fields are cleared, and finish removes this screen, so Back from the review
				// screen does not return to it.
				dateEdit.setText("");
				timeEdit.setText("");
				notesEdit.setText("");
				startActivity(i);
				finish();
				
			}
		});
		
		
		Calendar newCalendar = Calendar.getInstance();
		// The month is zero-based in both Calendar and the dialog; the formatter prints it
		// one-based, so month index 0 appears as 01.
		datePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {

				 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				      Calendar newDate = Calendar.getInstance();
				      newDate.set(year, monthOfYear, dayOfMonth);
				      dateEdit.setText(dateFormatter.format(newDate.getTime()));
				 }

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		
		
		dateEdit.setOnClickListener(new OnClickListener() {
		@Override
		    public void onClick(View view) {
			datePickerDialog.show();
		    }
		});

		timeEdit.setOnClickListener(new  OnClickListener() {
			@Override
		    public void onClick(View v) {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				// A new dialog is built on each tap, starting at the current hour and minute in
				// 24-hour mode.
				mTimePicker = new TimePickerDialog(PickupRequest.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							
							// Neither hour nor minute is zero-padded, so 9 hours and 5 minutes
							// show as "9:5".
							timeEdit.setText( selectedHour + ":" + selectedMinute);
						}
				}, hour, minute, true);//Yes 24 hour time
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}
		});

		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back item closes the screen; every item is then still passed on to the superclass.
		switch (item.getItemId()) {
		case R.id.action_back:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
