/*
 * Opens the back end's cheque deposit page inside a WebView, signed in with the session cookie
 * kept by CommonUtils. onCreate reads the user name and sender number from the AAPFORM preferences
 * and copies the first stored cookie into the WebView cookie store for the base URL. It then loads
 * a listing URL built from the user name. A progress dialog covers the load until a page finishes,
 * and a load error shows a dialog whose OK button closes the screen.
 */
package com.brimeria.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class ChequeDepositWebView extends SherlockActivity {
	
	String Uname,sender_no;
	private final String MyPREFERENCES = "AAPFORM" ;
	WebView wv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chequedepositweb);
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Cheque Deposit</font>"));	
		
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES,MODE_PRIVATE);
		sender_no = prfs.getString("senderno", "");
        
		Uname = prfs.getString("username", "");
		
		//Cookie Managing
		CommonUtils cl = new CommonUtils(this);        
        // Only the first cookie is used, so the stored list must hold at least one; get(0) throws
        // on an empty list.
        List<Cookie> cookies =  cl.loadSharedPreferencesCookie();
        
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookiestring;

		 // Builds a string of the form name=value; Domain=domain from that cookie.
		 cookiestring  = cookies.get(0).getName () + "=" +
		
		cookies.get(0).getValue () +"; Domain=" +cookies.get(0).getDomain();		 
		 		 
        cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
        
        // Pushes the cookie into the WebView store before the page below is requested.
        CookieSyncManager.getInstance().sync();
		
		wv = (WebView) findViewById(R.id.chequedepoweb);
		
		final ProgressDialog pd = ProgressDialog.show(this, "", "Taking to Deposit Screen...", true);
		
		// JavaScript is turned on for the loaded pages; the wide viewport with overview mode fits
		// wide pages to the screen width.
		wv.getSettings().setJavaScriptEnabled(true);
		
		wv.setWebChromeClient(new WebChromeClient());
		
		wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setLoadsImagesAutomatically(true);

        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(false);
        
		wv.setWebViewClient(new WebViewClient()
		{
			// Loads every link in this same WebView rather than handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
			
			@Override
            public void onPageFinished(WebView view, String url) {
                // The first finished page dismisses the dialog; later pages find it already gone.
                if (pd.isShowing() && pd != null) {
                    pd.dismiss();
                }
            }
			
			// Any load error ends the screen once the user taps OK.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChequeDepositWebView.this);

                builder.setMessage("Your internet connections is slow. Please retry.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            }
		});

		// The user name goes into the path unchanged and type 2 is fixed, so user u1 gives the
		// base URL followed by bdListing/username/u1/type/2.
		String url = CommonUtilities.URL+"bdListing/username/"+Uname+"/type/2";

		Log.v("ONMESSAGE",url);
		wv.loadUrl(url.trim());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);	 
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back item finishes the activity; every item then also goes to the default handling.
		switch (item.getItemId()) {
	    	case R.id.action_back:
	    		finish();
	        	break;
	    }
		return super.onOptionsItemSelected(item);
	}
}
