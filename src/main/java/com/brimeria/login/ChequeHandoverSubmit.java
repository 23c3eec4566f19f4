/*
 * Lets the user pick locally recorded cheques and hand them to a recipient entered by mobile
 * number. A background task loads unposted cheques from register.sqlite into a checkbox list. The
 * "select all" box and per-row checkboxes toggle the shared CheckedCheques selection flags. The
 * submit button gathers the selected rows into sendlist, and SendChequeDepositDetails posts their
 * server ids as JSON to the server. After a response it marks each row 'sent' locally and records
 * the handover. It then always opens ChequeHandoverConfirm for the same recipient and finishes
 * this screen.
 */
package com.brimeria.login;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChequeHandoverSubmit extends SherlockActivity {
//Declare Variables
	ArrayList<CheckedCheques> dataList;
	/**
	 * Selected cheques collected by the submit button. It is never cleared, so pressing submit
	 * twice adds the same rows again before sending.
	 */
	ArrayList<CheckedCheques> sendlist;
	private SQLiteDatabase sampleDB;
	private final String MyPREFERENCES = "AAPFORM" ;
	String sender_no,Uname;
	CheckBox ch;
	EditText recipientEdit;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.chequehandover);
	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
	getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cheque Handover</font>"));
   
	sendlist = new ArrayList<CheckedCheques>();
    recipientEdit = (EditText)findViewById(R.id.recenumber);
	ch = (CheckBox)findViewById(R.id.selectAll);
	
	// Both values default to "" when the preference was never saved. sender_no is later sent as-is
	// in the JSON body.
	SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	Uname = prfs.getString("username","");
	sender_no = prfs.getString("senderno","");
	
	// Generate list View from ArrayList
	dataList = new ArrayList<CheckedCheques>();
	displayListView();
	
	checkButtonClick();
	
	ch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
		   @Override
		   public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) 
		   {
		    // Both branches flip every row in dataList and then notify. The adapter's override
		    // copies dataList into its own list, so the checkboxes redraw with the new state.
		    if( isChecked )
		    {
		     for( int i = 0; i < dataList.size(); i++ )
		      (dataList.get( i )).setSelected(true);
		     dataAdapter.notifyDataSetChanged();
		    }
		    else
		    {
		     for( int i = 0; i < dataList.size(); i++ )
		      (dataList.get( i )).setSelected(false);
		     dataAdapter.notifyDataSetChanged();
		    }

		   }
		 } );
	
	
}

/**
 * Stays null until GetChequeDetails.onPostExecute runs. The select-all listener and the submit
 * button both dereference it, so they depend on the load having finished.
 */
MyCustomAdapter dataAdapter = null;

private void displayListView() {
	 new GetChequeDetails().execute();
	}


class GetChequeDetails extends AsyncTask<Void,Void,Void>
{
	 ArrayList<CheckedCheques> chequeList = new ArrayList<CheckedCheques>();
	 @Override
	 protected Void doInBackground(Void... arg0) {
		 sampleDB =  openOrCreateDatabase(SAMPLE_DB_NAME,MODE_PRIVATE, null);
		 // SELECT * means the column indices below rely on the register table's physical column
		 // order.
		 Cursor cc = sampleDB.rawQuery( "SELECT * FROM register WHERE methodofpay = 'cheque' AND handover_status = 'notposted'" , null);
		 if(cc != null && cc.moveToFirst()){
			 do{
				 // Rows whose column 15 (used as serverid) is 0 are skipped, so only cheques that
				 // already carry a non-zero server id can be handed over.
				 if((cc.getInt(15) != 0)){
				 // Indices used: 0 is id, 9 is cheque number, 10 is date, 11 is bank, and 15 is
				 // the server id that is later sent to the server.
				 chequeList.add(new CheckedCheques(cc.getInt(0), cc.getString(9), cc.getString(10),  cc.getString(11),false, cc.getInt(15)));
				 }
			 }while(cc.moveToNext());
		 }
		 android.util.Log.v("ONMESSAGE", "Size of list is "+ chequeList.size());
		 return null;
	 }
	 
	 @Override
	protected void onPostExecute(Void result) {
		   super.onPostExecute(result);
		 dataAdapter = new MyCustomAdapter(ChequeHandoverSubmit.this,
				     R.layout.listview_row, chequeList);
				   ListView listView = (ListView) findViewById(R.id.listView1);
				   // Assign adapter to ListView
				   listView.setAdapter(dataAdapter);
				   
				  
				   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				    @Override
				    public void onItemClick(AdapterView<?> parent, View view,
				      int position, long id) {
				     Toast.makeText(ChequeHandoverSubmit.this,
				       "Clicked on " + position,
				       Toast.LENGTH_LONG).show();
				    }
				   });
	}
}






private class MyCustomAdapter extends ArrayAdapter<CheckedCheques> {
 
   private ArrayList<CheckedCheques> chequeList = new ArrayList<CheckedCheques>();
   
  
   public MyCustomAdapter(Context context, int textViewResourceId,
     ArrayList<CheckedCheques> chequeList) {
   super(context, textViewResourceId, chequeList);
   this.chequeList.addAll(chequeList);
   // This is how dataList gets its rows: the activity list is filled only through this
   // constructor.
   ChequeHandoverSubmit.this.dataList.addAll(chequeList);
   vi = LayoutInflater.from(context);
  }
 
  private class ViewHolder {
   TextView code;
   CheckBox name;
  }
 
  LayoutInflater vi;
  
  
  @Override
  public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      chequeList.clear();
      chequeList.addAll(dataList);
  }
  
  
 /**
  * Recycles row views through the ViewHolder stored in the view's tag. The click listener is
  * attached only when a view is first inflated. Each bind sets the checkbox tag to the current
  * cheque, so the shared listener always updates the row it is showing now.
  */
 @Override
  public View getView(int position, View convertView, ViewGroup parent) {
   ViewHolder holder = null;
   Log.v("ConvertView", String.valueOf(position));
 
   if (convertView == null) {
    convertView = vi.inflate(R.layout.listview_row, parent, false);
 
    holder = new ViewHolder();
    holder.code = (TextView) convertView.findViewById(R.id.code);
    holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
    convertView.setTag(holder);
    holder.name.setOnClickListener( new View.OnClickListener() {  
     public void onClick(View v) {  
      CheckBox cb = (CheckBox) v ;  
      CheckedCheques cheque = (CheckedCheques) cb.getTag();  
      Toast.makeText(getApplicationContext(),
       "Clicked on Checkbox: " + cb.getText() +
       " is " + cb.isChecked(),
       Toast.LENGTH_LONG).show();
      // Writes the checkbox state back into the model object. The submit button reads selection
      // from the model, not from the views.
      cheque.setSelected(cb.isChecked());
     }  
    });
 
   } 
   else {
    holder = (ViewHolder) convertView.getTag();
   }
 
   CheckedCheques cheque = chequeList.get(position);
   holder.code.setText(" (" + cheque.chequebank  + ")");
   holder.name.setText(cheque.chequeno);
   // The view must be reset from the model on every bind. Otherwise a recycled row would keep the
   // previous cheque's check state.
   holder.name.setChecked(cheque.isSelected());
   holder.name.setTag(cheque);
 
   return convertView;
 
  }

}
@Override
protected void onDestroy() {
	super.onDestroy();
	if(sampleDB != null)
	sampleDB.close();
}

/**
 * Only checks length, 6 to 13 characters inclusive. For example "12345" (5) fails and "9876543210"
 * (10) passes. Digits are not checked.
 */
private static boolean isValidMobile(String phone)
{
    boolean check;
    if(phone.length() >= 6 && phone.length() <= 13)
         {
         check = true;
        }else
        {
         check = false;
     }
    return check;
}

 
private void checkButtonClick() {
	

	Button myButton = (Button) findViewById(R.id.findSelected);
	myButton.setOnClickListener(new View.OnClickListener() {

	  @Override
	  public void onClick(View v) {
		  // A blank or whitespace-only number shows a toast and stops. A number of the wrong
		  // length makes the click simply return with no message.
		  if (recipientEdit.getText().toString()
                  .trim() == null
                  || recipientEdit.getText().toString()
                  .trim().length() <= 0) {
           Toast.makeText(ChequeHandoverSubmit.this,
                   "You can not leave a blank field.",
                   Toast.LENGTH_LONG).show();
		  
		  }
		  else if(!isValidMobile(recipientEdit.getText().toString())){
			  return;
		  }
	      else {
	   StringBuffer responseText = new StringBuffer();
	   responseText.append("The following were selected...\n");
	   // Opened on the UI thread here and used later by SendChequeDepositDetails in the
	   // background. onDestroy closes whatever handle the field holds last.
	   sampleDB =  openOrCreateDatabase(SAMPLE_DB_NAME,MODE_PRIVATE, null);
	   // Reads the adapter's private copy, which holds the same CheckedCheques objects whose flags
	   // the checkboxes set.
	   ArrayList<CheckedCheques> chequeList = dataAdapter.chequeList;
	   for(int i=0;i<chequeList.size();i++){
	    CheckedCheques cheque = chequeList.get(i);
	    if(cheque.isSelected()){
	     sendlist.add(cheque);
	     responseText.append("\n" + cheque.chequeno);
	    }
	   
	   }
	 
	   Toast.makeText(getApplicationContext(),
	     responseText, Toast.LENGTH_LONG).show();
	   
	   new SendChequeDepositDetails().execute();
	   
	  }
	 }
	});

	}

class SendChequeDepositDetails extends AsyncTask<Void,Void,Void>
{
	protected void onPreExecute() {
		super.onPreExecute();
		
		Toast.makeText(ChequeHandoverSubmit.this, "Sending Data.Wait For server response..",Toast.LENGTH_LONG).show();
	}
	@Override
	protected Void doInBackground(Void... arg0) {
		//JSON building Starts
		int i;
		JSONObject json = new JSONObject();
		JSONArray dataField = new JSONArray();
		
		// Each selected cheque becomes {"chequeid": serverid}. A put failure is only logged, and
		// the empty object is still added to the array.
		for(i=0;i<sendlist.size();i++){
			JSONObject json_perField = new JSONObject();
			try {
				json_perField.put("chequeid",sendlist.get(i).serverid);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataField.put(json_perField);
		}
			    
		try {
			json.put("chequelist",dataField);
			json.put("sender_no",sender_no);
			json.put("donor_no", recipientEdit.getText().toString());
			// The whole payload goes as one form field, "collectiondata", holding the JSON text.
			// Example: two cheques with server ids 7 and 9 give chequelist
			// [{"chequeid":7},{"chequeid":9}] alongside sender_no, donor_no, type "5" and
			// method_of_post "app".
			json.put("type","5");
			json.put("method_of_post", "app");
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.v("ONMESSAGE","Sent data is " +json.toString());
	  // JSON building ENDS
		
		//HTTP connections starts
	  HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost(CommonUtilities.URL+"insertSMS");
        
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
      nameValuePairs.add(new BasicNameValuePair("collectiondata",json.toString()));
    
      try {
      	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      	try {
      	try {
      	// Replaces the entity set just above with one encoded as UTF-8, so the request is sent
      	// with this second encoding.
      	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
     		HttpResponse response = httpclient.execute(httppost);
     		String responseBody = EntityUtils.toString(response.getEntity());
     		Log.d("ONMESSAGE", "response " + responseBody );
     	    
     		// Runs after any HTTP response, whatever its status or body. For each sent cheque, its
     		// register row becomes 'sent' and a (recepientnumber, chequeid) row is inserted into
     		// chequehandover. That is the join ChequeHandoverConfirm queries.
     		for(i=0;i<sendlist.size();i++){
     			ContentValues cv = new ContentValues();
     			ContentValues cv1 = new ContentValues();
     			cv.put("handover_status", "sent");
     			cv1.put("recepientnumber",recipientEdit.getText().toString());
     			cv1.put("chequeid", sendlist.get(i).id);
     			
     			// The where clause is built from an int id, so it is a plain number such as "id =
     			// 12".
     			sampleDB.update("register",cv, "id = " + sendlist.get(i).id, null);
     			sampleDB.insert("chequehandover",null, cv1);
     	    	
     		}
     		
     		runOnUiThread(new Runnable() {
     		public void run() {
     			Toast.makeText(ChequeHandoverSubmit.this, "Request sent through Web request.",Toast.LENGTH_LONG).show();
     		}
     		});
   		   
    		 	      	
    	} catch (ConnectException ce) {
    		runOnUiThread(new Runnable() {
     		public void run() {
     		Toast.makeText(ChequeHandoverSubmit.this, "Data send failed.",Toast.LENGTH_LONG).show();
     		}
     		});
    	}
     	
      } catch (ClientProtocolException e) {
      	e.printStackTrace();
      	
      } catch (IOException e) {
      	e.printStackTrace();
      	
      }
      
        	
      }catch (UnsupportedEncodingException e) {
      	e.printStackTrace();
      }
	  // HTTP Part ENDS
      
      return null;
    }
   /**
    * Runs whether the send succeeded or failed. It passes the typed number as "receName", so the
    * confirm screen lists whatever handovers the local tables now show for it.
    */
   protected void onPostExecute(Void result) {
	   Intent k = new Intent(ChequeHandoverSubmit.this,ChequeHandoverConfirm.class);
	   k.putExtra("receName",recipientEdit.getText().toString());
	   startActivity(k);
	   ChequeHandoverSubmit.this.finish();
	   super.onPostExecute(result);
   }
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.backmenu, menu);
    return true;
}

/**
 * Back closes the screen and still falls through to the superclass handler.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        case R.id.action_back:
            finish();
            break;
    }
    return super.onOptionsItemSelected(item);
}

}
