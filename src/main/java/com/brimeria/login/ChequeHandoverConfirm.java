/*
 * Shows the cheques already handed over to one recipient. onCreate takes the recipient from the
 * launching intent's "receName" extra and then starts GetChequeDetails. That task queries the
 * local register.sqlite off the UI thread, joining chequehandover to register for rows with status
 * 'sent'. On the UI thread it wraps the results in MyCustomAdapter and attaches it to the list.
 * The sampleDB field carries the open database from doInBackground to onPostExecute, which closes
 * it once the list is built.
 */
package com.brimeria.login;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

public class ChequeHandoverConfirm extends SherlockActivity {
MyCustomAdapter dataAdapter = null;
String receName;
ArrayList<CheckedCheques> dataList;
TextView tv;
private SQLiteDatabase sampleDB;
private static final String SAMPLE_DB_NAME = "register.sqlite";
	
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.chequehandconfirm);
	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
	getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cheque Confirm List</font>"));
    
	dataList = new ArrayList<CheckedCheques>();
	Intent in = getIntent();
	// If the extra is absent this is null, and String.valueOf in the query then binds the
	// four-letter text "null", so no rows match.
	receName = in.getStringExtra("receName");
	
	tv = (TextView)findViewById(R.id.recetext);
	tv.setText("Recepient Name: - "+ receName);
	new GetChequeDetails().execute();
	
	
	
}

/**
 * Keeps a private copy of the rows and also appends them to the activity's dataList. dataList is
 * the source that notifyDataSetChanged copies back from.
 */
private class MyCustomAdapter extends ArrayAdapter<CheckedCheques> {
	 
	   private ArrayList<CheckedCheques> chequeList = new ArrayList<CheckedCheques>();
	   
	  
	   public MyCustomAdapter(Context context, int textViewResourceId,
	     ArrayList<CheckedCheques> chequeList) {
	   super(context, textViewResourceId, chequeList);
	   this.chequeList.addAll(chequeList);
	   // dataList is never cleared here, so each new adapter adds its rows on top of whatever
	   // dataList already holds.
	   ChequeHandoverConfirm.this.dataList.addAll(chequeList);
	   vi = LayoutInflater.from(context);
	  }
	 
	  private class ViewHolder {
	   TextView code;
	   ImageButton info;
	  }
	 
	  LayoutInflater vi;
	  
	  
	  @Override
	  public void notifyDataSetChanged() {
	      super.notifyDataSetChanged();
	      // After a notify, the private copy is rebuilt from dataList, so it always ends up
	      // matching the activity list rather than the list passed to the constructor.
	      chequeList.clear();
	      chequeList.addAll(dataList);
	  }
	  
	  
}

	  class GetChequeDetails extends AsyncTask<Void,Void,Void>
	   {
		  /**
		   * Filled in doInBackground and read in onPostExecute. AsyncTask runs these in that
		   * order, so the UI thread sees the finished list.
		   */
		  ArrayList<CheckedCheques> chequeList = new ArrayList<CheckedCheques>();
		   @Override
		   protected Void doInBackground(Void... arg0) {
			   sampleDB =  openOrCreateDatabase(SAMPLE_DB_NAME,MODE_PRIVATE, null);
			   // Recipient number is bound as an argument rather than concatenated into the SQL
			   Cursor cc = sampleDB.rawQuery("SELECT  r.id, r.chqno, r.chqdate, r.chqbank, r.handover_status, r.serverid FROM chequehandover c, register r WHERE c.recepientnumber=? AND c.chequeid=r.id AND r.handover_status='sent'", new String[]{String.valueOf(receName)});
			   if(cc != null && cc.moveToFirst()){
				   do{
					   // Column indices follow the SELECT list: 0 id, 1 chqno, 2 chqdate, 3
					   // chqbank, 5 serverid. Column 4 (handover_status) is fetched but not read,
					   // and every row starts unselected.
					   chequeList.add(new CheckedCheques(cc.getInt(0), cc.getString(1), cc.getString(2),  cc.getString(3),false, cc.getInt(5)));
				   }while(cc.moveToNext());
			   }
			   android.util.Log.v("ONMESSAGE", "Size of list in confirmed list is"+ chequeList.size());
			   return null;
		   }
		   
		   @Override
		protected void onPostExecute(Void result) {
			   super.onPostExecute(result);
			   dataAdapter = new MyCustomAdapter(ChequeHandoverConfirm.this,
					     R.layout.listrowconfirmhand, chequeList);
					   ListView listView = (ListView) findViewById(R.id.listforconfirm);
					   
					   
					   listView.setAdapter(dataAdapter);
					   
					  
					   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					    @Override
					    public void onItemClick(AdapterView<?> parent, View view,
					      int position, long id) {
					     Toast.makeText(ChequeHandoverConfirm.this,
					       "Clicked on " + position,
					       Toast.LENGTH_LONG).show();
					    }
					   });
					   // Safe to close at this point because all rows were copied out of the
					   // cursor into chequeList during doInBackground.
					   sampleDB.close();
		}
		   
	   }
}
