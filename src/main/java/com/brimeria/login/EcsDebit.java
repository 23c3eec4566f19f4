/*
 * Shows the server's ECS debit form in a WebView that carries the app's saved session cookie, lets
 * the page pick a file to upload, and saves each submitted form locally. onCreate copies the first
 * stored cookie into the WebView and loads the debit page for the saved username. After every page
 * load it injects a submit hook, which sends the form as JSON through the HTMLOUT bridge to
 * processFormData for insertion into the ecsregister table. For file inputs, openFileChooser
 * stores the page's callback in mUploadMessage and starts a chooser; onActivityResult returns the
 * picked Uri and clears the callback. checkTable reads a value from ecsregisterdebitsync.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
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

public class EcsDebit extends SherlockActivity {

	 /**
	  * Pending upload callback from the page. It is set when a chooser opens, cleared once a
	  * result is delivered, and null when nothing is waiting.
	  */
	 private ValueCallback<Uri> mUploadMessage;
	    /**
	     * Request code that ties the chooser launch to its result here.
	     */
	    private final static int FILECHOOSER_RESULTCODE=1;

	    // Delivers the file picked in the chooser back to the WebView upload field
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	            Intent intent) {

	     // Results for other request codes are ignored.
	     if(requestCode==FILECHOOSER_RESULTCODE)
	     {
	      // With no pending callback, the result has nowhere to go and is dropped.
	      if (null == mUploadMessage) return;
	      // A cancelled pick, or a result without an Intent, passes null, which tells the page no
	      // file was chosen.
	      Uri result=intent == null || resultCode != RESULT_OK ? null
	        : intent.getData();
	      mUploadMessage.onReceiveValue(result);
	      // Cleared so a later result cannot reach a callback that has already been answered.
	      mUploadMessage=null;
	     }

	    }
		
		
	@SuppressLint("SetJavaScriptEnabled")
	private final String MyPREFERENCES = "AAPFORM" ;
	String typeofform;
	String Uname;
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	private SQLiteDatabase sampleDB;
	ConnectionDetector cd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecsdebit);
		SharedPreferences pre = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		// A missing username gives an empty string, so the page URL then ends in "username/".
		Uname=pre.getString("username", "");
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FEE5BD"));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>ECS Debit Form</font>"));
		cd=new ConnectionDetector(this);
		final WebView browser=(WebView)findViewById(R.id.ecsdebit);
		browser.getSettings();
		CommonUtils cl=new CommonUtils(this);
		// Only the first cookie is used, so at least one must have been stored; on an empty list
		// get(0) throws.
		List<Cookie> cookies=cl.loadSharedPreferencesCookie();
		Log.v("ONMESSAGE", cookies.get(0).getName());
		
		// Hand the stored session cookie to the WebView
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Name s, value v and domain d give "s=v; Domain=d"; path and expiry are not passed on.
		final String cookiestring=""+cookies.get(0).getName()+"="+ cookies.get(0).getValue()+"; Domain="+ cookies.get(0).getDomain();
		cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
		CookieSyncManager.getInstance().sync();
		
		// Modal spinner that only onPageFinished dismisses.
		final ProgressDialog pd=ProgressDialog.show(this, "", "Loading ECS Debit Form...", true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		browser.setScrollbarFadingEnabled(false);
		browser.setWebViewClient(new WebViewClient(){
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                // Keeps followed links inside this WebView, so later pages still get the
	                // cookie and the injected script.
	                view.loadUrl(url);
	                return false;
	           }
	            @Override
	             public void onPageFinished(WebView view, String url) {
	            	    
	                    if (pd.isShowing() && pd!=null)
	                        pd.dismiss();
	                    // Runs after every finished page, so the submit handler is attached again
	                    // after each navigation.
	                    view.loadUrl("javascript:" + jsInjectCode);
	         }
			});
		browser.getSettings().setJavaScriptEnabled(true);
		// The name HTMLOUT must match the object the injected script calls.
		browser.addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");
		browser.setWebChromeClient(new WebChromeClient(){
			
			
			// Three signatures of the openFileChooser callback, which the platform's
			// WebChromeClient calls on different releases. Each one stores the callback and opens
			// a chooser for any file type, with acceptType and capture left unused. Opening a
			// second chooser before the first returns replaces the stored callback.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				    i.addCategory(Intent.CATEGORY_OPENABLE);
				    i.setType("*/*");
				    mUploadMessage = uploadMsg;
				    startActivityForResult(Intent.createChooser(i, "File Chooser"),
				            FILECHOOSER_RESULTCODE);
				    }

				   // The untyped callback is stored in the Uri-typed field, and onActivityResult
				   // hands it a Uri or null.
				   public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				    i.addCategory(Intent.CATEGORY_OPENABLE);
				    i.setType("*/*");
				    mUploadMessage = uploadMsg;
				    startActivityForResult(Intent.createChooser(i, "File Browser"),
				            FILECHOOSER_RESULTCODE);
				    }

				public void openFileChooser(ValueCallback<Uri> uploadMsg,
				            String acceptType, String capture) {
				    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				    i.addCategory(Intent.CATEGORY_OPENABLE);
				    i.setType("*/*");
				    mUploadMessage = uploadMsg;
				    startActivityForResult(Intent.createChooser(i, "File Chooser"),
				            FILECHOOSER_RESULTCODE);

				   }
		});
		// With the username "u1" this loads BASE_URL + "edonor/addecsDebit/username/u1".
		browser.loadUrl(CommonUtilities.BASE_URL+"edonor/addecsDebit/"+ "username/"+Uname);
		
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
	 * Targets #subbtn and the form #addecs, so the debit page must use those ids and supply jQuery
	 * and validateFormEcs. A failed validation sends nothing, and empty inputs become ''.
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
		 * Called from the page's script, not on the UI thread. Each getString throws JSONException
		 * when its key is absent, so one missing field skips the insert, even qstart, which is
		 * only logged. The catch then closes the database if it was opened.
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
        		// Stored as Date.toString text, not epoch milliseconds.
        		cv.put("add_time", new Date(System.currentTimeMillis()).toString());
				
				// Only records whether a connection existed at save time; nothing is uploaded
				// here.
				if(cd.isConnectingToInternet())
					cv.put("sync", "YES");
				else
					cv.put("sync", "NO");
				// Debit submissions go into the same ecsregister table and columns as
				// registrations, and nothing in the row marks which form they came from.
				sampleDB.insert("ecsregister", null, cv);
				sampleDB.close();
				Toast.makeText(EcsDebit.this, "Thank you for registering.",Toast.LENGTH_LONG).show();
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
	 * Returns the first column of the last row read from ecsregisterdebitsync, or 0 when the table
	 * is empty. For example, rows whose first columns are 2 then 5 give 5.
	 */
	public int checkTable()
	{
		int return_var=0;
		sampleDB=openOrCreateDatabase(SAMPLE_DB_NAME,SQLiteDatabase.OPEN_READWRITE,null);
		Cursor cc=sampleDB.rawQuery("SELECT * FROM ecsregisterdebitsync", null);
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
