/*
 * Shows the server's help page inside a WebView. onCreate reads the username and sender number
 * from the private "AAPFORM" preferences and copies the first saved session cookie into the
 * WebView cookie store. It then loads the help URL while a progress dialog is up, and the
 * page-finished callback dismisses that dialog. The action-bar back item closes the screen, while
 * the hardware back key first steps back through pages opened inside the WebView.
 */
package com.brimeria.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class HelpWebView extends SherlockActivity{
	/**
	 * Name of the private preferences file that both stored values below are read from.
	 */
	private final String MyPREFERENCES = "AAPFORM";
	WebView webView;
	String sender_no;
	String Uname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_web_view);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>How to Use AAP ka Daan</font>"));
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, 
				Context.MODE_PRIVATE);
	    sender_no = prfs.getString("senderno", "");
	    Uname=prfs.getString("username", "");
		
		// Hand the saved session cookie to the WebView
		CommonUtils cl = new CommonUtils(this);
		// Only the first saved cookie is handed on. With none saved the page loads without a
		// session.
		List<Cookie> cookies=cl.loadSharedPreferencesCookie();
		  
		  // createInstance has to run before the CookieSyncManager.getInstance() call further
		  // down, which throws IllegalStateException if no instance was created.
		  CookieSyncManager.createInstance(this);
		  	 CookieManager cookieManager = CookieManager.getInstance();
		  	 cookieManager.setAcceptCookie(true);
		  	 if (!cookies.isEmpty()) {
		  	 	// Builds a value of the form name=value; Domain=host from that cookie and stores
		  	 	// it against BASE_URL, so requests to that host carry the session.
		  	 	String cookiestring=cookies.get(0).getName()+"="+cookies.get(0).getValue()+"; Domain="+cookies.get(0).getDomain();
		  	 	cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
		  	 }
		  	 // Pushes the cookie just set into the store before the page request below goes out.
		  	 CookieSyncManager.getInstance().sync();
		  	 
		  	 webView = (WebView) findViewById(R.id.helpwebview);
		  	 // An indeterminate dialog with no title. It is final so the anonymous WebViewClient
		  	 // below can dismiss it.
		  	 final ProgressDialog pd = ProgressDialog.show(HelpWebView.this, "", "Loading Help Screen ...", true);
			    webView.getSettings().setJavaScriptEnabled(true);
			    webView.getSettings().setAllowFileAccess(true); 
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setLoadsImagesAutomatically(true);
				webView.setWebChromeClient(new WebChromeClient());
			    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			    webView.setScrollbarFadingEnabled(false);

			    webView.setWebViewClient(new WebViewClient() {
			        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        // Followed links load in this same WebView instead of being handed to an
			        // outside browser.
			        view.loadUrl(url);  
			        return false;
			}
			  public void onPageFinished(WebView view, String url) {
				  // onPageFinished also fires for later navigations. The isShowing check makes
				  // those later calls do nothing once the dialog is gone.
				  if (pd.isShowing() && pd != null) {
			          pd.dismiss();
			        }
			    }
			});
			    String url=CommonUtilities.BASE_URL+"contactus/mobileHelp";
			  	 
			  	
			    Log.v("ONMESSAGE",url);
			    // trim strips any leading or trailing whitespace from the built URL before it is
			    // requested.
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
	    	 // finish closes this screen, but the call still falls through to super, and super's
	    	 // result is what gets returned.
	    	 finish();
	        break;
	        
	    default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Back first steps through the WebView's own history. Only when there is no earlier
		    // page does the default handling run and close the activity. findViewById returns the
		    // same view held in webView.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && ((WebView) findViewById(R.id.helpwebview)).canGoBack()) {
		    	((WebView) findViewById(R.id.helpwebview)).goBack();
		        return true;
		    }

		    return super.onKeyDown(keyCode, event);
		}
}
