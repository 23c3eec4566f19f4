/*
 * Opens the server's invite-user page in a WebView under the user's saved session. onCreate reads
 * two values from preferences and hands the first saved cookie to the WebView cookie store. It
 * then shows a progress dialog, configures the WebView and loads the page, and the page-finished
 * callback dismisses the dialog. The action-bar back item finishes the screen, and the hardware
 * back key walks back through in-WebView pages before leaving.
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

public class InviteUserMobileTool extends SherlockActivity{
	
	/**
	 * Private preferences file that holds the sender number and username read in onCreate.
	 */
	private final String MyPREFERENCES = "AAPFORM";
	WebView webView;
	String sender_no;
	String Uname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_user_mobile_tool);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Invite User Mobile Tool</font>"));
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, 
				Context.MODE_PRIVATE);
	    sender_no = prfs.getString("senderno", "");
	    Uname=prfs.getString("username", "");
		
		// Hand the saved session cookie to the WebView
		CommonUtils cl = new CommonUtils(this);
		// Only the first saved cookie is used. With none saved the page loads without a
		// session.
		List<Cookie> cookies=cl.loadSharedPreferencesCookie();
		  
		  // Must come before CookieSyncManager.getInstance() below, since getInstance throws
		  // IllegalStateException until an instance exists.
		  CookieSyncManager.createInstance(this);
		  	 CookieManager cookieManager = CookieManager.getInstance();
		  	 cookieManager.setAcceptCookie(true);
		  	 if (!cookies.isEmpty()) {
		  	 	// Example: a cookie with name sid and value abc becomes sid=abc; Domain= followed
		  	 	// by the cookie's own domain.
		  	 	String cookiestring=cookies.get(0).getName()+"="+cookies.get(0).getValue()+"; Domain="+cookies.get(0).getDomain();
		  	 	cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
		  	 }
		  	 // Flushes the cookie set above so the first page request already has it.
		  	 CookieSyncManager.getInstance().sync();
		  	 
		  	 webView = (WebView) findViewById(R.id.mobtoolinviteweb);
		  	 // Stays up until the first page finishes. It is final because the WebViewClient
		  	 // callback reads it.
		  	 final ProgressDialog pd = ProgressDialog.show(InviteUserMobileTool.this, "", "Loading Invite User Mobile Tool page...", true);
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
			        // Keeps navigation inside this WebView rather than opening an external
			        // browser.
			        view.loadUrl(url);  
			        return false;
			}
			  public void onPageFinished(WebView view, String url) {
				  // Later page loads also reach this callback. Checking isShowing keeps them from
				  // dismissing the dialog again.
				  if (pd.isShowing() && pd != null) {
			          pd.dismiss();
			        }
			    }
			});
			    // The request goes to CommonUtilities.URL, while the cookie above was stored for
			    // BASE_URL. The cookie goes with this request only where its domain covers this
			    // URL's host.
			    String url=CommonUtilities.URL+"inviteUser";
			  	 
			  	
			    Log.v("ONMESSAGE",url);
			    // trim removes any outer whitespace from the URL before loading.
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
	    	 // finish ends the screen. The method still returns super's result.
	    	 finish();
	        break;
	        
	    default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // With history in the WebView, back goes to the previous page and the key is consumed.
		    // Otherwise the default handling closes the activity.
		    if ((keyCode == KeyEvent.KEYCODE_BACK) && ((WebView) findViewById(R.id.mobtoolinviteweb)).canGoBack()) {
		    	((WebView) findViewById(R.id.mobtoolinviteweb)).goBack();
		        return true;
		    }

		    return super.onKeyDown(keyCode, event);
		}

}
