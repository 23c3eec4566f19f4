/*
 * Collects one donation for cash or cheque, checks it, saves it as a row in the local SQLite
 * "register" table, and then hands every value to FinalActivity as intent extras. onCreate wires
 * the form: bank names come from the local database, the default donate-to level comes from
 * preferences, and the state, district and assembly spinners fill in a cascade through GetState,
 * GetDistrict and GetAssembly. CheckFundDetails fetches fund figures from the server in the
 * background, and the cash submit path later checks the amount against them or against the local
 * user table. SubmitThroughWeb looks up an existing donor when the mobile or email field loses
 * focus and prefills the form.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Element;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Node;

/**
 * An Activity for the View for Form.
 */
//------------Activity Starts From here
@SuppressLint("NewApi")
public class FormSubmission extends SherlockActivity implements OnFocusChangeListener {

	/**
	 * state_lists/state_ids, dist_list/dist_ids and assembly_list/assembly_ids are parallel arrays
	 * built from the server's "names" and "ids" fields, so index i of a name array matches index i
	 * of its id array. selected_state starts as "0" and is appended to the district and assembly
	 * URLs. chosenBank is non-null only while the bank text comes from a picked suggestion.
	 */
	String chosenBank, state_lists[], state_ids[], dist_list[], dist_ids[], assembly_list[],
			assembly_ids[], selected_state = "0", selected_dist = "0",
			selected_assembly = "0";
	/**
	 * level is read from preferences and picks the donate-to entry that is selected first.
	 * bankIdselected is the index of the picked bank name in bankdetails, or -1 when indexOf finds
	 * no match.
	 */
	int is_level, bankIdselected, level;
	/**
	 * fundinhand and fundlimit are filled either by CheckFundDetails from the server or, at cash
	 * submit, from the local user table. Their sum with the entered amount decides whether a cash
	 * donation is allowed.
	 */
	double fundinhand, fundlimit, actualfundinhand, actualfundlimit;
	TextView chequeNoLabel, chequeDateLabel, bankLabel, panNote, cheq_decl1, cheq_decl2;
	/**
	 * Datepicker_recurring holds the recurring donation date as dd-MM-yyyy. It can be filled by
	 * the checkbox default, the date dialog or the server lookup.
	 */
	EditText Datepicker_recurring,postcode;
	/**
	 * These three rows are shown or hidden by the donate-to spinner listeners, according to the
	 * chosen level.
	 */
	LinearLayout Datepicker_Layout, donateto_lin_state, donateto_lin_district,
			donateto_lin_assembly;
	CheckBox Recur_Chk;
	DatePickerDialog datePickerDialog;
	
	/**
	 * Form inputs read at submit time. Their trimmed text decides the required-field checks and is
	 * copied into the database row and the intent extras.
	 */
	EditText nameBox, addressBox, mobileBox, amountBox, chequeNoBox, chequeDateBox,city, emailbox;
	/**
	 * Autocomplete over bankdetails. Typed text that does not match a suggestion is rejected both
	 * on focus loss and again at submit through checkBank.
	 */
	AutoCompleteTextView bankBox;
	EditText notesBox, collectionDateBox, panBox;
	EditText collectionTimeBox;
	EditText account_edittext;
	TextView account_text;
	AutoCompleteTextView stateBox;
	Button submit;
	/**
	 * Checked before each network task is started, so nothing is requested while offline.
	 */
	ConnectionDetector cd;
	
	/**
	 * The declaration checkbox must be ticked before anything is written to the database.
	 */
	CheckBox declareCheck;
	/**
	 * Built once in onCreate with today's date as the start value, and reopened on each tap of
	 * their date fields.
	 */
	private DatePickerDialog chequeDatePickerDialog, collectionDatePickerDialog;
	/**
	 * Shared dd-MM-yyyy formatter for the cheque, collection and recurring dates. The recurring
	 * picker replaces it with a default-locale instance.
	 */
	private SimpleDateFormat dateFormatter;
	String statename;
	/**
	 * Comes from the launching intent. It is compared with "cheque" to choose the title, the
	 * visible fields and the submit branch, so it must not be null.
	 */
	String modeofpayment;
	/**
	 * Text of the selected donate-to entry. It drives which location rows are visible and which
	 * donatetovalue extra is sent.
	 */
	String donatetoStr;
	ArrayAdapter<String> adapter, adapter_bank;
	String username, senderno;
	/**
	 * Filled by getBankDetails before adapter_bank wraps it in onCreate. Both the suggestions and
	 * checkBank read this list.
	 */
	ArrayList<String> bankdetails = new ArrayList<String>();
	Spinner donateto_spin, donateto_state_spin, donateto_district_spin,
			donateto_assembly_spin;
	String donateto_StateStr, donateto_DistrictStr, donateto_AssemblyStr;
	/**
	 * Name of the preference file that holds username, senderno, is_level and level.
	 */
	private final String MyPREFERENCES = "AAPFORM";
	/**
	 * Set to "1" or "0" on submit from the recurring checkbox, and passed on as the recurring_info
	 * extra.
	 */
	String Recurring_Donation_Status;
	/**
	 * webgetstatus becomes true after a donor lookup parses as JSON, which stops further lookups
	 * from the mobile and email fields. getDetailsfromweb becomes true once server fund figures
	 * parse, and it picks the server-figure branch at cash submit.
	 */
	boolean webgetstatus = false, getDetailsfromweb = false, totalDotaionFlag = false;
	String calledFlag;
	/**
	 * Opened with openOrCreateDatabase in several places and closed after each use. onDestroy
	 * closes it once more if it is non-null.
	 */
	private SQLiteDatabase sampleDB;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	
	/**
	 * Recurring date from the last donor lookup. The recurring checkbox copies it into the date
	 * field when that field is not empty.
	 */
	String server_recurring_date;

	// States offered in the state autocomplete
	String[] state_list = { "ANDAMAN & NICOBAR ISLANDS", "ANDHRA PRADESH",
			"ARUNACHAL PRADESH", "ASSAM", "BIHAR", "CHANDIGARH", "CHHATTISGARH",
			"DADRA & NAGAR HAVELI", "DAMAN & DIU", "DELHI", "GOA", "GUJARAT",
			"HARYANA", "HIMACHAL PRADESH", "JAMMU & KASHMIR", "JHARKHAND",
			"KARNATAKA", "KERALA", "LAKSHADWEEP", "MADHYA PRADESH",
			"MAHARASHTRA", "MANIPUR", "MEGHALAYA", "MIZORAM", "NAGALAND",
			"ODISHA", "PUDUCHERRY", "PUNJAB", "RAJASTHAN", "SIKKIM",
			"TAMIL NADU", "TRIPURA", "UTTAR PRADESH", "UTTARAKHAND",
			"WEST BENGAL" };

	 /**
	  * Builds the whole form. Bank names are loaded first so the bank adapter has data, fund
	  * figures are requested when online, and listeners are attached to every field. The submit
	  * handler then validates in a fixed order and saves.
	  */
	 @Override
		protected void onCreate(Bundle savedInstanceState)	{
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.testlayout);
		 getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		 // Must run before adapter_bank is created below, because the adapter wraps the same
		 // bankdetails list. It opens and closes the database itself.
		 getBankDetails();
			cd = new ConnectionDetector(this);
			// Zeros until CheckFundDetails or the local user table supplies real values.
			fundlimit = 0;
			fundinhand = 0;		
			// Both values default to "" when the preference is missing. senderno is posted as
			// userinfo to the fund endpoint and stored with each register row.
			SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
			username = prfs.getString("username", "");
			senderno = prfs.getString("senderno", "");
			// Only started when connected. Offline, getDetailsfromweb stays false, so a cash
			// submit reads limits from the local user table.
			if (cd.isConnectingToInternet()) {
				new CheckFundDetails().execute();// Execute if Internet Connection
													// is Available
			}
			
			is_level = prfs.getInt("is_level", 0);
			level = prfs.getInt("level", 0);
			account_edittext = (EditText) findViewById(R.id.account_edittext);
			account_text = (TextView) findViewById(R.id.account_text);
			Intent myintent = getIntent();
			modeofpayment = myintent.getStringExtra("modeofpayment");
			// Locale.ENGLISH keeps the formatted digits ASCII on any device locale. For example,
			// day 5 with monthOfYear 2 formats as "05-03-" followed by the year.
			dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
			// Today's date, used as the initial selection of the cheque and collection date
			// dialogs.
			Calendar newCalendar = Calendar.getInstance();
		 // 1==National,2==State,4==District,8==Assembly
			switch (level) {
			case 1:
				donatetoStr = "National";
				break;
			case 2:
				donatetoStr = "State";
				break;
			case 4:
				donatetoStr = "District";
				break;
			case 8:
				donatetoStr = "Vidhan Sabha";
				break;
			// Any level outside 1, 2, 4 and 8, including the default 0 when the preference is
			// absent, falls back to National.
			default:
				donatetoStr = "National";
				break;				
			}
			
			Log.v(CommonUtilities.TAG, "is_level="+is_level+",level="+level+",donatetoStr="+donatetoStr);
			
			donateto_spin = (Spinner) findViewById(R.id.donateto_spin);
			ArrayAdapter<CharSequence> donateto_adapter = ArrayAdapter
					.createFromResource(this, R.array.simple_donateto_list,
							android.R.layout.simple_spinner_item);
			donateto_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			donateto_spin.setAdapter(donateto_adapter);
			
			// The resource array and the spinner adapter come from the same source, so position i
			// matches in both. That lets the loop read spinner items by position up to the array
			// length.
			String[] values = getResources().getStringArray(R.array.simple_donateto_list);
			int arr_length = values.length;
			
			Log.v(CommonUtilities.TAG, "arr_length="+arr_length);
			
				// Selects the entry whose trimmed text equals donatetoStr. If none matches, the
				// spinner stays at position 0. If two entries match, the last one wins.
				for (int i = 0; i < arr_length; i++) {
					String value = donateto_spin.getItemAtPosition(i).toString()
							.trim();
					Log.v(CommonUtilities.TAG, "value="+value);
					if (donatetoStr.equals(donateto_spin.getItemAtPosition(i).toString().trim())) {
						donateto_spin.setSelection(i);
					}
				}
			
			donateto_lin_state = (LinearLayout) findViewById(R.id.donateto_lin_state);
			donateto_state_spin = (Spinner) findViewById(R.id.donateto_state_spin);
			donateto_lin_district = (LinearLayout) findViewById(R.id.donateto_lin_district);
			donateto_district_spin = (Spinner) findViewById(R.id.donateto_district_spin);
			donateto_lin_assembly = (LinearLayout) findViewById(R.id.donateto_lin_assembly);
			donateto_assembly_spin = (Spinner) findViewById(R.id.donateto_assembly_spin);
			// Spinner also reports its initial selection, so this runs once after layout with the
			// preselected level as well as on each user change.
			donateto_spin
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// get item from spinner string value
							donatetoStr = donateto_spin.getSelectedItem()
									.toString();
							// National hides all location rows. The three lower levels start by
							// loading states and show only the state row; district and assembly
							// rows appear later from the state listener.
							if (donatetoStr.equals("National")) {
								donateto_lin_state.setVisibility(View.GONE);
								donateto_lin_district.setVisibility(View.GONE);
								donateto_lin_assembly
										.setVisibility(View.GONE);
							} else if (donatetoStr.equals("State")
									|| donatetoStr.equals("District")
									|| donatetoStr.equals("Vidhan Sabha")) {
								// Each time a non-national level is chosen, a new state list is
								// fetched and replaces the state spinner's adapter, which resets
								// its selection.
								new GetState().execute();
								donateto_lin_state.setVisibility(View.VISIBLE);
								donateto_lin_district.setVisibility(View.GONE);
								donateto_lin_assembly
										.setVisibility(View.GONE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			// Reads the parallel state arrays at the picked index. For example, position 3 sets
			// donateto_StateStr to state_lists[3] and selected_state to state_ids[3].
			donateto_state_spin
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 is ignored, so the first entry of the server list never
							// becomes the chosen state.
							if (position > 0) {
								donateto_StateStr = state_lists[position];
								// selected_state must be set before GetDistrict or GetAssembly
								// runs, because both build their URL from it.
								selected_state = state_ids[position];

								if (donatetoStr.equals("National")) {
									donateto_lin_state
											.setVisibility(View.GONE);
									donateto_lin_district
											.setVisibility(View.GONE);
									donateto_lin_assembly
											.setVisibility(View.GONE);
								} else if (donatetoStr.equals("State")) {
									donateto_lin_state
											.setVisibility(View.VISIBLE);
									donateto_lin_district
											.setVisibility(View.GONE);
									donateto_lin_assembly
											.setVisibility(View.GONE);
								} else if (donatetoStr.equals("District")) {
									// District level needs districts of the chosen state, so they
									// are fetched here and the district row is shown.
									new GetDistrict().execute();
									donateto_lin_state
											.setVisibility(View.VISIBLE);
									donateto_lin_district
											.setVisibility(View.VISIBLE);
									donateto_lin_assembly
											.setVisibility(View.GONE);
								} else if (donatetoStr.equals("Vidhan Sabha")) {
									// Vidhan Sabha also fetches districts first. Assemblies are
									// fetched later from the district listener.
									new GetDistrict().execute();
									donateto_lin_state
											.setVisibility(View.VISIBLE);
									donateto_lin_district
											.setVisibility(View.VISIBLE);
									donateto_lin_assembly
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			// Records the picked district by the same index rule as the state spinner. For Vidhan
			// Sabha it then fetches assemblies.
			donateto_district_spin
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 is skipped here as well, so the first district entry
							// never becomes the selection.
							if (position > 0) {
								donateto_DistrictStr = dist_list[position];
								selected_dist = dist_ids[position];

								if (donatetoStr.equals("National")) {
									donateto_lin_state
											.setVisibility(View.VISIBLE);
									donateto_lin_district
											.setVisibility(View.VISIBLE);
									donateto_lin_assembly
											.setVisibility(View.GONE);
								} else if (donatetoStr.equals("State")) {
									donateto_lin_state
											.setVisibility(View.VISIBLE);
									donateto_lin_district
											.setVisibility(View.GONE);
									donateto_lin_assembly
											.setVisibility(View.GONE);
								} else if (donatetoStr.equals("District")) {
									donateto_lin_state
											.setVisibility(View.VISIBLE);
									donateto_lin_district
											.setVisibility(View.VISIBLE);
									donateto_lin_assembly
											.setVisibility(View.GONE);
								} else if (donatetoStr.equals("Vidhan Sabha")) {
									// GetAssembly builds its URL from selected_state, so the
									// assembly list follows the chosen state and not
									// selected_dist.
									new GetAssembly().execute();
									donateto_lin_state
											.setVisibility(View.VISIBLE);
									donateto_lin_district
											.setVisibility(View.VISIBLE);
									donateto_lin_assembly
											.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			donateto_assembly_spin
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// There is no position guard here, so position 0 is recorded too. Only
							// the name is kept; no assembly id is stored.
							donateto_AssemblyStr = assembly_list[position];

							if (donatetoStr.equals("National")) {
								donateto_lin_state.setVisibility(View.VISIBLE);
								donateto_lin_district
										.setVisibility(View.VISIBLE);
								donateto_lin_assembly.setVisibility(View.GONE);
							} else if (donatetoStr.equals("State")) {
								donateto_lin_state.setVisibility(View.VISIBLE);
								donateto_lin_district.setVisibility(View.GONE);
								donateto_lin_assembly.setVisibility(View.GONE);
							} else if (donatetoStr.equals("District")) {
								donateto_lin_state.setVisibility(View.VISIBLE);
								donateto_lin_district
										.setVisibility(View.VISIBLE);
								donateto_lin_assembly.setVisibility(View.GONE);
							} else if (donatetoStr.equals("Vidhan Sabha")) {
								donateto_lin_state.setVisibility(View.VISIBLE);
								donateto_lin_district
										.setVisibility(View.VISIBLE);
								donateto_lin_assembly
										.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			
			// Writes the chosen day into chequeDateBox through the shared formatter. Because the
			// box is not focusable, this dialog is the only input path.
			chequeDatePickerDialog = new DatePickerDialog(FormSubmission.this,
					new OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar newDate = Calendar.getInstance();
							// The picker's monthOfYear is zero-based, which matches Calendar.set,
							// so no adjustment is needed before formatting.
							newDate.set(year, monthOfYear, dayOfMonth);
							chequeDateBox.setText(dateFormatter.format(newDate.getTime()));
						}

					}, newCalendar.get(Calendar.YEAR), newCalendar
							.get(Calendar.MONTH), newCalendar
							.get(Calendar.DAY_OF_MONTH));

			// Same as the cheque dialog, but fills collectionDateBox. onCreate prefills that box
			// with today.
			collectionDatePickerDialog = new DatePickerDialog(FormSubmission.this,
					new OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, monthOfYear, dayOfMonth);
							collectionDateBox.setText(dateFormatter.format(newDate.getTime()));
						}

					}, newCalendar.get(Calendar.YEAR), newCalendar
							.get(Calendar.MONTH), newCalendar
							.get(Calendar.DAY_OF_MONTH));

			Recur_Chk = (CheckBox) findViewById(R.id.recur_chk);
			Datepicker_Layout = (LinearLayout) findViewById(R.id.datePicker);
			declareCheck = (CheckBox) findViewById(R.id.declarecheckBox);
			cheq_decl1 = (TextView) findViewById(R.id.cheq_decl1);
			cheq_decl2 = (TextView) findViewById(R.id.cheq_decl2);
			// These labels and fields are made visible further down only when modeofpayment is
			// "cheque".
			chequeNoLabel = (TextView) findViewById(R.id.textview5);
			chequeDateLabel = (TextView) findViewById(R.id.textview6);
			bankLabel = (TextView) findViewById(R.id.textview7);
			panNote = (TextView) findViewById(R.id.textview10);
			
			Datepicker_recurring = (EditText) findViewById(R.id.datepicker_recurring);
			nameBox = (EditText) findViewById(R.id.editText1);
			addressBox = (EditText) findViewById(R.id.editText2);
			mobileBox = (EditText) findViewById(R.id.editText3);
			amountBox = (EditText) findViewById(R.id.editText4);
			chequeNoBox = (EditText) findViewById(R.id.editText5);
			chequeDateBox = (EditText) findViewById(R.id.editText6);
			// TYPE_NULL stops typing into the cheque date box, so its value comes from the picker
			// dialog.
			chequeDateBox.setInputType(InputType.TYPE_NULL);

			bankBox = (AutoCompleteTextView) findViewById(R.id.editText7);

			// Wraps bankdetails, already loaded by getBankDetails, as the suggestion source.
			adapter_bank = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, bankdetails);
			bankBox.setAdapter(adapter_bank);
			// Records which suggestion was picked. Any later edit clears chosenBank through the
			// TextWatcher, so a non-null value means the text is still an unchanged suggestion.
			bankBox.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getting selected value from autocomplete of Bank

					String item = ((TextView) view).getText().toString();
					// indexOf matches the exact text, so a bank name that appears twice resolves
					// to its first index.
					int selectedPos = bankdetails.indexOf(item);
					bankIdselected = selectedPos;
					// id of selected bank

					chosenBank = bankBox.getText().toString();
					
				}
			});

			bankBox.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Any keystroke invalidates the earlier pick, forcing the focus-loss check
					// below to demand a suggestion again.
					chosenBank = null; // set as null if value is written other than
					// autocomplete
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// When focus leaves with typed text that was not picked from the list, the box is
			// cleared and the user is told to choose a suggestion. An empty box is left alone.
			bankBox.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (chosenBank == null) {
							if (bankBox.getText().toString().length() > 0) {
								bankBox.setText("");
								showAlert("Please choose from the suggestion.");
							}
							
						}
					}
				}
			});

			notesBox = (EditText) findViewById(R.id.editText8);
			collectionDateBox = (EditText) findViewById(R.id.editText9);
			panBox = (EditText) findViewById(R.id.editText10);
            collectionTimeBox = (EditText) findViewById(R.id.editText11);
			city = (EditText) findViewById(R.id.citytext);
			postcode=(EditText) findViewById(R.id.postcodeText);
			stateBox = (AutoCompleteTextView) findViewById(R.id.statespin);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, state_list);
			// Set adapter for AutoComplete
			stateBox.setAdapter(adapter);
			// Looks up the clicked text in state_list and stores that same string as statename.
			stateBox.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					List<String> l = Arrays.asList(state_list);
					ArrayList<String> al = new ArrayList<String>(l);
					// getting selected value from autocomplete
					String item = ((TextView) view).getText().toString();
					int selectedPos = al.indexOf(item);
					statename = al.get(selectedPos);
				}
			});
			// Function for restricting autocomplete
			stateBox.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (!hasFocus) {

						List<String> l = Arrays.asList(state_list);
						ArrayList<String> al = new ArrayList<String>(l);
						// On focus loss the text must equal an entry of state_list exactly and
						// case-sensitively. For example, "Delhi" is cleared because the list holds
						// "DELHI". An empty box passes.
						if (stateBox.getText().toString().length() > 0) {
							if (al.contains(stateBox.getText().toString()) == false) {
								stateBox.setText("");

								showAlert("You can not choose other options.");
							}
						}
					}
				}
			});
			
			emailbox = (EditText) findViewById(R.id.emailbox);
			// Prefills the collection time from the clock. The minute gets a leading zero and the
			// hour does not, so 9:05 shows "9:05" and 14:30 shows "14:30".
			Calendar mcurrentTime = Calendar.getInstance();
		    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		    int minute = mcurrentTime.get(Calendar.MINUTE);
		     if(minute<10)
		     {
		    	 collectionTimeBox.setText(hour + ":0" + minute);
		     }
		        else{
		        	collectionTimeBox.setText(hour + ":" + minute);
		        }
		    //----------------EditText OnFocusChange done here
		    nameBox.setOnFocusChangeListener(this);
		    // The activity's onFocusChange hides the keyboard on blur. A view holds one focus
		    // listener, so mobileBox's entry here is replaced by its own listener further down.
		    addressBox.setOnFocusChangeListener(this);
		    mobileBox.setOnFocusChangeListener(this);
		    amountBox.setOnFocusChangeListener(this);
		    chequeNoBox.setOnFocusChangeListener(this);
		    chequeDateBox.setOnFocusChangeListener(this);
		    notesBox.setOnFocusChangeListener(this);
		    collectionDateBox.setOnFocusChangeListener(this);
		    //-----------------Check Recurring Date Started From here
	        Recur_Chk.setOnClickListener(new View.OnClickListener() {
				
				// On each click, an empty recurring date is prefilled with today plus one calendar
				// month. A non-empty one is overwritten with server_recurring_date. The date row
				// then follows the checkbox's new state.
				public void onClick(View v) {
					Calendar cal = Calendar.getInstance();
			        cal.add(Calendar.MONTH, 1);
			        Date dt = cal.getTime();
			        // Default-locale formatter with the same dd-MM-yyyy pattern as dateFormatter.
			        SimpleDateFormat r_t = new SimpleDateFormat("dd-MM-yyyy");
		            Log.v(CommonUtilities.TAG, r_t.format(dt)); 
		            if(Datepicker_recurring.getText().toString().trim().equals("")){
		            	Datepicker_recurring.setText(r_t.format(dt));}
		            else{
		            	Datepicker_recurring.setText(server_recurring_date);
		            }
					if (Recur_Chk.isChecked()== true) {
						Datepicker_Layout.setVisibility(View.VISIBLE);
					} else {
						Datepicker_Layout.setVisibility(View.GONE);
					}
				}
			});
					
		    		    
		    // On blur, the number must be exactly ten digits and at least 1000000000. For example,
		    // "0123456789" parses to 123456789, falls below the bound, and is cleared with an
		    // alert.
		    mobileBox.setOnFocusChangeListener(new OnFocusChangeListener() {	
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (!hasFocus) {
						if (mobileBox.getText().toString().matches("[0-9]{10}")) {
							BigInteger b = new BigInteger(mobileBox.getText()
									.toString());
							BigInteger b1 = new BigInteger("1000000000");
							BigInteger b2 = new BigInteger("9999999999");
							int i = b.compareTo(b1);
							int j = b.compareTo(b2);
							// BigInteger.compareTo returns -1, 0 or 1, so this tests 1000000000 <=
							// number <= 9999999999.
							if ((i == 1 || i == 0) && (j == -1 || j == 0))
							{
								// A valid number starts a donor lookup only when online and when
								// no earlier lookup has parsed, so one successful lookup ends
								// further requests.
								if (cd.isConnectingToInternet()) {
									if(!webgetstatus){
								JSONObject json = new JSONObject();
								try {
									json.put("Number", mobileBox.getText().toString().trim());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								new SubmitThroughWeb().execute();
							       }
								}
								
							} else {

								mobileBox.setText("");

								showAlert("Please Enter a valid Mobile Number");
							}
						} else {
							mobileBox.setText("");
							showAlert("Please Enter a valid Mobile Number");

						}
					}
				}
			});
		    // A syntactically valid email also starts the lookup under the same online and
		    // webgetstatus conditions. The request sends both the mobile and the email text.
		    emailbox.setOnFocusChangeListener(new OnFocusChangeListener() {	
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (!hasFocus) {
								if(isValidEmail(emailbox.getText().toString())==true)
								{
								if (cd.isConnectingToInternet()) {
									if(!webgetstatus){
								new SubmitThroughWeb().execute();
							       }
								}
							}
								
							}
					}
				});
		    // Limits the amount to two decimals as the user types.
		    amountBox.addTextChangedListener(new TextWatcher() {

		        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		            
		          // Splits on the literal dot. If the part after it reaches three digits, the last
		          // character is removed; for example "12.345" becomes "12.34". setText calls this
		          // watcher again, but the second pass sees two decimals and stops.
		          if(amountBox.getText().toString().contains(".")){                      
		             String[] amnt= amountBox.getText().toString().split("\\.");
		             Integer lengthof = amnt.length;
		             if(lengthof > 1) {
		                if(amnt[1].length()>= 3){
		                  amountBox.setText(amountBox.getText().toString().substring(0, amountBox.getText().toString().length()-1));
		                  showAlert("Not a valid amount");
		                  return;
		                }
		               
		               }
		                      }

		           
		            try {     
		                StringBuilder sb = new StringBuilder(s.length());
		                sb.append(s);               
		                Integer.parseInt(sb.toString());

		            } catch(Exception e){
		              }                          
		            
		        }
		       
		        @Override public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

		        @Override public void afterTextChanged(Editable s) {  }

		    });
		    // Opens a 24-hour time picker starting at the current time. Minutes are padded the
		    // same way as the initial prefill.
		    collectionTimeBox.setOnClickListener(new View.OnClickListener() {       
		        @Override
		        public void onClick(View v) {
		            Calendar mcurrentTime = Calendar.getInstance();
		            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		            int minute = mcurrentTime.get(Calendar.MINUTE);       
		             TimePickerDialog mTimePicker;
		             mTimePicker = new TimePickerDialog(FormSubmission.this, new TimePickerDialog.OnTimeSetListener() {
		                @Override
		                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
		              if(selectedMinute<10)
		              {
		                collectionTimeBox.setText( selectedHour + ":0" + selectedMinute);
		              }
		                else{
		                	collectionTimeBox.setText( selectedHour + ":" + selectedMinute);  
		                }
		                }
		            }, hour, minute, true);//Yes 24 hour time
		            mTimePicker.setTitle("Select Time");
		            mTimePicker.show();  
		        }
		    });
			// The collection date defaults to today, so the field is never empty unless cleared.
			Calendar newDate = Calendar.getInstance();
			collectionDateBox.setText(dateFormatter.format(newDate.getTime()));
			
			// Hides the keyboard for the three picker-driven fields. With focus disabled below,
			// taps reach their click listeners and open dialogs.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(collectionDateBox.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(chequeDateBox.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(collectionTimeBox.getWindowToken(), 0);

			collectionDateBox.setFocusable(false);
			chequeDateBox.setFocusable(false);
			collectionTimeBox.setFocusable(false);

			collectionDateBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					collectionDatePickerDialog.show();
					

				}
			});
			chequeDateBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					chequeDatePickerDialog.show();

				}
			});

			
			// Cheque mode reveals the cheque number, date, bank, account and declaration texts.
			// Any other value keeps them hidden and titles the screen as a cash donation.
			if (modeofpayment.equals("cheque")) {
				getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cheque Donation</font>"));
				cheq_decl1.setVisibility(View.VISIBLE);
				cheq_decl2.setVisibility(View.VISIBLE);

				chequeNoLabel.setVisibility(View.VISIBLE);
				chequeDateLabel.setVisibility(View.VISIBLE);
				bankLabel.setVisibility(View.VISIBLE);
				chequeNoBox.setVisibility(View.VISIBLE);
				chequeDateBox.setVisibility(View.VISIBLE);
				bankBox.setVisibility(View.VISIBLE);
				account_edittext.setVisibility(View.VISIBLE);
				account_text.setVisibility(View.VISIBLE);
			} else {
				getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cash Donation</font>"));
				
			}

			
			submit = (Button) findViewById(R.id.submit);
			// A new dialog is built on every tap. The minimum date set on its picker greys out
			// days before now.
			Datepicker_recurring
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Calendar newCalendar = Calendar.getInstance();
							datePickerDialog = new DatePickerDialog(
									FormSubmission.this,
									new OnDateSetListener() {

										public void onDateSet(DatePicker datepick,
												int year, int monthOfYear,
												int dayOfMonth) {
											datepick.setMinDate(System.currentTimeMillis() - 1000);
											Calendar newDate = Calendar.getInstance();
											newDate.set(year, monthOfYear,
													dayOfMonth);
											// Replaces the shared dateFormatter with a
											// default-locale instance, so later cheque and
											// collection picks use it too.
											dateFormatter = new SimpleDateFormat(
													"dd-MM-yyyy");
											Datepicker_recurring.setText(dateFormatter
													.format(newDate.getTime()));
										}
									},

									newCalendar.get(Calendar.YEAR), newCalendar
											.get(Calendar.MONTH), newCalendar
											.get(Calendar.DAY_OF_MONTH));
							DatePicker dp = datePickerDialog.getDatePicker();
							dp.setMinDate(newCalendar.getTimeInMillis());
							datePickerDialog.setTitle("Select Date");
							datePickerDialog.show();

						}
					});

			
			  
			// Validates in order: recurring date, PAN if given, amount present, amount positive
			// with PAN required above 20000, then per-mode required fields, mobile, email, state,
			// declaration, bank for cheque, and pincode. After that it saves and moves to
			// FinalActivity.
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					 // A checked recurring box needs a date. Otherwise submission stops at the
					 // alert.
					 if(Recur_Chk.isChecked())
				      {
				      Recurring_Donation_Status="1";
				      if(Datepicker_recurring.getText().toString().trim().equals(""))
				      {
					      showAlert("Please Enter Recurring Donation Date.");
					      return;
				      }
				      }
				      else
				      {
				      Recurring_Donation_Status="0";
				      }
            		// Any PAN that is entered must match the PAN pattern, whatever the amount.
            		if(panBox.getText().toString().trim().length()>0)
               		{
        			Boolean validpan_flag=PANValidation(panBox.getText().toString().trim());
        				
        			if (!validpan_flag) {

        					showAlert("Please Enter Valid PAN Number.");
        					
        					 return;
        				}
        				
               		}
					// An empty amount skips every other check and only shows the alert at the end
					// of this handler.
					if (!amountBox.getText().toString().trim().equals("")) {
						
						// Amounts with a dot are parsed as float and whole amounts as int. For
						// example, "20000.5" exceeds 20000 and needs a PAN, while "20000" does
						// not.
						if(amountBox.getText().toString().contains("."))
						  {
						   if(Float.parseFloat(amountBox.getText().toString())<=0)
						    {
						    amountBox.setText("");
						    showAlert("Not A Valid Amount.");
						    return;
						    }
						   else
						        if(Float.parseFloat(amountBox.getText().toString())>20000)
						         {
						        	if(panBox.getText().toString().trim().length()>0)
						        		{
						        		Boolean validpan_flag=PANValidation(panBox.getText().toString().trim());
						        			if (!validpan_flag) {
						        
						        					showAlert("Please Enter Valid PAN Number.");
						        					
						        					 return;
						        				}
						        				
						                	}
						            else
						        	{
						            	showAlert("Please Enter PAN Number.");
				        					 return;
						        	}
						           
						         }
						  }
						  
						  else
						  {
						   
						        // Whole-number path of the same rule: zero or negative clears the
						        // box, and above 20000 a valid PAN is required.
						        if(Integer.parseInt(amountBox.getText().toString())<=0)
						          {
						           amountBox.setText("");
						           showAlert("Not A Valid Amount.");
						           return;
						          }
						        else
						        if(Integer.parseInt(amountBox.getText().toString())>20000)
						        {
						        	if(panBox.getText().toString().trim().length()>0)
					        		{
					        		Boolean validpan_flag=PANValidation(panBox.getText().toString().trim());
					        			if (!validpan_flag) {
					        
					        					showAlert("Please Enter Valid PAN Number.");
					        					
					        					 return;
					        				}
					        				
					                	}
					            else
					        	{
					            	showAlert("Please Enter PAN Number.");
			        					 return;
					        	}
					           
					         }
						  }
						  
						
						
						// Cheque mode also requires the cheque number, cheque date and bank on top
						// of the fields common to both modes.
						if (modeofpayment.equals("cheque")) {
							if (nameBox.getText().toString() != null
									&& nameBox.getText().toString().trim().length() > 0
									&& addressBox.getText().toString() != null
									&& addressBox.getText().toString().trim().length() > 0
									&& mobileBox.getText().toString() != null
									&& mobileBox.getText().toString().trim().length() > 0
									&& amountBox.getText().toString() != null
									&& amountBox.getText().toString().trim().length() > 0
									&& chequeNoBox.getText().toString() != null
									&& chequeNoBox.getText().toString().trim().length() > 0
									&& chequeDateBox.getText().toString() != null
									&& chequeDateBox.getText().toString().trim().length() > 0
									&& bankBox.getText().toString() != null
									&& bankBox.getText().toString().trim().length() > 0
									&& collectionDateBox.getText().toString() != null
									&& collectionDateBox.getText().toString().trim().length() > 0
									&& collectionTimeBox.getText().toString() != null
                                    && collectionTimeBox.getText().toString().trim().length() > 0
									&& city.getText().toString() != null
									&& city.getText().toString().trim().length() > 0
									&& stateBox.getText().toString() != null
									&& stateBox.getText().toString().trim().length() > 0) {
								
								//======Check for 10 digit mobile number
								if (isValidMobile(mobileBox.getText().toString()) == false) {
									// isValidMobile rejects the number, so the box is cleared
									// before the alert.
									mobileBox.setText("");
									showAlert("Mobile Number not valid.");
								} 
								
								else if(emailbox.getText().toString().length()>0 &&(isValidEmail(emailbox.getText().toString()) == false)) 
								{
									
									// Email is optional; only a non-empty value that fails the
									// pattern stops the submit.
									showAlert("Email address not valid.");
								}
								//========ReCheck user entered state is in its records and if state is not then error
								else if (checkState(stateBox.getText().toString().trim()) < 0)
								{
									// checkState needs an exact match in state_list, so free text
									// left in the box is cleared here.
									stateBox.setText("");
									showAlert("Please choose from the suggestion.");
								} else {
									try {
										if (amountBox.getText().toString().contains(".")) {
											String[] amnt = amountBox.getText()
													.toString().split("\\.");
											Integer lengthof = amnt.length;
											if (lengthof > 1) {
												if (amnt[1].length() >= 3) {
													showAlert("Not a valid amount");
												}
											}
										}

									} catch (Exception e) {
										Toast.makeText(FormSubmission.this,
												e.toString(), Toast.LENGTH_LONG)
												.show();
									}
									
									// The declaration must be ticked before the bank and pincode
									// checks and before any database write.
									if (!declareCheck.isChecked()) {
										showAlert("You Have to Check the Declaration.");
									} 
									else {
										//-------------Check Bank details exist in database or not 
										int bankid=checkBank(bankBox.getText().toString().trim());
										if (bankid < 0)
										{
											bankBox.setText("");
											showAlert("Please choose from the suggestion.");
										}
										else if (postcode.getText().toString().length() > 0 && (postcode.getText().toString().length() != 6))
										{
											// Pincode is optional, but a non-empty value must be
											// six characters long; "12345" is rejected.
											showAlert("Pincode is not valid.");
										}
										else{
											
									    // Opened here and closed after the row and its id are read
									    // back.
									    sampleDB = openOrCreateDatabase(
										                SAMPLE_DB_NAME, MODE_PRIVATE,
										                null);
									    
		                 if (modeofpayment.equals("cash")) {
							    int userid=0;

									Cursor cc = sampleDB
											.rawQuery(
													"SELECT * FROM user",
													null);

									if (cc != null) {
										if (cc.moveToFirst()) {
											do {
												userid = cc.getInt(0); // id column
												fundlimit = cc
														.getDouble(5);
												fundinhand = cc
														.getDouble(6);
											} while (cc
													.moveToNext());
										}
									}

									if ((fundinhand + Double
											.parseDouble(amountBox.getText()
													.toString())) > fundlimit) {
									
									
									    showAlert("You can not collect more than your fund limiAccording your fund limit, you can collect Rs."
													+ Double.toString(fundlimit - fundinhand));
									}
									ContentValues vb = new ContentValues();
									vb.put("fundinhand",
											(fundinhand + Double
													.parseDouble(amountBox
															.getText()
															.toString())));
									sampleDB
											.update("user",
													vb,
													"id = " + userid,
													null);
								}
                           // Cheque path row. serverid starts at 0 and methodofpost at
                           // "notposted".
                           ContentValues values_homedata = new ContentValues();
			                values_homedata.put("register","YES");
			                values_homedata.put("name",nameBox.getText().toString());
			                values_homedata.put("username", username);
			                values_homedata.put("address",addressBox.getText().toString());
			                values_homedata.put("number",mobileBox.getText().toString());
			                values_homedata.put("amount",amountBox.getText().toString());
			                values_homedata.put("methodofpost", "notposted");
			                values_homedata.put("notes", notesBox.getText().toString());//Notes data
			                values_homedata.put("collectiondate", collectionDateBox.getText().toString());
			                values_homedata.put("serverid",0); //id at server
			                values_homedata.put("senderno", senderno);
			                values_homedata.put("city", city.getText().toString());
			                values_homedata.put("state", stateBox.getText().toString());    
			                values_homedata.put("pincode", postcode.getText().toString());
			                values_homedata.put("panno", panBox.getText().toString());
			                values_homedata.put("email", emailbox.getText().toString());
			                
                                if (modeofpayment.equals("cash"))
                               {
                                    values_homedata.put("methodofpay", "cash");
                                    values_homedata.put("chqno", "NA");
                    				values_homedata.put("chqdate", "NA");
                    				values_homedata.put("chqbank", "NA");
                    				values_homedata.put("handover_status", "N/A");
                               }
                                else
                                {
                            		values_homedata.put("methodofpay", "cheque");
                            		
                            		values_homedata.put("chqno", chequeNoBox.getText().toString());
                					values_homedata.put("chqdate", chequeDateBox.getText().toString());
                					values_homedata.put("chqbank", bankBox.getText().toString());
                					values_homedata.put("handover_status", "notposted");
                                }
                              
                               
                     		// The new row's id is read back as the highest id in register. If
                     		// nothing can be read, lastId stays 0.
                     		sampleDB.insert("register", null, values_homedata);
                    		ContentValues data = new ContentValues();
                    		long lastId = 0;
                    		String query1 = "SELECT id from register order by id DESC limit 1";

                    		Cursor c1 = sampleDB.rawQuery(
                    				query1, null);

                    		if (c1 != null) {
                    			if (c1.moveToFirst()) {
                    				lastId = c1.getLong(0); // id column
                    			}
                    		}
                    		// Closed before the next activity starts. onDestroy closes it again
                    		// only if the reference is non-null.
                    		sampleDB.close();
                    		// Passes every form value onward, so FinalActivity needs no database
                    		// read for display.
                    		Intent i = new Intent(FormSubmission.this, FinalActivity.class);
                    		i.putExtra("name", nameBox
                    				.getText().toString());
                    		i.putExtra("username", username);
                    		i.putExtra("address", addressBox
                    				.getText().toString());
                    		i.putExtra("number", mobileBox
                    				.getText().toString());
                    		i.putExtra("amount", amountBox
                    				.getText().toString());
                    		i.putExtra("lastid", lastId);
                    		i.putExtra("modeofpay",
                    				modeofpayment);
                    		i.putExtra("notes", 
                    				notesBox.getText()
                    						.toString());
                    		i.putExtra("collectiondate",
                    				collectionDateBox.getText()
                    						.toString());
                    		i.putExtra("collectiontime",
                    				collectionTimeBox.getText()
                    						.toString());
                    		i.putExtra("pan", panBox.getText().toString());
                    		i.putExtra("city", 
                    				city
                    						.getText()
                    						.toString());
                    		i.putExtra("state",
                    				stateBox.getText()
                    						.toString());
                    		i.putExtra("email", 
                    				emailbox
                    						.getText().toString());
                            i.putExtra("post",postcode.getText().toString());
                            i.putExtra("recurring_info", Recurring_Donation_Status);
                            i.putExtra("Datepicker", Datepicker_recurring.getText().toString().trim());
                            i.putExtra("donateto", donatetoStr);
                            
                            // donatetovalue mirrors the level codes in onCreate. Deeper levels
                            // also carry the higher ones; for example, Vidhan Sabha sends state,
                            // district and assembly with value "8". National sends only "1".
                            if (donatetoStr.equals("State")) {
								i.putExtra("donatetostate", donateto_StateStr);
								i.putExtra("donatetovalue", "2");
							} else if (donatetoStr.equals("District")) {
								i.putExtra("donatetovalue", "4");
								i.putExtra("donatetostate", donateto_StateStr);
								i.putExtra("donatetodistrict",
										donateto_DistrictStr);
							} else if (donatetoStr.equals("Vidhan Sabha")) {
								i.putExtra("donatetovalue", "8");
								i.putExtra("donatetostate", donateto_StateStr);
								i.putExtra("donatetodistrict",
										donateto_DistrictStr);
								i.putExtra("donatetoassembly",
										donateto_AssemblyStr);
							} else {
								i.putExtra("donatetovalue", "1");
							}

                    		// Cheque-only extras, with the account number trimmed.
                    		if (modeofpayment.equals("cheque")) {
                    			i.putExtra("chqno",
                    					chequeNoBox.getText()
                    							.toString());
                    			i.putExtra("chqdate",
                    					chequeDateBox.getText()
                    							.toString());
                    			i.putExtra("chqbank",
                    					bankBox.getText()
                    							.toString());

                    			i.putExtra("account_no",
												account_edittext
														.getText().toString().trim());
                    		}
                    		i.putExtra("senderno", senderno);
                    		// finish follows startActivity, so Back from the next screen does not
                    		// return to this filled form.
                    		startActivity(i);

                    		// No need of Activity - finish
								FormSubmission.this.finish();

										}
									}
								}
							} else {
								// Shown when any required cheque-mode field is empty after
								// trimming.
								showAlert("You can not leave a field blank.");
							}
						} else {

							String s = "Cash Amount: "
									+ amountBox.getText().toString();

							// Cash mode requires the common fields only; no cheque number, date or
							// bank.
							if (nameBox.getText().toString() != null
									&& nameBox.getText().toString().trim().length() > 0
									&& addressBox.getText().toString() != null
									&& addressBox.getText().toString().trim().length() > 0
									&& mobileBox.getText().toString() != null
									&& mobileBox.getText().toString().trim().length() > 0
									&& amountBox.getText().toString() != null
									&& amountBox.getText().toString().trim().length() > 0
			                        && collectionDateBox.getText().toString() != null
									&& collectionDateBox.getText().toString().trim().length() > 0
									&& collectionTimeBox.getText().toString() != null
									&& collectionTimeBox.getText().toString().trim().length() > 0
									&& city.getText().toString() != null
									&& city.getText().toString().trim().length() > 0
									&& stateBox.getText().toString() != null
									&& stateBox.getText().toString().trim().length() > 0) {
								
								//=====Check Valid 10 digit mobile number
								if (isValidMobile(mobileBox.getText().toString()) == false) {
									// Same mobile rule as the cheque path: a number outside the
									// ten-digit range clears the box.
									mobileBox.setText("");
									showAlert("Mobile Number not valid.");
								}
								else if(emailbox.getText().toString().length()>0 &&(isValidEmail(emailbox.getText()
										.toString()) == false)) {
									
									showAlert("Email address not valid.");
								}
								//=====Check user entered state against the state list
								else if (checkState(stateBox.getText().toString().trim()) < 0)
								{
									stateBox.setText("");
									showAlert("Please choose from the suggestion.");
								} else {
									try {
										if (amountBox.getText().toString().contains(".")) {
											String[] amnt = amountBox.getText()
													.toString().split("\\.");
											Integer lengthof = amnt.length;
											if (lengthof > 1) {
												if (amnt[1].length() >= 3) {
													showAlert("Not a valid amount");
												}
											}
										}

									} catch (Exception e) {
										Toast.makeText(FormSubmission.this,
												e.toString(), Toast.LENGTH_LONG)
												.show();
									}
									//------------pin code  number validation start
								 if ((postcode.getText().toString().length() > 0) && (postcode.getText().toString().length() != 6))
								  {
									  // Cash mode checks the pincode before the declaration, and
									  // it has no bank check.
									  showAlert("Pincode is not valid.");
								  }
								 else if (!declareCheck.isChecked()) {
										showAlert("You Have to Check the Declaration.");
									} 
								else{
								    // Opened for the fund update and the register insert, and
								    // closed after lastId is read.
								    sampleDB = openOrCreateDatabase(
									                SAMPLE_DB_NAME, MODE_PRIVATE,
									                null);
								    
	                 // With cash mode and no parsed server figures, the limit comes from the local
	                 // user table. Otherwise the in-memory figures from CheckFundDetails are used.
	                 if (modeofpayment.equals("cash") && getDetailsfromweb==false)
	                 {
							    // Fund limit from the local user record
						    int userid=1;

								// The loop keeps the values of the last row read. Column 0 is the
								// id, 5 the fund limit and 6 the fund in hand. If the table is
								// empty, userid stays 1 and the previous figures remain.
								Cursor cc = sampleDB
										.rawQuery("SELECT * FROM user",
												null);

								if (cc != null) {
									if (cc.moveToFirst()) {
										do {
											userid = cc.getInt(0); // id column
											fundlimit = cc.getDouble(5);
											fundinhand = cc.getDouble(6);
										} while (cc.moveToNext());
									}
									cc.close();
								}
								// For example, with limit 5000, fund in hand 4200 and an amount of
								// 1000, the total 5200 exceeds the limit. The alert offers 800.0
								// and the submit returns before anything is saved.
								if ((fundinhand + Double.parseDouble(amountBox
										.getText().toString())) > fundlimit) {
									
						        	AlertDialog.Builder builder1 = new AlertDialog.Builder(FormSubmission.this);
									// The remaining allowance is shown only when positive; at or
									// below zero a plain refusal is shown.
									double result=fundlimit - fundinhand  ;
									if(result >0){
									builder1.setMessage("You can not collect more than your fund limit. According to record, you can collect Rs:- "+result);
									}else{
									    builder1.setMessage("You can not collect more than your fund limit");
									}
						        	builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int which) {
						                    dialog.dismiss();
						                }
						           });
						        	
						        	builder1.show();
								   
								   
								   // Returning here leaves the user row and the register table
								   // unchanged.
								   return;

								}
								ContentValues vb = new ContentValues();
								vb.put("fundinhand", (fundinhand + Double
										.parseDouble(amountBox.getText()
												.toString())));
								sampleDB.update("user", vb, "id = "
										+ userid, null);
                     }else{
                    	 // Fund limit received from the server
                    	 if ((fundinhand + Double.parseDouble(amountBox
										.getText().toString())) > fundlimit) {
							
							// Same limit rule, applied to the figures fetched from the server.
							AlertDialog.Builder builder1 = new AlertDialog.Builder(FormSubmission.this);
							double result=fundlimit - fundinhand  ;
							if(result >0){
							builder1.setMessage("You can not collect more than your fund limit. According to record, you can collect Rs:- "+result);
							}else{
								builder1.setMessage("You can not collect more than your fund limit");
							}
				        	builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                    dialog.dismiss();
				                }
				           });
				        	
				        	builder1.show();
							return;

							}
							// Adds the amount to fund in hand and also writes the server limit
							// into user row id 1, so the local table holds the latest server
							// figure.
							ContentValues vb = new ContentValues();
							vb.put("fundinhand", (fundinhand + Double
									.parseDouble(amountBox.getText()
											.toString())));
							vb.put("fundlimit", (fundlimit));
							
							sampleDB.update("user", vb, "id = 1" , null);
                     }
              // Cash path row. serverid starts at -1 here, where the cheque path uses 0.
              ContentValues values_homedata = new ContentValues();
   			values_homedata.put("register","YES");
                  values_homedata.put("name",nameBox.getText().toString());
                  values_homedata.put("username", username);
                  values_homedata.put("address",addressBox.getText().toString());
                  values_homedata.put("number",mobileBox.getText().toString());
				 values_homedata.put("amount",amountBox.getText().toString());
				 values_homedata.put("methodofpost", "notposted");
				 values_homedata.put("notes", notesBox.getText().toString());//Notes data
				 values_homedata.put("collectiondate", collectionDateBox.getText().toString());
				 values_homedata.put("serverid",-1); //id at server
				 values_homedata.put("senderno", senderno);
				 values_homedata.put("city", city.getText().toString());
				 values_homedata.put("state", stateBox.getText().toString());    
				 values_homedata.put("pincode",postcode.getText().toString());
				 values_homedata.put("panno", panBox.getText().toString());
				 values_homedata.put("email", emailbox.getText().toString());
				 
                  if (modeofpayment.equals("cash"))
                 {
                       values_homedata.put("methodofpay", "cash");
                       values_homedata.put("chqno", "NA");
	 				values_homedata.put("chqdate", "NA");
	 				values_homedata.put("chqbank", "NA");
	 				values_homedata.put("handover_status", "N/A");
                 }
                  else
                  {
               		values_homedata.put("methodofpay", "cheque");
               		values_homedata.put("chqno", chequeNoBox.getText().toString());
	 							values_homedata.put("chqdate", chequeDateBox.getText().toString());
	 							values_homedata.put("chqbank", bankBox.getText().toString());
	 							values_homedata.put("handover_status", "notposted");
                  }
                 
                 		// The row goes in after the fund update, so a refused amount never reaches
                 		// register.
                 		sampleDB.insert("register", null, values_homedata);
                		ContentValues data = new ContentValues();
                		long lastId = 0;
                		String query1 = "SELECT id from register order by id DESC limit 1";

                		// Reads back the highest id as this donation's id and closes the cursor.
                		Cursor c1 = sampleDB.rawQuery(query1, null);

                		if (c1 != null) {
                			if (c1.moveToFirst()) {
                				lastId = c1.getLong(0); // id column
                			}
                			c1.close();
                		}
                		sampleDB.close();
                		Intent i = new Intent(FormSubmission.this, FinalActivity.class);
                		i.putExtra("name", nameBox
			                										.getText().toString());
                		i.putExtra("username", username);
                		i.putExtra("address", addressBox.getText().toString());
			                i.putExtra("number", mobileBox.getText()
			                										.toString());
			                i.putExtra("amount", amountBox.getText()
			                										.toString());
                       i.putExtra("lastid", lastId);
                		i.putExtra("modeofpay",  modeofpayment);
                       i.putExtra("notes", notesBox
			                										.getText().toString());
			                i.putExtra("collectiondate", collectionDateBox
			                										.getText().toString());
			                i.putExtra("collectiontime", collectionTimeBox.getText().toString());
			                i.putExtra("pan", panBox
			                										.getText().toString());                     
			                i.putExtra("city", city
			                										.getText().toString());
			                i.putExtra("state", stateBox.getText()
			                										.toString());
			                 i.putExtra("email", emailbox.getText()
			                                           					.toString());
			                 i.putExtra("post", postcode.getText().toString());

			                i.putExtra("recurring_info", Recurring_Donation_Status);
			                i.putExtra("Datepicker", Datepicker_recurring.getText().toString().trim());
                            i.putExtra("donateto", donatetoStr);
							// Same level mapping as the cheque path. Cash mode adds no cheque
							// extras.
							if (donatetoStr.equals("State")) {
								i.putExtra("donatetostate", donateto_StateStr);
								i.putExtra("donatetovalue", "2");
							} else if (donatetoStr.equals("District")) {
								i.putExtra("donatetovalue", "4");
								i.putExtra("donatetostate", donateto_StateStr);
								i.putExtra("donatetodistrict",
										donateto_DistrictStr);
							} else if (donatetoStr.equals("Vidhan Sabha")) {
								i.putExtra("donatetovalue", "8");
								i.putExtra("donatetostate", donateto_StateStr);
								i.putExtra("donatetodistrict",
										donateto_DistrictStr);
								i.putExtra("donatetoassembly",
										donateto_AssemblyStr);
							} else {
								i.putExtra("donatetovalue", "1");
							}
							
							i.putExtra("senderno", senderno);
							// Starts the next screen and then finishes, as in the cheque path.
							startActivity(i);

							// No need of Activity - finish
							FormSubmission.this.finish();
								    }
								}
							} else {
								showAlert("You can not leave a field blank.");
							}

						}
					} else {
						// Reached only when the amount field is empty after trimming.
						showAlert("Please enter the Amount.");
					}

				}
			});		
			
	 }
	//==============pan Card Validation
	 
	 public final  static boolean PANValidation(String target) 
	 {
		   // The whole string must be five uppercase letters, four digits and one uppercase
		   // letter, case-sensitive. "ABCDE1234F" passes, "abcde1234f" fails, and any extra
		   // character fails.
		   Pattern pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
	     	  Matcher matcher=pattern.matcher(target);
	       
	     	 return matcher.matches();
	   
	   }
		  
	/**
	 * Null or empty input returns false before matching. Anything else must fully match Android's
	 * Patterns.EMAIL_ADDRESS.
	 */
	public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
	//==============Check Bank Name From Database
	public int checkBank(String bank_name)
	{
	  
	// Returns the exact, case-sensitive index of the name in bankdetails, or -1 when it is absent.
	// The first occurrence wins for duplicates.
	int selectedPos=0;
	selectedPos = bankdetails.indexOf(bank_name);
	if(selectedPos <0)
	{
	selectedPos=-1;    
	}
	return selectedPos; 
	}
	
	//=========Check Valid State From the state list
	public int checkState(String state_name)
	{
		 // Copies state_list into a list to use indexOf. The result is the exact-match index or
		 // -1.
		 int selectedPos1=0;
		 List<String> l = Arrays.asList(state_list);
		 ArrayList<String> al = new ArrayList<String>(l);		 
		 selectedPos1 = al.indexOf(state_name);
		 if(selectedPos1 <0)
		 {
			 selectedPos1=-1;    
		 }
		return selectedPos1;
	}
	
	//--------hide keyboard hide
	public void hideKeyboard(View view) {
		// Hides the soft keyboard attached to the given view's window.
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	
	/**
	 * Inflates the back menu into the action bar.
	 */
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

	           // The back item closes this screen without saving. The event still goes to super
	           // afterwards.
	           case R.id.action_back:
	              finish();
	               break;
           default:
               break;
          }
           return super.onOptionsItemSelected(item);
      }
	
	// ----------For 10 digit Mobile Number
		private static boolean isValidMobile(String phone)
		{
	        // The optional leading "+" is accepted because BigInteger parses it. For example,
	        // "+9876543210" passes, "0987654321" falls below the lower bound, and eleven digits
	        // exceed the upper bound.
	        if (!phone.matches("\\+?[0-9]+"))
	        	return false;
	        BigInteger b = new BigInteger(phone);
	        BigInteger b1 = new BigInteger("1000000000");
	        BigInteger b2 = new BigInteger("9999999999");
	        int i = b.compareTo(b1);
	        int j = b.compareTo(b2);

	        return (i==1 || i==0) && (j==-1 || j==0);
	    }
	// ----------For 10 digit Mobile Number End
		
		@Override
		protected void onDestroy() {
			// Closes the shared database handle if one was assigned. Every handle is also closed
			// earlier, after its own use.
			super.onDestroy();

			if (sampleDB != null)
			sampleDB.close();
		}
		
	//-------hide the keyboard when an edit text loses focus
	@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Hides the keyboard when one of the registered fields loses focus.
			if (!hasFocus) {
				hideKeyboard(view);
			}
		}
					
	//---------To show alert messsage at the top
		public void showAlert(String msg) {
			// Shows a one-button dialog without blocking. Callers return after it when the submit
			// must stop.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FormSubmission.this);
			builder.setMessage(msg);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}

		//--------Method to get Bank details from database
		public void getBankDetails() {

			// Reads every bankdetails row and appends column 2, the bank name, in cursor order. It
			// is called once from onCreate.
			sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME,
					MODE_PRIVATE, null);

			Cursor cc = sampleDB.rawQuery("SELECT * FROM bankdetails", null);

			if (cc != null) {
				if (cc.moveToFirst()) {
					do {
						String bankname = cc.getString(2); // bank name column
						bankdetails.add(bankname);
					} while (cc.moveToNext());
				}
				cc.close();
			}
			sampleDB.close();
		}
		//--------------Async taks for getting Fund in hand and Fund limit
		class CheckFundDetails extends AsyncTask<Void, Void, Void> {
			/**
			 * Stays "" if the request fails, and onPostExecute treats that like "Record not
			 * found".
			 */
			String resultofrequest = "";
			@Override
			protected Void doInBackground(Void... arg0) {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = null;
				// POSTs the sender number as the form field userinfo to the fund-limit endpoint.
				httppost = new HttpPost(CommonUtilities.URL + "fundLimits/ce/0");

				// Send user entered data to server code starts here
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair(
						"userinfo", senderno));
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try {
					CommonUtils utl = new CommonUtils(FormSubmission.this);
					// Cookies from loadSharedPreferencesCookie are copied into a fresh cookie
					// store on this client. A null list sends the request without them.
					List<Cookie> cookies = utl.loadSharedPreferencesCookie();
					if (cookies != null) {
						CookieStore mCookieStore = new BasicCookieStore();
						for (int i = 0; i < cookies.size(); i++) {
							mCookieStore.addCookie(cookies.get(i));
						}

						httpclient.setCookieStore(mCookieStore);
					}
					try {
						HttpResponse response = httpclient.execute(httppost);
						// Data Retrieved at server end and it is stored in the responseBody
						String responseBody = EntityUtils.toString(response
								.getEntity());

						resultofrequest = responseBody;
					} catch (ConnectException e) {
						fundinhand=0;
						fundlimit=0;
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
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				
				// "Record not found" in any case, or an empty body, zeros the figures and leaves
				// getDetailsfromweb false, so the cash submit falls back to the local table.
				if(resultofrequest.trim().equalsIgnoreCase("Record not found") || resultofrequest.equals(""))
				{
					fundinhand=0;
					fundlimit=0;
				}
				else{
				try {
						// Expects string fields fund_in_hand and fund_limit. For example,
						// {"fund_in_hand":"1500","fund_limit":"10000"} gives 1500.0 and 10000.0
						// and marks the figures as from the server.
						JSONObject obj = new JSONObject(resultofrequest.trim());
						fundinhand = Double
								.parseDouble(obj.getString("fund_in_hand"));
						fundlimit = Double.parseDouble(obj
								.getString("fund_limit"));
						
						getDetailsfromweb = true;
					} catch (JSONException e) {
						fundinhand=0;
						fundlimit=0;
						getDetailsfromweb = false;
						e.printStackTrace();
					}catch(Exception ex){
						
						getDetailsfromweb = false;
						ex.printStackTrace();
					}
				}
		}
		}
		
		//---------Async taks for geting State
		class GetState extends AsyncTask<Void, Void, Void> {
			
			/**
			 * The dialog is shown in onPreExecute on the UI thread and dismissed in onPostExecute.
			 */
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
				pd = ProgressDialog.show(FormSubmission.this, "", "Loading States ...",
						true);

			}

			@Override
			protected Void doInBackground(Void... arg0) {
				DefaultHttpClient httpclient = new DefaultHttpClient();
					String state_url = "";
				
				// The state list is fetched with an empty POST to the member endpoint.
				state_url = CommonUtilities.MEMBER_URL + "stateDistrictAssembly/type/state";

				HttpPost httppost = null;
					httppost = new HttpPost(state_url);
				

				try {
					try {
						HttpResponse response = httpclient.execute(httppost);
						String responseBody = EntityUtils.toString(response
								.getEntity());

						// The body must contain "datastring". That object is flattened by parse,
						// and the "names" and "ids" values become plain arrays.
						if (responseBody.contains("datastring")) {

							JSONObject data;
							try {
								data = new JSONObject(responseBody.toString())
										.getJSONObject("datastring");
								Map<String, String> out = new HashMap<String, String>();
								out = parse(data, out);

								// The value is an array's JSON text. After stripping brackets and
								// quotes, ["A","B"] becomes "A,B" and splits into {"A","B"}.
								String list = out.get("names").replace("[", "")
										.replace("]", "").replace("\"", "")
										.trim();
								state_lists = list.split(",");

								String[] state_id = out.get("ids")
										.replace("[", "").replace("]", "")
										.replace("\"", "").trim().split(",");
								state_ids = state_id;

								// ----for control block within thread
								try {
									// The adapter must be set on the UI thread. doInBackground
									// runs on a worker thread, so it posts the update.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											// This method runs in the UI thread,

											ArrayAdapter<String> donateto_state_adapter = new ArrayAdapter<String>(
													FormSubmission.this,
													android.R.layout.simple_spinner_dropdown_item,
													state_lists);

											donateto_state_spin
													.setAdapter(donateto_state_adapter);
										}
									});
								} catch (Exception e) {
									Log.v(CommonUtilities.TAG, "Exception:- " + e.toString());
								}
								// End -----for control block within thread
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							/*
							 * for control block within thread
							 */
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// A body without "datastring" shows an alert and dismisses the
									// dialog. onPostExecute checks isShowing again.
									showAlert("Unable to get States.");

									if (pd.isShowing() && pd != null) {
										pd.dismiss();
									}
								}
							});
							// End - for control block within thread
						}

					} catch (final ConnectException ce) {
						// A refused connection gets a toast, and the spinners keep their previous
						// lists.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// This method runs in the UI thread, it is executed on UI thread
								Toast.makeText(
										FormSubmission.this,
										"Connection Exception.Data send failed."
												+ ce.toString(),
										Toast.LENGTH_LONG).show();
							}
						});

					}
				} catch (final ClientProtocolException e1) {

					e1.printStackTrace();
				} catch (final IOException e1) {

					e1.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			}

			/**
			 * Flattens nested JSON into key/string pairs. Nested objects are recursed into and
			 * leaves are stored by their own key, so a key repeated at two depths keeps the value
			 * written last.
			 */
			public Map<String, String> parse(JSONObject json,
					Map<String, String> out) throws JSONException {

				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String val = null;
					try {
						// getJSONObject throws for a non-object value. The catch then reads it
						// with getString, which turns an array into its JSON text.
						JSONObject value = json.getJSONObject(key);
						parse(value, out);
					} catch (Exception e) {
						val = json.getString(key);
					}

					// val stays null for nested objects, so only leaves are stored.
					if (val != null) {
						out.put(key, val);
					}
				}
				return out;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// Closes the loading dialog however doInBackground ended.
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}

			}

			public String getCharacterDataFromElement(Element e) {
				Node child = ((Node) e).getFirstChild();
				if (child instanceof CharacterData) {
					CharacterData cd = (CharacterData) child;
					return cd.getData();
				}
				return "";
			}
		}
		
		// ---------Async taks for geting Assembly
		class GetAssembly extends AsyncTask<Void, Void, Void> {
			/**
			 * Same loading-dialog lifecycle as GetState.
			 */
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				pd = ProgressDialog.show(FormSubmission.this, "", "Getting Assembly...",
						true);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				String assembly_url = "";

					// The assembly list is requested for selected_state, the id set by the state
					// spinner.
					assembly_url = CommonUtilities.MEMBER_URL
							+ "stateDistrictAssembly/type/assembly/id_state/"
							+ selected_state;

				HttpPost httppost = null;
					httppost = new HttpPost(assembly_url);
				

				try {
					try {
						HttpResponse response = httpclient.execute(httppost);
						String responseBody = EntityUtils.toString(response
								.getEntity());

						if (responseBody.contains("datastring")) {

							JSONObject data;
							try {
								data = new JSONObject(responseBody.toString())
										.getJSONObject("datastring");
								Map<String, String> out = new HashMap<String, String>();
								out = parse(data, out);

								String list = out.get("names").replace("[", "")
										.replace("]", "").replace("\"", "")
										.trim();
								assembly_list = list.split(",");

								String[] dist_id = out.get("ids")
										.replace("[", "").replace("]", "")
										.replace("\"", "").trim().split(",");
								assembly_ids = dist_id;

								// A result whose only id is "0" leaves the assembly spinner's
								// current adapter in place.
								if ((assembly_ids[0].equals("0"))
										&& (assembly_ids.length == 1)) {
									// Do nothing
								} else {
									// ----for control block within thread
									try {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												// This method runs in the UI thread,

												ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
														FormSubmission.this,
														android.R.layout.simple_spinner_dropdown_item,
														assembly_list);

												donateto_assembly_spin
														.setAdapter(spinnerAdapter);
											}
										});
									} catch (Exception e) {
										Log.v(CommonUtilities.TAG,
												"Exception:- " + e.toString());
									}
									// End -----for control block within thread
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							/*
							 * for control block within thread
							 */
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// Shows the failure alert and dismisses the dialog on the UI
									// thread.
									showAlert("Unable to get Assembly.");

									if (pd.isShowing() && pd != null) {
										pd.dismiss();
									}
								}
							});
							// End - for control block within thread
						}

					} catch (final ConnectException ce) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// This method runs in the UI thread, it is executed on UI thread
								Toast.makeText(
										FormSubmission.this,
										"Connection Exception.Data send failed."
												+ ce.toString(),
										Toast.LENGTH_LONG).show();
							}
						});

					}
				} catch (final ClientProtocolException e1) {

					e1.printStackTrace();
				} catch (final IOException e1) {

					e1.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			}

			public Map<String, String> parse(JSONObject json,
					Map<String, String> out) throws JSONException {

				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String val = null;
					try {
						JSONObject value = json.getJSONObject(key);
						parse(value, out);
					} catch (Exception e) {
						val = json.getString(key);
					}

					if (val != null) {
						out.put(key, val);
					}
				}
				return out;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}

			}

			public String getCharacterDataFromElement(Element e) {
				Node child = ((Node) e).getFirstChild();
				if (child instanceof CharacterData) {
					CharacterData cd = (CharacterData) child;
					return cd.getData();
				}
				return "";
			}
		}
		
		// ---------Async taks for geting District
		class GetDistrict extends AsyncTask<Void, Void, Void> {
			/**
			 * Same loading-dialog lifecycle as GetState.
			 */
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
				pd = ProgressDialog.show(FormSubmission.this, "", "Getting District...",
						true);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				String district_url = "";

					// The districts are requested for selected_state, so the state must be chosen
					// first.
					district_url = CommonUtilities.MEMBER_URL
							+ "stateDistrictAssembly/type/district/id_state/"
							+ selected_state;

				HttpPost httppost = null;
					httppost = new HttpPost(district_url);
				

				try {
					try {
						HttpResponse response = httpclient.execute(httppost);
						String responseBody = EntityUtils.toString(response
								.getEntity());

						if (responseBody.contains("datastring")) {

							JSONObject data;
							try {
								data = new JSONObject(responseBody.toString())
										.getJSONObject("datastring");
								Map<String, String> out = new HashMap<String, String>();
								out = parse(data, out);

								String list = out.get("names").replace("[", "")
										.replace("]", "").replace("\"", "")
										.trim();
								dist_list = list.split(",");

								String[] dist_id = out.get("ids")
										.replace("[", "").replace("]", "")
										.replace("\"", "").trim().split(",");
								dist_ids = dist_id;

								// Logs how many district ids arrived before the empty-result check
								// below.
								Log.v(CommonUtilities.TAG, "No of district = "
										+ dist_ids.length);
								// As with assemblies, a lone "0" id keeps the district spinner's
								// current adapter.
								if ((dist_ids[0].equals("0"))
										&& (dist_ids.length == 1)) {
									// Do nothing
								} else {
									// ----for control block within thread
									try {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												// This method runs in the UI thread,

												ArrayAdapter<String> donateto_district_adapter = new ArrayAdapter<String>(
														FormSubmission.this,
														android.R.layout.simple_spinner_dropdown_item,
														dist_list);

												donateto_district_spin
														.setAdapter(donateto_district_adapter);
											}
										});
									} catch (Exception e) {
										Log.v(CommonUtilities.TAG,
												"Exception:- " + e.toString());
									}
									// End -----for control block within thread
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// Only the alert is shown here. The dialog is closed by
									// onPostExecute.
									showAlert("Unable to get District.");
								}
							});
							// End
						}

					} catch (final ConnectException ce) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// This method runs in the UI thread, it is executed on UI thread
								Toast.makeText(
										FormSubmission.this,
										"Connection Exception.Data send failed."
												+ ce.toString(),
										Toast.LENGTH_LONG).show();
							}
						});

					}
				} catch (final ClientProtocolException e1) {

					e1.printStackTrace();
				} catch (final IOException e1) {

					e1.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				return null;
			}

			public Map<String, String> parse(JSONObject json,
					Map<String, String> out) throws JSONException {

				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String val = null;
					try {
						JSONObject value = json.getJSONObject(key);
						parse(value, out);
					} catch (Exception e) {
						val = json.getString(key);
					}

					if (val != null) {
						out.put(key, val);
					}
				}
				return out;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}

			}

			public String getCharacterDataFromElement(Element e) {
				Node child = ((Node) e).getFirstChild();
				if (child instanceof CharacterData) {
					CharacterData cd = (CharacterData) child;
					return cd.getData();
				}
				return "";
			}
		}
		
		
    //--------Async taks for checking input value with web
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void> {
		String methodpost;
		/**
		 * Starts as "failure" and is replaced by the raw response body when a response arrives.
		 */
		String lookupResult = "failure";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the toast can be shown directly.
			Toast.makeText(FormSubmission.this,"Check for availability of User....",Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating HTTP client
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = null;

			// POSTs the lookup request as UTF-8 form fields.
			httppost = new HttpPost(CommonUtilities.URL+"getreguserDetails");

			// Send user entered data to server code starts here
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The fixed associate ID and password go with the current mobile and email text.
			// Either field may be empty when the other started the lookup.
			nameValuePairs.add(new BasicNameValuePair("associateID",
					"YOUR_ASSOCIATE_ID"));
			nameValuePairs.add(new BasicNameValuePair("associatepwd", "YOUR_ASSOCIATE_PASSWORD"));
			nameValuePairs.add(new BasicNameValuePair("MobileNumber", mobileBox
					.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("EmailID", emailbox.getText().toString()));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

			try {
				try {
					// Data Retrieved at server end and it is stored in the
					// responseBody
					HttpResponse response = httpclient.execute(httppost);
					String responseBody = EntityUtils.toString(response
							.getEntity());

					lookupResult = responseBody;

					// Strips tags with a non-greedy pattern and removes every square bracket. For
					// example, "<p>[{...}]</p>" becomes "{...}".
					String finalres = lookupResult.toString()
							.replaceAll("\\<.*?>", "").replace("[", "")
							.replace("]", "").trim();
					// A bare "2" gets a toast. The JSON parse below then fails on "2", so
					// webgetstatus stays false and later focus losses can retry.
					if (finalres.trim().equals("2")) {

						runOnUiThread(new Runnable() {
							public void run() {
								try {
									Toast.makeText(FormSubmission.this,
											"User Detail is not Available. ",
											Toast.LENGTH_LONG).show();
									
								} catch (Exception e) {
								}
							}
						});
					}

					try {
						// A body that parses as an object is copied into the form on the UI
						// thread.
						final JSONObject obj = new JSONObject(finalres);

						runOnUiThread(new Runnable() {
							public void run() {
								try {
									amountBox.setText(obj.getString("amount"));
									nameBox.setText(obj.getString("Name"));
									mobileBox.setText(obj.getString("mobile"));
									emailbox.setText(obj.getString("email"));
									addressBox.setText(obj.getString("Address"));
									// The state box takes the State_id value and the city box the
									// District_id value, exactly as returned.
									stateBox.setText(obj.getString("State_id"));
									city.setText(obj.getString("District_id"));
									
									obj.getString("recurring_status");
									obj.getString("recurring_date");
									// Kept so the recurring checkbox can restore this date later.
									server_recurring_date=obj.getString("recurring_date");
									
									//-------------START TO CHECK RECURRING STATUS
								   if(obj.getString("recurring_status").equals("1"))
								   {
									   // A recurring status of "1" ticks the box, shows the date
									   // row and fills the server date. Any other value clears
									   // them.
									   Recur_Chk.setChecked(true);
									   Datepicker_recurring.setText(obj.getString("recurring_date"));
									   Datepicker_Layout.setVisibility(View.VISIBLE);
								   }
								   else{
									   Recur_Chk.setChecked(false);
									   Datepicker_Layout.setVisibility(View.GONE);
									   Datepicker_recurring.setText("");  
								   }
								} catch (Exception e1) {
								}
							}
						});
						// Set as soon as the object parses, before the posted UI update runs. A
						// missing key inside that update is caught, and the fields after it are
						// left unset.
						webgetstatus = true;

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (ConnectException e) {
					// A refused connection only shows a toast. webgetstatus stays false, so a
					// later focus loss tries again.
					runOnUiThread(new Runnable() {
						public void run() {
								Toast.makeText(FormSubmission.this,
										"Connection Exception.Data send failed.",
										Toast.LENGTH_LONG).show();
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

		@Override
		protected void onPostExecute(Void result) {
			// All results are applied through runOnUiThread in doInBackground, so nothing is left
			// to do here.
			super.onPostExecute(result);
		}
	}
}
//----------------Activity Ends here
