/*
 * Confirms a recorded donation and lets the user send follow-up choices for it or move to another
 * screen. onCreate reads the donor name, payment method and transaction id from the launching
 * intent, labels the back button with the payment kind and wires up four buttons. Submit packs the
 * checked boxes into flag and runs donorRegistration, which posts flag and the transaction id to
 * the server. On a reply of exactly 1 it returns to FormSubmission for a new donation of the same
 * method. The other three buttons each open another screen and finish this one.
 */
package com.brimeria.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationConformation extends SherlockActivity 
{
    /**
     * Filled from the launching intent's donor_name and idtransaction extras; id_transaction
     * identifies the donation in the request.
     */
    String donorName,id_transaction;
    TextView donor_name;
    Button submitButton,backButton,paymentMenuButton,mainMenuButton;
    /**
     * Base value 1, to which checkbox 1, 2 and 3 add 1, 2 and 4. On every tap the sent value
     * is 2 to 8; boxes 1 and 3 give 1+1+4 = 6.
     */
    Integer flag=1;
    /**
     * methodofpayment is forwarded to FormSubmission unchanged, while paymentMenu is only its
     * display form for the back button.
     */
    String methodofpayment,paymentMenu;
    CheckBox chk1,chk2,chk3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_conformation);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Donation Confirmation</font>"));
        
        donor_name=(TextView)findViewById(R.id.textView1);
        
        donorName=getIntent().getStringExtra("donor_name");
        donor_name.setText(donorName);
        methodofpayment=getIntent().getStringExtra("methodofpayment");
        id_transaction=getIntent().getStringExtra("idtransaction");
        Log.v("ONMESSAGE"," methodofpayment : "+methodofpayment+" id_transaction "+id_transaction+" donorName " +donorName);
        submitButton=(Button)findViewById(R.id.button1);
        backButton=(Button)findViewById(R.id.button2);
        paymentMenuButton=(Button)findViewById(R.id.button3);
        mainMenuButton=(Button)findViewById(R.id.button4);
        // The intent must carry methodofpayment, because a missing extra makes toLowerCase throw.
        // The comparison ignores case, so CASH and cash both give Cash. Any other value leaves
        // paymentMenu null, and the label then reads New null Donation.
        if(methodofpayment.toLowerCase().equals("cash"))
        {
            paymentMenu="Cash";
        }
        if(methodofpayment.toLowerCase().equals("cheque"))
        {
            paymentMenu="Cheque";
        }
        
        backButton.setText("New "+paymentMenu +" Donation");
        chk1=(CheckBox)findViewById(R.id.checkBox1);
        chk2=(CheckBox)findViewById(R.id.checkBox2);
        chk3=(CheckBox)findViewById(R.id.checkBox3);
        
        submitButton.setOnClickListener(new View.OnClickListener() {     
        @Override
        public void onClick(View v) {
           
            // Reset on each tap so earlier selections do not accumulate; with all three boxes
            // checked the value is 1+1+2+4 = 8.
            flag=1;
            if (chk1.isChecked()) 
            flag += 1;
            if (chk2.isChecked()) 
                flag += 2;
             if (chk3.isChecked()) 
                flag += 4;
             
            // With no box checked, the unchanged base value 1 is never sent; a toast asks for a
            // choice instead.
            if(chk1.isChecked() || chk2.isChecked() || chk3.isChecked())
            {
                new donorRegistration().execute();
            }
            else
            {
                Toast.makeText(DonationConformation.this, "Please Choose one.", Toast.LENGTH_LONG).show();
            }
        }
    });
            
        
        // Starts a fresh donation form with the same payment method.
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DonationConformation.this, FormSubmission.class);
                intent.putExtra("modeofpayment",methodofpayment);
                startActivity(intent);
                finish();
            }
        });
        
        paymentMenuButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DonationConformation.this, PaymentOptions.class);
                startActivity(intent);
                finish();
            }
        });
        
        // Unlike the contact screen, this intent carries no username extra.
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DonationConformation.this, USerProfile.class);
                startActivity(intent);
                finish();
            }
        });
            
    }
    
    
        /**
         * Runs the submission on a background thread and hands the raw reply back to the UI thread
         * through responseText.
         */
        class donorRegistration extends AsyncTask<Void, Void, Void>
        {
            @Override
            protected void onPreExecute() 
            {
                super.onPreExecute();
                
            }
    
        /* Sends the chosen flags for the transaction to the server */
    
            @Override
            protected Void doInBackground(Void... param) 
            {
                // The object is created before any put, so if a put fails json still holds the
                // earlier keys and toString below still works.
                JSONObject json =null;
                
                try {
                    json = new JSONObject();
                    json.put("flag", flag);
                    json.put("transaction_id", id_transaction);
                    Log.v("ONMESSAGE"," flag : "+flag+" id: "+id_transaction);
            } catch (JSONException e) {
                Log.v("ONMESSAGE", "Error creating json object " + e.toString());
            }
            DefaultHttpClient httpclient = new DefaultHttpClient();
             HttpPost httppost = new HttpPost(CommonUtilities.BASE_URL + "user/donorRegd/");
              List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
              // Both values travel together as one form field named donorinfo.
              nameValuePairs.add(new BasicNameValuePair("donorinfo", json.toString()));
              try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                try {
                    // This entity replaces the one set just above, so the body is sent UTF-8
                    // encoded.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    final String responseBody = EntityUtils.toString(response.getEntity());
                    // responseText starts activities, so it is posted to the UI thread rather than
                    // called here.
                    runOnUiThread(new Runnable() {
                        public void run() 
                        {
                            responseText(responseBody);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged; no message reaches the user and the screen stays
                    // as it was.
                    Log.v("ONMESSAGE","Exception3 : "+e.toString());
                }
            } catch (Exception e) {
                Log.v("ONMESSAGE","Exception4 :  "+e.toString());
            }
        return null;
    }
 
        protected void responseText(String responseBody) 
        {
            Log.v("ONMESSAGE","responseBody1 : "+responseBody);
            // Only the exact body 1 counts as success. A reply with spaces or a newline around it,
            // or any other text, leaves the user on this screen with no feedback.
            if(responseBody.equals("1"))
            {
                Intent intent = new Intent();
                intent.setClass(DonationConformation.this, FormSubmission.class);
                intent.putExtra("modeofpayment",methodofpayment);
                startActivity(intent);
                finish();
            }
        }
        protected void onPostExecute(Void unused) 
            {
                super.onPostExecute(unused);
                
            }
        }
}
