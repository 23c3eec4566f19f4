/*
 * Runs a contact screen that lets the signed-in user send a categorised message to a server
 * endpoint. onCreate reads the saved username, fills the category spinner and, when online, starts
 * GetRefer. GetRefer posts to the referer-info endpoint, shows the referer phone number and
 * replaces contact_mail with the address the server returns. The send button checks that the
 * message is not blank and that a connection exists, then runs sendMail, which posts the username,
 * contact_mail, category and body along with stored cookies. Background work reaches views only
 * through runOnUiThread, and a successful send opens USerProfile and closes this screen.
 */
package com.brimeria.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends SherlockActivity {
    EditText mailcontent;
    Button mailsendButton;
    ConnectionDetector cd;
    String Uname;
    /**
     * Name of the preferences file the username is read from; it is opened in private mode.
     */
    private final String MyPREFERENCES = "AAPFORM";
    /**
     * Default recipient sent with every message. GetRefer overwrites it in the background with the
     * server's contact_email, so the value a send uses depends on whether GetRefer has finished by
     * the time sendMail's background step runs.
     */
    String contact_mail="contact@company.example";
    Spinner category;
    TextView txtview;
    String textnote;
    /**
     * Spinner entries; the selected one becomes the message subject in sendMail.
     */
    String[] category_array={"Feedback","Suggestion","Bug"};
    /**
     * mailSent is written by sendMail in the background and read in onPostExecute. It is true
     * only when the reply contains "Mail sent Successfully".
     */
    boolean getflag=false,mailSent=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactus_layout);
        cd=new ConnectionDetector(ContactUsActivity.this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'> Contact Us </font>"));
        txtview=(TextView)findViewById(R.id.txtview);

        mailcontent=(EditText)findViewById(R.id.mailcontent);
        category=(Spinner)findViewById(R.id.category);
        mailsendButton=(Button)findViewById(R.id.mailsendButton);
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // A missing username yields an empty string, so Uname is never null here. The trim strips
        // stray spaces before the name goes into the request body and the referer URL path.
        Uname = prefs.getString("username", "");
        Uname=Uname.trim();

        category=(Spinner)findViewById(R.id.category);
         ArrayAdapter<String> adapter_category = new ArrayAdapter<String>(ContactUsActivity.this,
                 android.R.layout.simple_spinner_item,category_array);
        category.setAdapter(adapter_category);


        mailsendButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.v(CommonUtilities.TAG,"Category :"+category.getSelectedItem().toString());
                // Whitespace-only text counts as empty, matching the trim applied again when the
                // body is sent.
                if(mailcontent.getText().toString().trim().equals(""))
                {
                    showAlert("Please provide Mail Content");
                }
                else
                {
                    if(cd.isConnectingToInternet())
                    {
                        // Each tap starts a new task, but the button stays disabled while one is
                        // in flight, which blocks repeat sends.
                        new sendMail().execute();
                    }
                    else
                        showAlert("There is no Internet Connection.");
                }
                
            }
        });
        // The referer lookup runs once per creation. When offline, the screen keeps the default
        // contact_mail and shows no referer text.
        if(cd.isConnectingToInternet())
        {
            new GetRefer().execute();
        }
        else
            showAlert("There is no Internet Connection.");



        
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
        // Closes the screen, then still passes the item to the superclass, whose return value is
        // used.
        case R.id.action_back:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getSupportMenuInflater().inflate(R.menu.backmenu, menu);
            // Returning true makes the inflated back item visible.
            return true;
    }
    /**
     * Builds a dialog with a single OK button that only dismisses it. Because it touches views,
     * sendMail wraps its calls from the background thread in runOnUiThread.
     */
    public void showAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactUsActivity.this);

        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }


    /**
     * Posts the message on a background thread and reports the outcome through mailSent, which
     * onPostExecute reads on the UI thread.
     */
    class sendMail extends AsyncTask<Void, Void, Void>
    {
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled here and re-enabled in onPostExecute, whatever the outcome.
            mailsendButton.setEnabled(false);
        };
        @Override
        protected Void doInBackground(Void... unused) {
            Log.v(CommonUtilities.TAG, "doin background of send mail");
            JSONObject json =null;
            try {
                // Subject and body are taken from the spinner and text field when the background
                // step runs, not when the button was tapped.
                json = new JSONObject();
                json.put("username", Uname);
                json.put("email", contact_mail);
                json.put("subject", category.getSelectedItem().toString().trim());
                json.put("body", mailcontent.getText().toString().trim());

            } catch (JSONException e) {
                Log.v(CommonUtilities.TAG, "Error creating json object " + e.toString());
                e.printStackTrace();
            }
            List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(5);
            // The whole JSON object travels as one form field named data, which is UTF-8
            // form-encoded below.
            nameValuePairs.add(new BasicNameValuePair("data", json.toString()));

            Log.v(CommonUtilities.TAG, "nameValuePairs : " + nameValuePairs);
            try {

                DefaultHttpClient httpclient = new DefaultHttpClient();
                Log.v(CommonUtilities.TAG, "Sending URL : " + CommonUtilities.BASE_URL + "user/contactAdmin");
                HttpPost httppost = new HttpPost(CommonUtilities.BASE_URL + "user/contactAdmin");
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    Log.v(CommonUtilities.TAG, "Request for sending mail: " + nameValuePairs);
                    try {
                        CommonUtils utl = new CommonUtils(ContactUsActivity.this);
                        // Cookies saved through CommonUtils are copied into a fresh store so the
                        // request carries the stored session. When the call returns null, no
                        // stored cookies are added.
                        List<Cookie> cookies = utl.loadSharedPreferencesCookie();
                        if (cookies != null) {
                            CookieStore cookieStore = new BasicCookieStore();
                            for (int i = 0; i < cookies.size(); i++)
                                cookieStore.addCookie(cookies.get(i));
                            httpclient.setCookieStore(cookieStore);
                                
                        }
                        HttpResponse response = httpclient.execute(httppost);
                        String responseBody = EntityUtils.toString(response.getEntity());
                        Log.v(CommonUtilities.TAG, "Response after sendMail : "+responseBody.toString());
                        // The outcome is decided by a substring match on the raw body. "Mail sent
                        // Successfully" sets mailSent, "Provide all data" shows its own alert, and
                        // any other reply just clears mailSent. On the "Provide all data" path
                        // onPostExecute also shows its retry alert, so the user sees two dialogs.
                        if(responseBody.contains("Mail sent Successfully"))
                        {
                            mailSent=true;
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    showAlert("Mail sent Successfully.");
                                }
                            });

                        }
                        else if(responseBody.contains("Provide all data"))
                        {
                            mailSent=false;
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    showAlert("Please Provide all data");
                                }
                            });

                        }
                        else
                        {
                            mailSent=false;
                        }
                        
                    }   catch (ClientProtocolException e) {
                        // Failures here are only printed, and mailSent keeps its earlier value,
                        // which is false unless a previous send succeeded.
                        e.printStackTrace();
                    }   
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (Exception ec) {
                    Log.v(CommonUtilities.TAG,"exception is "+ec.toString());
                }

            } catch (Exception e) {Log.v(CommonUtilities.TAG,"Eception :"+e.toString());}
            return null;
        }
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            mailsendButton.setEnabled(true);

            // On success the username is passed on to USerProfile, and finish removes this screen
            // from the back stack.
            if(mailSent)
            {
                Intent i=new Intent(ContactUsActivity.this,USerProfile.class);
                i.putExtra("username", Uname);
                startActivity(i);
                finish();
            }

            else
            {
                // onPostExecute already runs on the UI thread, so this shows the retry alert
                // straight away.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        showAlert("Please Try Again Later.");
                    }
                });

            }
        }
    }


    /**
     * Fetches the referer details for Uname while a progress dialog covers the screen.
     */
    class GetRefer extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog pd=null;
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate dialog with no title, dismissed in onPostExecute after the
            // background step ends.
            pd=ProgressDialog.show(ContactUsActivity.this,"","Loading Contact us Screen ...",true);
        };

        @Override
        protected Void doInBackground(Void... unused) {
            //Append parameters to URL
            DefaultHttpClient httpclient = new DefaultHttpClient();
            Log.v(CommonUtilities.TAG, "Request : " + CommonUtilities.BASE_URL + "user/refererInfo/username/" + Uname);
            // Uri.encode makes the username usable as a path segment; for example, a space becomes
            // %20. The URL logged just above shows the raw name.
            HttpPost httppost = new HttpPost(CommonUtilities.BASE_URL + "user/refererInfo/username/" + Uri.encode(Uname));
            HttpResponse response = null;
            String responseBody = "";
            try {
                // A failed request leaves response null and responseBody empty, which then takes
                // the no-data branch.
                response = httpclient.execute(httppost);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {

                if (response != null)
                    responseBody = EntityUtils.toString(response.getEntity());

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v(CommonUtilities.TAG, "Response : " + responseBody);

            // Only a body containing the text data is parsed; getflag records which branch was
            // taken.
            if(responseBody.toString().contains("data"))
            {
                Log.v(CommonUtilities.TAG, "having response");
                getflag=true;
                String Referer_name,Referer_phoneno,Referer_email;
                try {

                    JSONObject jsonResponseObject = new JSONObject(responseBody.toString());
                    JSONArray referers = jsonResponseObject.getJSONArray("data");

                    // Each entry overwrites contact_mail, so with two entries the second one's
                    // contact_email is the one sendMail uses. A missing key makes getString throw,
                    // and the empty catch ends the loop with the values set so far kept.
                    for(int i =0; i< referers.length();i++)
                    {
                        JSONObject finalOne = referers.getJSONObject(i);
                        Referer_name = finalOne.getString("name");
                        Referer_phoneno= finalOne.getString("phone_no");
                        Referer_email= finalOne.getString("email");
                        contact_mail=finalOne.getString("contact_email");
                        Log.v(CommonUtilities.TAG,"name :"+Referer_name+" phone no :"+Referer_phoneno+" email :"+Referer_email+" conntact mail:"+contact_mail);

                        // Only a non-empty phone number updates the text view, and a later entry
                        // with a number replaces an earlier one's text.
                        if(!Referer_phoneno.equals(""))
                        {
                            // views may only be touched on the UI thread
                            final String phoneno = Referer_phoneno;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    txtview.setText(Html.fromHtml("<fon color='#FFFFFF'><b>Your Referer Contact Number is "+ phoneno+" </b>"));
                                }
                            });
                        }
                    }
                }
                catch(Exception e)
                {

                }


            }

            else
            {
                getflag=false;

            }

            return null;

        }
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        if(pd.isShowing() && pd !=null)
             pd.dismiss();
    }
    }

}
