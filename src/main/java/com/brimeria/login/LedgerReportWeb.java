/*
 * Shows the signed-in user's ledger report in a WebView. onCreate reads the username from
 * preferences, shows a progress dialog, copies the first saved session cookie into the WebView
 * cookie store, and loads a report URL that ends in the username. When the page finishes, the
 * WebViewClient callback dismisses the dialog. The action-bar back item finishes the activity, and
 * the hardware back key uses the default handling.
 */
package com.brimeria.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class LedgerReportWeb extends SherlockActivity{
	/**
	 * Private preferences file that supplies the username used in the report URL.
	 */
	private final String MyPREFERENCES = "AAPFORM";
	WebView webView;
	String sender_no;
	String Uname;
	private DatePickerDialog fromDate;
	 private DatePickerDialog toDate;
	 private SimpleDateFormat dateFormatter;
	ConnectionDetector connectionDetector;
	EditText firstEditText,secondEditText;
	ImageButton firstImageButton,secondImageButton;
	TableLayout tableLayout;
	Button actionButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ledgerreportweb);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Ledger Reports</font>"));
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, 
				Context.MODE_PRIVATE);
	    sender_no = prfs.getString("senderno", "");
	    Uname=prfs.getString("username", "");
	    
	    webView = (WebView) findViewById(R.id.ledgerweb);
	 	 // Shown first, before the cookie and WebView setup. It is final because the anonymous
	 	 // WebViewClient dismisses it.
	 	 final ProgressDialog pd = ProgressDialog.show(this, "", "Loading Reports...", true);
		  
		  // Hand the saved session cookie to the WebView
		  CommonUtils cl = new CommonUtils(this);
			List<Cookie> cookies=cl.loadSharedPreferencesCookie();
			  
			  CookieSyncManager.createInstance(this);
			  	 CookieManager cookieManager = CookieManager.getInstance();
			  	 cookieManager.setAcceptCookie(true);
			  	 // Needs at least one saved cookie, since cookies.get(0) throws
			  	 // IndexOutOfBoundsException when the list is empty. Only the first cookie's name,
			  	 // value and domain are copied.
			  	 String cookiestring=cookies.get(0).getName()+"="+cookies.get(0).getValue()+"; Domain="+cookies.get(0).getDomain();
			  	 cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
		    webView.getSettings().setJavaScriptEnabled(true);
		    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		    webView.setScrollbarFadingEnabled(false);

		    webView.setWebViewClient(new WebViewClient() {
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Links load in this same WebView rather than in an external browser.
		        view.loadUrl(url);  
		        return false;
		}
		  public void onPageFinished(WebView view, String url) {
			  // onPageFinished can run for each later navigation. The isShowing check makes every
			  // call after the first do nothing.
			  if (pd.isShowing() && pd != null) {
		          pd.dismiss();
		        }
		    }
		});
    		// With username user1 this gives URL followed by ledgerReport/username/user1. The name
    		// is appended as stored.
    		String url=CommonUtilities.URL+"ledgerReport/username/"+Uname;
		  	 
		  	// Writes the full report URL, username included, to the verbose log under the tag
		  	// ONMESSAGE.
		  	Log.v("ONMESSAGE", url);
		  	 webView.loadUrl(url.trim());
	    
		
	}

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
	    case R.id.action_back:
	    	 // Closes the screen, and the method still returns super's result.
	    	 finish();
	        break;
	    default:
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}
}
