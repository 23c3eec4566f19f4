/*
 * Shows the server's failed-transaction report for the saved username in a WebView that carries
 * the app's saved session cookie. onCreate reads the username from the shared preferences and
 * copies the first stored cookie into the WebView cookie store. It then loads the report page
 * behind a progress dialog that closes when a page finishes loading.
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

import java.util.List;

import org.apache.http.cookie.Cookie;

public class ECSReport extends SherlockActivity {
		
	WebView wv;
	String sender_no;
	String Uname;
	/**
	 * Same preferences file the registration and debit screens read the username from.
	 */
	private final String MyPREFERENCES = "AAPFORM" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecsreport);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FEE5BD"));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Failed Transaction Report</font>"));
		SharedPreferences prfs=getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		sender_no=prfs.getString("senderno", "");
		Uname=prfs.getString("username", "");
		CommonUtils cl=new CommonUtils(this);
		// Only the first cookie is passed on, so at least one must have been stored; on an empty
		// list get(0) throws.
		List<Cookie> cookies=cl.loadSharedPreferencesCookie();
		Log.v("ONMESSAGE", cookies.get(0).getName());
		
		// Hand the stored session cookie to the WebView
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Name s, value v and domain d give "s=v; Domain=d".
		final String cookiestring=""+cookies.get(0).getName()+"="+ cookies.get(0).getValue()+"; Domain="+ cookies.get(0).getDomain();
		// Registered under BASE_URL, while the report page below is built from URL instead.
		cookieManager.setCookie(CommonUtilities.BASE_URL, cookiestring);
		CookieSyncManager.getInstance().sync();
		
		
		
		wv=(WebView) findViewById(R.id.failedtransactionweb);
		// Dismissed only in onPageFinished.
		final ProgressDialog pd=ProgressDialog.show(this, "", "Loading Failed Transaction Report...", true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(false);
		wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView instead of handing them to another app.
                view.loadUrl(url);
                return false;
           }
            @Override
             public void onPageFinished(WebView view, String url) {
                    if (pd.isShowing() && pd!=null)
                        pd.dismiss();
         }
            
		});
		// A missing username gives an empty string, so "u1" yields URL +
		// "failTransaction/username/u1" and none yields a URL ending in "username/".
		String url=CommonUtilities.URL+"failTransaction/username/"+Uname;
		Log.v("ONMESSAGE",url);
		wv.loadUrl(url.trim());
		
	}
	

}
