/*
 * Collects a subscriber's name, contact and address details and submits them as one JSON payload
 * to the server's subscriptionUser endpoint. onCreate reads the fee from shared preferences and
 * shows a fee line when one is set. It checks the mobile number whenever that field loses focus.
 * The button validates six required fields before starting SubmitThroughWeb. The task builds the
 * JSON from the current field values, posts it with the saved session cookies, saves the returned
 * cookies and reports the outcome in a dialog. A successful subscription moves on to USerProfile
 * once the user confirms.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Element;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.andreabaccega.widget.FormEditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Node;

@SuppressLint("NewApi")
public class SubscriptionActivity extends SherlockActivity{
	
	FormEditText et_firstname;
	FormEditText mobile;
	FormEditText email;
	FormEditText state ;
	FormEditText city;
	FormEditText district;
	EditText address1;
	EditText address2;
	EditText pin;
	Button b;
	/**
	 * The same AAPFORM file that Settings reads; it is used in onCreate for the fee and again in
	 * the task for the username.
	 */
	SharedPreferences sharedpreferences;
	private final String MyPREFERENCES = "AAPFORM";
	/**
	 * Fee from preferences, 0 when absent; it is sent as the amount and shown only when above
	 * zero.
	 */
	Float sub_fee;
	TextView sub_fee1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_form);
		sharedpreferences = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
		sub_fee = sharedpreferences.getFloat("subscription_fee",0);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>AAP Ki Kranti</font>"));
		b = (Button)findViewById(R.id.button1);
		et_firstname = (FormEditText)findViewById(R.id.et_firstname);
		mobile = (FormEditText)findViewById(R.id.mobile);
		email = (FormEditText)findViewById(R.id.email);
		city = (FormEditText)findViewById(R.id.city);
		district = (FormEditText)findViewById(R.id.district);
		state = (FormEditText)findViewById(R.id.state);
		pin = (EditText)findViewById(R.id.pin);
		address1 = (EditText)findViewById(R.id.address1);
		address2 = (EditText)findViewById(R.id.address2);
		sub_fee1 = (TextView)findViewById(R.id.sub_fee1); 
		// A fee of 100 shows Subscription Fee Rs. 100.0, since Float.toString keeps one decimal
		// place; a fee of 0 or a missing fee hides the line.
		if(sub_fee > 0)
		{
			sub_fee1.setVisibility(View.VISIBLE);
			sub_fee1.setText(Html.fromHtml("&nbsp;<font color='red'>*</font> Subscription Fee Rs. " + sub_fee.toString()));
		}
		else
			sub_fee1.setVisibility(View.GONE);
		mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Checks run only when focus leaves the field and the text is exactly 10
				// characters long; any other length is left to the field's own validation on
				// submit.
				if(!hasFocus )
				{
					if(mobile.getText().toString().length() == 10)
					{
						// a 10-digit number must lie within 1000000000..9999999999
						BigInteger b = new BigInteger(mobile.getText().toString());
						final BigInteger b1 = new BigInteger("1000000000");
						final BigInteger b2 = new BigInteger("9999999999");
						int i = b.compareTo(b1);
						int j = b.compareTo(b2);
						// BigInteger.compareTo gives -1, 0 or 1. For example, 0123456789 parses to
						// 123456789, which is below the lower bound, so the field is cleared and
						// an alert is shown, while 9876543210 passes both checks.
						if(i==1 || i==0)
						{
							if(j==-1 || j ==0)
							{}
							else{
								mobile.setText("");
								AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
								builder.setMessage("Please Enter a valid Mobile Number");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								});
								builder.show();
							}
						}
						else
						{
							mobile.setText("");
							AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
							builder.setMessage("Please Enter a valid Mobile Number");
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});
							builder.show();
						}
					}
				}
				
			}
		});
		// Submitting needs all six FormEditText fields to pass; the address lines and pin are
		// plain EditText fields and are not checked.
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.v("AAPKADAAN", " Value :"+address1.getText().toString()+"=="+address2.getText().toString());
				FormEditText[] allFields      = {  et_firstname, mobile ,  email , city ,  district , state };
				
				boolean allValid = true;
				for (FormEditText field: allFields) {
				   // testValidity is placed before the && so every field is tested even after one
				   // fails; with the operands swapped, testValidity would be skipped on every
				   // field after the first invalid one.
				   allValid =  field.testValidity() && allValid;
				}

				if (allValid) 
				{
					new SubmitThroughWeb().execute();
				}

				else 
				{
					// An invalid form shakes the shakeme layout and shows a prompt, and no request
					// is sent.
					Animation shake = AnimationUtils.loadAnimation(SubscriptionActivity.this, R.anim.shake);
					LinearLayout shakeme = (LinearLayout)findViewById(R.id.shakeme);
					shakeme.startAnimation(shake);
					AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
					builder.setMessage("Please Fill the mandatory Fields.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.show();	
				   
				}
				
			}
		});
		
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.backmenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item closes the form; every item, back included, still reaches the superclass
        // handler.
        switch (item.getItemId()) {
            case R.id.action_back:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
	/**
	 * Submits the form off the UI thread. The progress dialog is dismissed in onPostExecute and
	 * also by whichever result dialog is shown.
	 */
	class SubmitThroughWeb extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;
		String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(SubscriptionActivity.this, "", "Subscribing ...", true);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd.isShowing() && pd != null)
			{
				pd.dismiss();
			}
			// This runs after every path through doInBackground, including the early return on a
			// refused connection, so these fields are cleared whatever the outcome; the address
			// lines and district keep their text.
			et_firstname.setText("");
			mobile.setText("");
			email.setText("");
			// setSelection only moves the cursor to the start, so the state text itself is left as
			// it is.
			state.setSelection(0);
			city.setText("");
			pin.setText("");
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String responseBody = null;
				DefaultHttpClient httpclient = new DefaultHttpClient();
				Log.v("AAPKADAAN", "URL : "+ CommonUtilities.URL + "subscriptionUser");
				HttpPost httppost = new HttpPost(CommonUtilities.URL + "subscriptionUser");
				// Every value is put as a string into one JSON object; if building it throws, the
				// error is logged and the request goes ahead with whatever keys were put before
				// the failure.
				JSONObject json_perField = null;
				try{
					json_perField = new JSONObject();
					// The username is taken from preferences at send time and is an empty string
					// when none is stored.
					json_perField.put("username", sharedpreferences.getString("username", ""));
					json_perField.put("name", et_firstname.getText().toString());
					json_perField.put("mobile_no", mobile.getText().toString());
					
					json_perField.put("email", email.getText().toString());
					json_perField.put("address1", address1.getText().toString());
					json_perField.put("address2", address2.getText().toString());
					
					json_perField.put("city", city.getText().toString());
					json_perField.put("district", district.getText().toString());
					json_perField.put("state", state.getText().toString());
					json_perField.put("pin", pin.getText().toString());
					
					// The fee is sent as text, for example 100.0, or 0.0 when no fee is stored.
					json_perField.put("amount", sub_fee.toString());
				}
				catch(Exception e){
					Log.v("AAPKADAAN", "Exception while making json"+e.toString());
				}
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						50);
				// The whole JSON travels in a single form field named subcriptiondata, URL-encoded
				// as UTF-8 below.
				nameValuePairs.add(new BasicNameValuePair("subcriptiondata",json_perField.toString()));
				Log.v("AAPKADAAN", "subcriptiondata is"+ nameValuePairs.toString());
				
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
					HttpResponse response;
					try {
						CommonUtils utl = new CommonUtils(SubscriptionActivity.this);
						// Cookies from loadSharedPreferencesCookie are copied into a new store set
						// on the client so this post carries them; a null result leaves the
						// client's default store in place.
						List<Cookie> cookies = utl.loadSharedPreferencesCookie();
						if(cookies != null)
						{
							CookieStore cookieStore = new BasicCookieStore();
							for (int i =0;i<cookies.size(); i++)
							{
								cookieStore.addCookie(cookies.get(i));
							}
							httpclient.setCookieStore(cookieStore);
						}
						
						
						try{
							response = httpclient.execute(httppost);
							
					    responseBody = EntityUtils.toString(response
								.getEntity());
						// Cookies the client holds after the response are handed back to
						// CommonUtils to be saved for the next request.
						cookies = httpclient.getCookieStore().getCookies();
						for(int i =0;i<cookies.size(); i++)
						{
						}
							utl.saveSharedPreferencesCookies(cookies);
							Log.v("AAPKADAAN", "Response :- "+responseBody);
					} catch(ConnectException e){
						// A refused connection shows an alert and returns at once, skipping the
						// result check below; onPostExecute still runs afterwards.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
	    						builder.setMessage("Error in connection. Request is not sent.");
	    						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int which) {
	    								dialog.dismiss();

	    							}
	    						});
	    						builder.show();
							}
						});
						return null;
					}	
						
						// Only a body equal to success after trimming, in any letter case, counts;
						// for example, " SUCCESS" passes, while success:1 takes the failure
						// branch.
						if (responseBody != null && responseBody.trim().equalsIgnoreCase("success")) 
						{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
									builder.setMessage("Subscription Successful.");
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The form is left only after the user confirms the
											// success dialog, which opens USerProfile and closes
											// this screen.
											dialog.dismiss();
											Intent in = new Intent(SubscriptionActivity.this, USerProfile.class);
											startActivity(in);
											finish();
										}
									});
									builder.show();
									if(pd.isShowing() && pd != null)
									{
										pd.dismiss();
									}

								}
							});

						}
						else
						{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
									builder.setMessage("Subscription Unsuccessful.Please Try again.");
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.show();
									if(pd.isShowing() && pd != null)
									{
										pd.dismiss();
									}

								}
							});

						}

					}
					catch (ClientProtocolException e){
						// Caught before IOException, its superclass; this branch only prints the
						// trace and shows no alert.
						e.printStackTrace();
					} 
					catch (IOException e){
						// Other I/O errors, including failures while reading the body, show the
						// same connection alert as a refused connection.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionActivity.this);
								builder.setMessage("Error in connection. Request is not sent.");
								builder.setPositiveButton("OK", null);
								builder.show();
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					// Reached only when UTF-8 encoding is unavailable, and then no request is
					// made.
					e.printStackTrace();

				}
			return null;
		}
		/**
		 * Returns the text of the element's first child when that child is character data, and an
		 * empty string otherwise, including when there is no child.
		 */
		public String getCharacterDataFromElement(Element e) {
			String data = "";
			Node child = ((Node) e).getFirstChild();
			if (child instanceof CharacterData) {
				CharacterData cd = (CharacterData) child;
				data = cd.getData();
			}
			return data;
		}

	}

}
