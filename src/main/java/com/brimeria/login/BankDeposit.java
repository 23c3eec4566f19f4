/*
 * Records a cash deposit to a bank in a local SQLite database. onCreate loads the bank list, then
 * wires up the fields: date and time pickers, a check that limits the amount to two decimals, and
 * a check that the bank name came from the suggestion list. On submit, the amount is subtracted
 * from the user's fundinhand and a bankdeposit row is inserted. The new row's id and the form
 * values are then passed to BankDepositConfirm, and this screen finishes. Bank names and their ids
 * are held in two lists that share the same index positions.
 */
package com.brimeria.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BankDeposit extends SherlockActivity implements OnFocusChangeListener {

	EditText transactionNumber;
	private SimpleDateFormat dateFormatter;
	EditText transactionDate;
	EditText transactionTime;
	EditText noteField;
	EditText amountField;
	Button submitButton;
	AutoCompleteTextView bankNameField;
	private SQLiteDatabase database;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	ArrayAdapter branchAdapter;
	Spinner spinner;
	/**
	 * Position in bankNames of the last clicked suggestion; the submit handler uses its own local
	 * of the same name taken from checkBank instead.
	 */
	int bankIdselected;
	/**
	 * Non-null only after a suggestion is clicked and until the bank text is next edited.
	 */
	String selectedBankName;
	private final String MyPREFERENCES = "AAPFORM";
	/**
	 * Filled by getBankDetails; entry i here is the display name for the id at entry i of bankId.
	 */
	ArrayList<String> bankNames = new ArrayList<String>();
	ArrayList<String> branchNames = new ArrayList<String>();
	ArrayList<Integer> bankId = new ArrayList<Integer>();
	private DatePickerDialog datePickerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankdeposit);
		// Must run before the adapter is built from bankNames further down, or the suggestion list
		// starts empty.
		getBankDetails();
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#FEE5BD")));

		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#000000'>Cash Deposit</font>"));

		transactionNumber = (EditText) findViewById(R.id.trno);
		transactionDate = (EditText) findViewById(R.id.bddatatime);
		transactionTime = (EditText) findViewById(R.id.bdtimedata);
		amountField = (EditText) findViewById(R.id.amountstext);

		dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		noteField = (EditText) findViewById(R.id.trnotes);
		bankNameField = (AutoCompleteTextView) findViewById(R.id.banknametext);

		final Calendar newDate = Calendar.getInstance();

		int hour = newDate.get(Calendar.HOUR_OF_DAY);
		int minute = newDate.get(Calendar.MINUTE);
		// Pads single-digit minutes, so 9 hours 5 minutes shows as 9:05; the hour is not padded.
		if (minute < 10)
			transactionTime.setText(hour + ":0" + minute);
		else
			transactionTime.setText(hour + ":" + minute);

		transactionNumber.setOnFocusChangeListener(this);
		transactionDate.setOnFocusChangeListener(this);
		transactionTime.setOnFocusChangeListener(this);
		noteField.setOnFocusChangeListener(this);
		amountField.setOnFocusChangeListener(this);

		amountField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the part after the dot reaches three digits, the last character is dropped
				// and a warning shown. For example, "12.345" splits into "12" and "345", so the
				// text becomes "12.34". The setText call fires this watcher again, but two digits
				// pass. "12." splits to one part and is left alone.
				if (amountField.getText().toString().contains(".")) {
					String amnt[] = amountField.getText().toString()
							.split("\\.");
					if (amnt.length > 1) {
						if (amnt[1].length() >= 3) {
							amountField.setText(amountField
									.getText()
									.toString()
									.substring(
											0,
											amountField.getText().toString()
													.length() - 1));
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BankDeposit.this);
							builder.setMessage("Not a valid amount");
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
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		bankNameField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// On leaving the bank field, any typed text that was not confirmed by a suggestion
				// click is cleared.
				if (!hasFocus) {
					if (selectedBankName == null) {
						if (bankNameField.getText().toString().length() > 0) {
							bankNameField.setText("");
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BankDeposit.this);
							builder.setMessage("Please choose from the suggestion.");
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
					}
				}

			}
		});

		transactionDate.setText(dateFormatter.format(newDate.getTime()));

		submitButton = (Button) findViewById(R.id.bdsubmit);

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every field except the note must be non-blank after trimming.
				if ((transactionNumber.getText().toString() != null
						&& transactionNumber.getText().toString().trim()
								.length() > 0
						&& transactionDate.getText().toString() != null && transactionDate
								.getText().toString().trim().length() > 0
						&& transactionTime.getText().toString() != null && transactionTime
								.getText().toString().trim().length() > 0
						&& amountField.getText().toString() != null
						&& amountField.getText().toString().trim().length() > 0
						&& bankNameField.getText().toString() != null
						&& bankNameField.getText().toString().trim().length() > 0)) {

					// Exact match on the trimmed text, so a name typed in full also passes without
					// a suggestion click.
					int bankIdselected = checkBank(bankNameField.getText()
							.toString().trim());
					Log.v("AAPKADAAN", "bank id : " +bankIdselected);
					if (bankIdselected >= 0) {
						// An amount that is no number, such as a lone ".", is refused.
						try {
							Double.parseDouble(amountField.getText().toString());
						} catch (NumberFormatException e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BankDeposit.this);
							builder.setMessage("Not a valid amount");
							builder.setPositiveButton("OK", null);
							builder.show();
							return;
						}
						
						int userid = 0;
						double fundinhand = 0.00;
						database = openOrCreateDatabase(SAMPLE_DB_NAME,
								SQLiteDatabase.OPEN_READWRITE, null);
						// Walks every user row; only the last row's id and column 6 value survive
						// the loop.
						Cursor cc = database.rawQuery("SELECT * FROM user",
								null);
						if (cc != null) {
							if (cc.moveToFirst()) {
								do {
									userid = cc.getInt(0);
									cc.getDouble(5);
									fundinhand = cc.getDouble(6);

								} while (cc.moveToNext());
							}
							cc.close();
						}
						
						
						ContentValues vc = new ContentValues();
						// New fundinhand is the old value minus the amount. For example, 500.00 -
						// 120.50 = 379.50, written to the row whose id is userid.
						vc.put("fundinhand", fundinhand
								- Double.parseDouble(amountField.getText()
										.toString()));
						database.update("user", vc, "id = " + userid, null);
						 
						ContentValues cv = new ContentValues();
						cv.put("typeofdeposit", "cash");
						cv.put("amount", amountField.getText().toString());
						cv.put("transactionno", transactionNumber.getText()
								.toString());
						cv.put("transactiondate", transactionDate.getText()
								.toString());
						// add_time holds the Date.toString text of the moment of saving, separate
						// from the user-chosen date and time fields.
						cv.put("add_time", new Date(System.currentTimeMillis())
								.toString());
						cv.put("transactiontime", transactionTime.getText()
								.toString());
						cv.put("note", noteField.getText().toString());
						database.insert("bankdeposit", null, cv);
						long lastId=0;
					
							// The highest id in bankdeposit is taken as the id of the row just
							// inserted and sent on as "lastid".
							String query = "SELECT id from bankdeposit order by id DESC limit 1";
							Cursor c = database.rawQuery(query, null);
							if (c != null ) {
							    if  (c.moveToFirst()) {
							    	   lastId=c.getLong(0); //The 0 is the column index, we only have 1 column, so the index is 0
							    }
							    c.close();
							}
						Intent i = new Intent(BankDeposit.this,
								BankDepositConfirm.class);
						
						i.putExtra("typeofdeposit", "cash");
						i.putExtra("transactionno", transactionNumber
								.getText().toString());
						i.putExtra("transactiondate", transactionDate.getText()
								.toString());
						i.putExtra("transactiontime", transactionTime.getText()
								.toString());
						i.putExtra("note", noteField.getText().toString());
						i.putExtra("amount", amountField.getText().toString());
						i.putExtra("lastid", lastId);
						i.putExtra("bank", bankNameField.getText().toString());
						// Sends the id at the same position as the chosen bank name, read from
						// column 1 of depositbank.
						i.putExtra("branch_id",
								bankId.get(bankIdselected));

						// The form is emptied before leaving, and finish then removes this screen
						// so Back does not return to it.
						transactionNumber.setText("");
						transactionDate.setText("");
						transactionTime.setText("");
						noteField.setText("");
						amountField.setText("");
						bankNameField.setText("");

						startActivity(i);
						// The database stays open from the user update through the id query and is
						// closed only after the next screen is started.
						database.close();
						finish();
					} else {
						bankNameField.setText("");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BankDeposit.this);
						builder.setMessage("Please choose from the suggestion.");
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						builder.show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BankDeposit.this);
					builder.setMessage("You can not leave blank fields");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.show();
				}
			}
		});

		Calendar newCalendar = Calendar.getInstance();
		// The picker opens on today's date; the zero-based month it returns is passed straight to
		// Calendar.set, which uses the same base.
		datePickerDialog = new DatePickerDialog(this,
				new OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						transactionDate.setText(dateFormatter.format(newDate
								.getTime()));
					}

				}, newCalendar.get(Calendar.YEAR), newCalendar
						.get(Calendar.MONTH), newCalendar
						.get(Calendar.DAY_OF_MONTH));
		transactionDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				datePickerDialog.show();

			}
		});

		InputMethodManager imm = (InputMethodManager) getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(transactionTime.getWindowToken(), 0);
			 imm.hideSoftInputFromWindow(transactionDate.getWindowToken(), 0);
		// Not focusable, so a tap opens the picker instead of the soft keyboard.
		transactionTime.setFocusable(false);
		transactionDate.setFocusable(false);
		transactionTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				// Opens on the current clock time in 24-hour mode, not on the time already shown
				// in the field.
				mTimePicker = new TimePickerDialog(BankDeposit.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker arg0, int hourOfDay,
									int minuteOfHour) {
								// Same minute padding as the default time set at start.
								if (minuteOfHour < 10)
									transactionTime.setText(hourOfDay + ":" + "0"
											+ minuteOfHour);
								else
									transactionTime.setText(hourOfDay + ":" + minuteOfHour);
							}
						}, hour, minute, true);// Yes 24 hour time

				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}
		});

		// The adapter is backed by the bankNames list filled in getBankDetails.
		final ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, bankNames);

		bankNameField.setAdapter(adapter);

		bankNameField.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The position is found by looking up the clicked row's text in bankNames, not
				// taken from the adapter position argument.
				int selectedPos = bankNames.indexOf(((TextView) view).getText()
						.toString());

				bankIdselected = selectedPos;
				Log.v("ONMESSAGE", "" + bankIdselected);
				selectedBankName = bankNameField.getText().toString();

			}
		});

		bankNameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Any edit to the bank text clears the confirmed name, so the focus check treats
				// the text as unconfirmed again.
				selectedBankName = null;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

	/**
	 * Returns the name's position in the list, or -1 for a name not in the list, which the submit
	 * handler treats as no match.
	 */
	public int checkBank(String bank_name) {
		Log.v("AAPKADAAN", "Checking Bank name " );
		// Case-sensitive exact match; if a name appears twice, the first position is used.
		int selectedPos = bankNames.indexOf(bank_name);
		Log.v("AAPKADAAN", " selectedPos " +selectedPos);
		if (selectedPos >= 0) {
			return selectedPos;
		}
		return -1;
	}

	/**
	 * Hides the soft keyboard for the window that the given view belongs to.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens the database, reads every depositbank row, and closes it again. Each name is column 2
	 * and column 3 joined with no separator, and each id is from column 1. Rows are appended to
	 * the two lists, which are not cleared first.
	 */
	public void getBankDetails() {
		database = openOrCreateDatabase(SAMPLE_DB_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		Cursor cc = database.rawQuery("SELECT * FROM depositbank", null);
		if (cc != null && cc.moveToFirst()) {
			do {
				bankNames.add(cc.getString(2) + cc.getString(3));
				bankId.add(cc.getInt(1));
			} while (cc.moveToNext());
		}
		cc.close();
		database.close();
	}

	public void getBranchDetails(int position) {
		branchNames.clear();
		branchAdapter.clear();
		database = openOrCreateDatabase(SAMPLE_DB_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		Cursor cc = database
				.rawQuery("SELECT branch FROM branchdetails WHERE pkid="
						+ position, null);
		if (cc != null && cc.moveToFirst()) {
			do {
				Log.v("ONMESSAGE", cc.getString(0));
				branchAdapter.add(cc.getString(0));
			} while (cc.moveToNext());
		}
		database.close();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}

	/**
	 * The back item closes the screen, and the event is still passed on to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_back:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registered on the transaction number, date, time, note and amount fields; it hides the
	 * keyboard whenever one of them loses focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			hideKeyboard(v);
		}

	}

}
