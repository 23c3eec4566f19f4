/*
 * Opens the server's cheque transfer page in a WebView while keeping the user's login session. The
 * first cookie saved by CommonUtils is copied into the WebView cookie store for BASE_URL and
 * synced before loading. The transfer URL is then loaded with the stored username as a path
 * segment. A progress dialog covers the load and is dismissed when a page finishes.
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

public class ChequeTransferWebView extends SherlockActivity {
String sender_no,Uname;
WebView wv;
private final String MyPREFERENCES = "AAPFORM" ;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chequetransferweb);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cheque Transfer</font>"));
        
     	
        SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		sender_no = prfs.getString("senderno","");
		Uname = prfs.getString("username","");
		
		wv = (WebView)findViewById(R.id.chqtransferweb);
		// Final so the WebViewClient callback can dismiss it. It stays up until the first
		// onPageFinished.
		final ProgressDialog pd= ProgressDialog.show(this,"","Taking to Cheque Transfer Screen...",true);   
		
		CommonUtils cl = new CommonUtils(this);
		// Requires the saved list to hold at least one cookie, because get(0) is read here and
		// below. Only that first cookie is carried over to the WebView.
		List<Cookie> cookies = cl.loadSharedPreferencesCookie();
		Log.v("ONMESSAGE", " Sumitra "+cookies.get(0).getName());
	    CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
      //Enables cookies
	    cookieManager.setAcceptCookie(true);
	    //creates the cookie, key value pair, expiry date and domain are optional
	    String cookiestring = cookies.get(0).getName()+"="+cookies.get(0).getValue()+"; Domain="+cookies.get(0).getDomain();
	    //adds the cookie (CookieManager nicely handles duplicates and will update cookies if needed)
	    cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
	    Log.v("ONMESSAGE", " Sumitra "+cookies.get(0).getName()+"; Domain="+cookies.get(0).getDomain());
	    
	    // Pushes the cookie to the WebView store before loadUrl, so the first request already
	    // carries the session.
	    CookieSyncManager.getInstance().sync();
	    
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(false);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new WebViewClient(){
		   
			@Override
		    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			 // Loads every navigated link in this same WebView instead of handing it to an
			 // external browser.
			 view.loadUrl(url);
		     return false;
		   }
			@Override
			  public void onPageFinished(WebView view, String url) {
			    // The isShowing check also stops a second dismiss on later page loads, such as
			    // redirects.
			    if (pd.isShowing()&&pd!=null){
			       pd.dismiss();
			    }   
			}
		});
		String urls = CommonUtilities.URL+"transferCheque"+"/"+"username/"+Uname;
		Log.v("ONMESSAGE", " Sumitra "+urls);
		wv.loadUrl(urls.trim());
}   
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
	
}
