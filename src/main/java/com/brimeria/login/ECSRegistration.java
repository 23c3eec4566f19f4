/*
 * Shows the server's ECS registration form in a WebView that carries the app's saved session
 * cookie, and saves each submitted form as a row in a local SQLite database. onCreate copies the
 * first stored cookie into the WebView cookie store and loads the form page for the saved
 * username. After each page finishes, it injects a script that hooks the submit button. That
 * script turns the form into JSON and passes it through the bridge named HTMLOUT to
 * processFormData, which inserts an ecsregister row flagged with whether a connection existed.
 * checkTable separately reads a value back from the ecsregistersync table.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ECSRegistration extends SherlockActivity {
	
	/**
	 * Name of the preferences file that holds the username; the report and debit screens read the
	 * same file.
	 */
	private final String MyPREFERENCES = "AAPFORM" ;
	String typeofform;
	String Uname;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	/**
	 * Opened at the start of each database use in processFormData and checkTable and closed again
	 * at its end, so it is only open during one of those calls.
	 */
	private SQLiteDatabase sampleDB;
	ConnectionDetector cd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecs);
		
		// A missing username yields an empty string, so the page URL then ends in "username/".
		SharedPreferences pre = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		Uname =pre.getString("username", "");
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FEE5BD"));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>ECS Registration</font>"));
		
		cd=new ConnectionDetector(this);
		
		WebView browser=(WebView)findViewById(R.id.webView1);
		CommonUtils cl=new CommonUtils(this);
		// Only the first cookie in the list is used here and below, so at least one must have been
		// stored; on an empty list get(0) throws and the screen fails to open.
		List<Cookie> cookies=cl.loadSharedPreferencesCookie();
		Log.v("ONMESSAGE", cookies.get(0).getName());
		
		// Hand the stored session cookie to the WebView
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Builds a header-style cookie: name s, value v and domain d give "s=v; Domain=d". Any
		// path or expiry the stored cookie had is not passed on.
		final String cookiestring=""+cookies.get(0).getName()+"="+ cookies.get(0).getValue()+"; Domain="+ cookies.get(0).getDomain();
		// Registered under BASE_URL, the same prefix the form URL is built from, so the cookie
		// goes out with the form page request.
		cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
		CookieSyncManager.getInstance().sync();
		browser.getSettings();
		// Modal spinner that only onPageFinished dismisses.
		final ProgressDialog pd=ProgressDialog.show(this, "", "Loading ECS Registration...", true);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		browser.setScrollbarFadingEnabled(false);
		browser.setWebViewClient(new WebViewClient(){
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                view.loadUrl(url);
	                return false;
	           }
	            @Override
	             public void onPageFinished(WebView view, String url) {
	            	    
	                    if (pd.isShowing() && pd!=null)
	                        pd.dismiss();
	                    // Runs after every finished page, not only the first, so the submit
	                    // handler is attached again after each navigation; on a page without
	                    // #subbtn the selector matches nothing and no handler is added.
	                    view.loadUrl("javascript:" + jsInjectCode);
	         }
			});
		// The name HTMLOUT must match the object the injected script calls.
		browser.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
		browser.setWebChromeClient(new WebChromeClient());
		// With the username "u1" this loads BASE_URL + "edonor/addecs/username/u1".
		browser.loadUrl(CommonUtilities.BASE_URL+"edonor/addecs/"+ "username/"+Uname);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_back:
	        finish();
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The page must supply jQuery and a validateFormEcs function. When validation fails the
	 * handler returns false, so nothing reaches the app. Empty inputs become '', so every named
	 * field appears as a key.
	 */
	private static final String jsInjectCode = " $('#subbtn').click(function(){"+
	"if(!validateFormEcs())"+
	"\treturn false;"+
	"var data = $('#addecs').serializeArray();"+
	"var json = {};"+
	"$.each(data, function() {"+
	"     json[this.name] = this.value || '';"+
	"});"+
	"var fdata = JSON.stringify(json);"+
	"HTMLOUT.processFormData(fdata);"+
	"});";
	
	// Receives the submitted form as JSON and stores it in the local database
	class JavaScriptInterface {
		/**
		 * Called from the page's script through the bridge, not on the UI thread. Each getString
		 * throws JSONException when its key is absent, so one missing field skips the insert, even
		 * qstart, which is only logged. The catch then closes the database if it was opened.
		 */
		@SuppressLint("NewApi")
		@JavascriptInterface
        public void processFormData(String formData) {
            Log.v("ONMESSAGE",formData);
           try
           {
        	   JSONObject obj=new JSONObject(formData);
        	   	Log.v("ONMESSAGE",obj.getString("qstart")+" "+obj.getString("ecs[name]")+" "+obj.getString("ecs[phone]")+" "+obj.getString("ecs[email]")+" "+obj.getString("ecs[address]")
        	   			+" "+obj.getString("ecs[id_state]")+" "+obj.getString("ecs[district]")
        				+" "+obj.getString("ecs[state_assembly]")+" "+obj.getString("ecs[booth_no]")+" "+obj.getString("ecs[city]")+" "+obj.getString("ecs[pin]")
        				+" "+obj.getString("ecs[donation_amount]")+" "+obj.getString("ecs[volunteer_name]")+" "+obj.getString("ecs[notes]"));
        	   	// Opened only after the log line has read every key, so a missing key is caught
        	   	// before the database is touched.
        	   	sampleDB=openOrCreateDatabase(SAMPLE_DB_NAME,SQLiteDatabase.OPEN_READWRITE,null);
				ContentValues cv=new ContentValues();
				cv.put("name", obj.getString("ecs[name]"));
				cv.put("phone", obj.getString("ecs[phone]"));
				cv.put("email", obj.getString("ecs[email]"));
				cv.put("address", obj.getString("ecs[address]"));
				cv.put("state", obj.getString("ecs[id_state]"));
				// The keys must match the ecsregister column names as spelled, including
				// "disctrict".
				cv.put("disctrict", obj.getString("ecs[district]"));
				cv.put("assembly", obj.getString("ecs[state_assembly]"));
				cv.put("booth", obj.getString("ecs[booth_no]"));
				cv.put("city", obj.getString("ecs[city]"));
				cv.put("pin", obj.getString("ecs[pin]"));
				cv.put("donation", obj.getString("ecs[donation_amount]"));
				cv.put("volname", obj.getString("ecs[volunteer_name]"));
				cv.put("notes", obj.getString("ecs[notes]"));
        		// Stored as Date.toString text in the device's time zone, not as epoch
        		// milliseconds, so sorting on this column orders it as text.
        		cv.put("add_time", new Date(System.currentTimeMillis()).toString());
				
				// Only records whether a connection existed at save time; nothing is uploaded
				// here.
				if(cd.isConnectingToInternet())
					cv.put("sync", "YES");
				else
					cv.put("sync", "NO");
				sampleDB.insert("ecsregister", null, cv);
				sampleDB.close();
				Toast.makeText(ECSRegistration.this, "Thank you for registering.",Toast.LENGTH_LONG).show();
           }
           catch(JSONException e)
           {
        	   e.printStackTrace();
        	   if (sampleDB != null && sampleDB.isOpen())
        		   sampleDB.close();
           }
        }
	}
	
	/**
	 * Returns the first column of the last row read from ecsregistersync, or 0 when the table is
	 * empty. For example, rows whose first columns are 3 then 7 give 7.
	 */
	public int checkTable()
	{
		int return_var=0;
		sampleDB=openOrCreateDatabase(SAMPLE_DB_NAME,SQLiteDatabase.OPEN_READWRITE,null);
		Cursor cc=sampleDB.rawQuery("SELECT * FROM ecsregistersync", null);
		if(cc!=null)
		{
			if(cc.moveToFirst())
			{
				do{
					return_var=cc.getInt(0);
				}while(cc.moveToNext());
			}
			cc.close();
		}
		sampleDB.close();
		return return_var;
	}
	
}
