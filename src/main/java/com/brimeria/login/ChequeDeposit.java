/*
 * Lists undeposited cheque records from the local register.sqlite database, lets the user tick
 * some of them, and posts them to the server with a bank name, date, time and note.
 * GetChequeDetails reads the rows on a background thread and hands them to MyCustomAdapter. The
 * select-all box and the row check boxes then change each cheque's selection flag in place. The
 * deposit button gathers the ticked cheques into sendlist and starts SendChequeDepositDetails.
 * That task uploads them and, only on a reply beginning with "success", marks each row sent and
 * records a handover row. The sampleDB handle is shared by the loader, the upload and onDestroy,
 * which closes it.
 */
package com.brimeria.login;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChequeDeposit extends SherlockActivity {
	/**
	 * Both values are read from the AAPFORM shared preferences in onCreate, with an empty string
	 * when the key is missing; sender_no goes into every deposit request.
	 */
	String Uname,sender_no;
	private final String MyPREFERENCES = "AAPFORM" ;
	EditText bankNameEdit,dateEdit,timeEdit,noteEdit;
	CheckBox ch;
	Button b1;
	private DatePickerDialog chqbankPickerDialog;
    private SimpleDateFormat dateFormatter;
    private static final String SAMPLE_DB_NAME = "register.sqlite";
    private SQLiteDatabase sampleDB = null;
    /**
     * Stays null until the loader's onPostExecute runs, so the select-all box and the deposit
     * button both expect the loader to have finished.
     */
    MyCustomAdapter dataAdapter = null;
    /**
     * dataList holds the same CheckedCheques objects the adapter shows and is the list select-all
     * walks; sendlist is refilled with the ticked cheques on each deposit click and read by the
     * upload task on its worker thread.
     */
    ArrayList<CheckedCheques> sendlist,dataList; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chequedeposit);
		sendlist = new ArrayList<CheckedCheques>();
		
		dataList = new ArrayList<CheckedCheques>();
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cheque Deposit</font>"));	
		
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES,MODE_PRIVATE);
        Uname = prfs.getString("username", "");
        
        sender_no = prfs.getString("senderno", "");
        
		bankNameEdit = (EditText)findViewById(R.id.bankNameText);
		dateEdit = (EditText)findViewById(R.id.dateTextData);
        timeEdit = (EditText)findViewById(R.id.timeTextData);
        noteEdit = (EditText)findViewById(R.id.noteTextData);
        
        // Hides the keyboard for the date and time fields, which are also made non-focusable
        // below, so a tap opens a picker instead of text entry.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dateEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(timeEdit.getWindowToken(), 0);

        dateEdit.setFocusable(false);
        timeEdit.setFocusable(false);
        
        b1 = (Button) findViewById(R.id.chequedeposit);
        ch = (CheckBox) findViewById(R.id.selectAlldepo);
        
        // Sets every cheque's flag through dataList and lets the adapter redraw; because dataList
        // and the adapter hold the same objects, the row check boxes follow.
        ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    for(int i=0;i<dataList.size();i++)
                    {
                        dataList.get(i).setSelected(true);
                    }
                    dataAdapter.notifyDataSetChanged();
                }
                else
                {
                    for(int i = 0; i < dataList.size(); i++)
                    {
                        dataList.get(i).setSelected(false);
                    }
                    dataAdapter.notifyDataSetChanged();
                }
            }
        });
        
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        
        // All four text fields must be non-blank after trimming; only then is the selection
        // collected and the upload started, otherwise a toast asks for the missing input.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
        	public void onClick(View v) {
                if(bankNameEdit.getText().toString() != null && bankNameEdit.getText().toString().trim().length() > 0 && dateEdit.getText().toString() != null && dateEdit.getText().toString().trim().length() > 0 && timeEdit.getText().toString() != null && timeEdit.getText().toString().trim().length() > 0 && noteEdit.getText().toString() != null && noteEdit.getText().toString().trim().length() > 0)	
                {		
                    StringBuffer responseText = new StringBuffer();
                    Log.v("ONMESSAGE","Bank Name: - "+bankNameEdit.getText().toString()+" Date:- "+dateEdit.getText().toString()+" Time:- "+timeEdit.getText().toString()+" Notes:- "+noteEdit.getText().toString());
                    
                    responseText.append("The following were selected...\n");
                    
                    // Reuses the handle the loader opened; opens one only when none is open.
                    if (sampleDB == null || !sampleDB.isOpen())
                        sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
                    
                    ContentValues cv = new ContentValues();
                    ContentValues cv1 = new ContentValues();
                    
                    // Cleared first, so a repeated click never sends a cheque twice in one
                    // request; the loop copies every ticked cheque in list order and adds its
                    // number to the toast.
                    sendlist.clear();
                    ArrayList<CheckedCheques> chequeList = dataAdapter.chequeList;
                    for(int i=0;i<chequeList.size();i++){
                        CheckedCheques cheque = chequeList.get(i);
                        if(cheque.isSelected()){
                            sendlist.add(cheque);
                        }
                        if(cheque.isSelected()){
                            responseText.append("\n" + cheque.chequeno );
                        }
                    }
                    Toast.makeText(getApplicationContext(), responseText, Toast.LENGTH_LONG).show();

                    // The task reads sendlist and the four fields when it runs, so they must be
                    // filled before this call.
                    new SendChequeDepositDetails().execute();
                }
                else
                {
                    Toast.makeText(ChequeDeposit.this, "You can not leave a blank field.", Toast.LENGTH_LONG).show();
                }
			}
    	});
        
        // The picker is built once here with the current year, month and day, so it opens on the
        // date of this onCreate.
        Calendar newCalendar = Calendar.getInstance();
        chqbankPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
        	
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month index is zero-based, like Calendar's, so index 0 becomes 01
                // in the dd-MM-yyyy text.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                dateEdit.setText(dateFormatter.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        
        dateEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chqbankPickerDialog.show();
			}
		});
        
        timeEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts at the current time in 24-hour mode; the text is built without zero
				// padding, so 9 hours and 5 minutes becomes 9:5.
				Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(ChequeDeposit.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    	timeEdit.setText( selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
			}
		});
        
        
        // Loads the cheque rows in the background; the list and its adapter exist only after that
        // task's onPostExecute.
        displayListView();
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Closes whichever handle the loader or the deposit click left open.
	        if (sampleDB != null)
	        {	
	            sampleDB.close();
	        }
	    }
	 
	private void displayListView() 
	{
		new GetChequeDetails().execute();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);	 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back item finishes the activity; every item then also goes to the default handling.
		switch (item.getItemId()) {
	    	case R.id.action_back:
	    		finish();
	        	break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reads cheque rows on a worker thread into its own list, then builds the adapter and binds it
	 * to the ListView on the UI thread.
	 */
	class GetChequeDetails extends AsyncTask<Void, Void, Void>
	{
		ArrayList<CheckedCheques> chequeList = new ArrayList<CheckedCheques>();	
		@Override
		protected Void doInBackground(Void... params) {
				
           // Assigns the shared field, so the deposit click and the upload reuse this handle and
           // onDestroy closes it.
           sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
           
           // Only cheque payments whose handover_status is notposted are listed; rows the upload
           // marks sent drop out the next time the screen loads.
           Cursor cc = sampleDB.rawQuery("SELECT * FROM register WHERE methodofpay = 'cheque' AND handover_status = 'notposted'", null);

           if (cc != null && cc.moveToFirst()){
               do{
            	   
                   // when getting the data from the cursor, you must specify which data element you want...
                   // the index is dependent upon the columns you did (or did not) query on 
                   if(cc.getInt(15)!= 0)
                   {
                       // Every cheque starts unticked; the constructor receives columns 0, 9, 10,
                       // 11 and 15 of the row.
                       chequeList.add(new CheckedCheques(cc.getInt(0),cc.getString(9),cc.getString(10),cc.getString(11),false,cc.getInt(15)));
                   }
               }while (cc.moveToNext());
           }
           cc.close();
           Log.v("ONMESSAGE","Size of list is " + chequeList.size());
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			//create an ArrayAdapter from the cheque list
			dataAdapter = new MyCustomAdapter(ChequeDeposit.this, R.layout.listview_row, chequeList);
			ListView listView = (ListView) findViewById(R.id.listView1);
			// Assign adapter to ListView
			listView.setAdapter(dataAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
					{
						// When clicked, show a toast with the clicked position
						Toast.makeText(ChequeDeposit.this,"Clicked on "+position, Toast.LENGTH_LONG).show();
					}
			});
		}
	}
	
	/**
	 * Draws each cheque as a check box labelled with its number, next to a text showing its bank
	 * in parentheses, and writes check box taps back into the cheque's selected flag.
	 */
	private class MyCustomAdapter extends ArrayAdapter<CheckedCheques> 
    {
        /**
         * A private copy of the rows, which getView reads; the superclass keeps the list passed
         * in.
         */
        private ArrayList<CheckedCheques> chequeList = new ArrayList<CheckedCheques>();
        LayoutInflater vi;
        public MyCustomAdapter(Context context, int textViewResourceId,ArrayList<CheckedCheques> chequeList)
        {
            super(context, textViewResourceId, chequeList);
            this.chequeList.addAll(chequeList);
            // Appends rather than replaces, so dataList grows each time an adapter is built.
            dataList.addAll(chequeList);
            vi = LayoutInflater.from(context);
        }

        @Override
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        	chequeList.clear();
        	chequeList.addAll(dataList);
        }
        
        private class ViewHolder
        {
            TextView code;
            CheckBox name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	Log.v("ConvertView", String.valueOf(position));
            // A fresh row view gets a new holder and one click listener; a recycled view brings
            // back its stored holder.
            ViewHolder holder = null; 
            if (convertView == null) {
            	convertView = vi.inflate(R.layout.listview_row, parent, false);
                 holder = new ViewHolder();
                 holder.code = (TextView) convertView.findViewById(R.id.code);
                 holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
                 convertView.setTag(holder);
                 
                 // The cheque is found through the check box's tag, which is set on every bind
                 // below, so a recycled box updates the cheque it currently shows.
                 holder.name.setOnClickListener( new View.OnClickListener() {  
                	 public void onClick(View v) {  
                         CheckBox cb = (CheckBox) v ;   
                         CheckedCheques cheque = (CheckedCheques) cb.getTag();  
                         Toast.makeText(getApplicationContext(),"Clicked on Checkbox: " + cb.getText() +" is " + cb.isChecked(),Toast.LENGTH_LONG).show();  
                         cheque.setSelected(cb.isChecked());
                     }  
               });  
            } 	else {
                 holder = (ViewHolder) convertView.getTag();
            }
            
            CheckedCheques cheque = chequeList.get(position);  
            holder.code.setText(" (" +  cheque.chequebank + ")");  
            holder.name.setText(cheque.chequeno);  
            // setChecked does not fire the click listener, so binding a row never changes a
            // cheque's flag.
            holder.name.setChecked(cheque.isSelected());  
            holder.name.setTag(cheque); 
            return convertView;
        }
    }
	
	/**
	 * Uploads the chosen cheques; sent stays false unless the server replies with success, and
	 * onPostExecute uses it to decide whether to leave the screen.
	 */
	class SendChequeDepositDetails extends AsyncTask<Void, Void, Void>
	{
		boolean sent = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled while the request runs, so a second tap cannot start a parallel upload;
			// onPostExecute enables it again.
			b1.setEnabled(false);
			Toast.makeText(ChequeDeposit.this, "Sending Data..Please wait for server response..", Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject json=new JSONObject();   
		    JSONArray dataField = new JSONArray();
		    
		    // Builds one object per ticked cheque holding only its server id, so two ticked
		    // cheques give a chequelist array of two chequeid objects.
		    for (int i = 0; i < sendlist.size(); i++)
		    {
		           JSONObject json_perField = new JSONObject();
		           try {
		                  json_perField.put("chequeid",sendlist.get(i).serverid);     
					} catch (JSONException e) {
						e.printStackTrace();
					}
		           dataField.put(json_perField);
		    }	    
		    // The date and time are sent as the text shown in the fields; type is the fixed string
		    // 4 and method_of_post is app.
		    try {
		    	json.put("chequelist", dataField);
		    	json.put("cheque_bankname", bankNameEdit.getText().toString());
		    	json.put("cheque_date", dateEdit.getText().toString());
		    	json.put("transaction_time",timeEdit.getText().toString());
		    	json.put("message", noteEdit.getText().toString());
		    	json.put("method_of_post", "app");
		    	json.put("sender_no", sender_no);
		    	json.put("type", "4");
		    	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		    Log.v("ONMESSAGE", "Sent data is "+json.toString());
			
			HttpClient httpclient = new DefaultHttpClient();
			
			String url = CommonUtilities.URL+"insertSMS";
		    
			HttpPost httppost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The whole JSON travels as one form field named collectiondata.
			nameValuePairs.add(new BasicNameValuePair("collectiondata", json.toString()));
			try {
				
					// The UTF-8 entity set below replaces this one, so only that encoding reaches
					// the server; this call is what the UnsupportedEncodingException catch covers.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					try {
						try {
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			    			HttpResponse response = httpclient.execute(httppost);
			    			String responseBody = EntityUtils.toString(response.getEntity());
			    		    Log.d("ONMESSAGE", "response "+responseBody);
			    		    // Any reply that does not start with success counts as a failure: a
			    		    // toast is shown and nothing local changes, so the cheques stay
			    		    // listed.
			    		    if(!responseBody.startsWith("success"))
			    		    {
			    		    	runOnUiThread(new Runnable() {
			    		    		public void run() {
			    		    			Toast.makeText(ChequeDeposit.this, "data send failed.", Toast.LENGTH_LONG).show();
			    		    		}
			    		    	});
			    		    	return null;
			    		    }
			    		    
			    			// Runs once the server answers with success.
			    			ContentValues cv = new ContentValues();
			    			ContentValues cv1 = new ContentValues();
			    			// For each sent cheque, the register row matched by its local id
			    			// becomes sent, and a chequehandover row links that id to the bank
			    			// name entered; cv and cv1 are reused because each put overwrites the
			    			// same keys.
			    			for(int i = 0; i < sendlist.size(); i++)
			    			{
			    				cv.put("handover_status", "sent");
			    				 
		    	    			 cv1.put("recepientnumber", bankNameEdit.getText().toString());
		    	    			 cv1.put("chequeid", sendlist.get(i).id);
			    				sampleDB.update("register", cv, "id = "+sendlist.get(i).id, null);
			    				sampleDB.insert("chequehandover", null, cv1);
			    			}
			    			runOnUiThread(new Runnable() {
    			    		     public void run() {
    			    		    	 Toast.makeText(ChequeDeposit.this, "Request sent through Web request.", Toast.LENGTH_LONG).show();
    			    		     }
    			    		});
			    			sent = true;
			    			return null;
						}catch (ConnectException e) {
							runOnUiThread(new Runnable() {
			    		     public void run() {
			    		    	 Toast.makeText(ChequeDeposit.this, "data send failed.", Toast.LENGTH_LONG).show();
			    		     }
			    		});
						}
						
					} catch (ClientProtocolException e) {
						// Protocol errors are only logged, with no toast.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
			    		     public void run() {
			    		    	 Toast.makeText(ChequeDeposit.this, "data send failed.", Toast.LENGTH_LONG).show();
			    		     }
			    		});
					}
					
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Re-enabled in every case, before the success check.
			b1.setEnabled(true);
			// Once the upload succeeded, opens the confirmation screen with the bank name and
			// closes this one; after a failure this screen stays for another try.
			if(sent)
			{
				Intent intent = new Intent(ChequeDeposit.this, ChequeHandoverConfirm.class);

				intent.putExtra("receName", bankNameEdit.getText().toString());
				
				startActivity(intent);
				finish();
			}
			
			super.onPostExecute(result);
		}		
	}	
}
