/*
 * Subclasses supply only title() and page(). onCreate reads the saved username into Uname before
 * it calls page(), so URLs that end in the username can use it. The static show() does the loading
 * and can also serve other activities with their own WebView. It copies the first saved cookie
 * into the WebView's CookieManager for BASE_URL, opens a progress dialog, configures the WebView
 * and loads the trimmed URL. The dialog closes when a page finishes loading.
 */
package com.brimeria.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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

/**
 * A portal page in a WebView, as the other web screens show theirs: the title on the action bar,
 * the saved session cookie handed on, a progress dialog until the page has loaded, the back menu.
 * Each screen names only its title and page.
 */
public abstract class WebScreen extends SherlockActivity {

	/**
	 * The private preferences file that holds the username, separate from the default preferences
	 * that CommonUtils uses.
	 */
	private final String MyPREFERENCES = "AAPFORM";
	WebView webView;
	/**
	 * Empty when no username was saved, so URLs built from it then end in "username/".
	 */
	String Uname;

	abstract String title();

	abstract String page();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before page() below, since several subclasses build their URL from Uname.
		Uname = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("username", "");
		webView = new WebView(this);
		setContentView(webView);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>" + title() + "</font>"));
		show(this, webView, "Loading " + title() + "...", page());
	}

	/** Loads url into webView with the saved session cookie, if there is one. */
	static void show(Activity activity, WebView webView, String loading, String url) {
		List<Cookie> cookies = new CommonUtils(activity).loadSharedPreferencesCookie();
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (!cookies.isEmpty()) {
			// Only the first saved cookie is passed on, with its name, value and domain. Its path
			// and any further cookies are left out.
			cookieManager.setCookie(CommonUtilities.BASE_URL, cookies.get(0).getName() + "="
					+ cookies.get(0).getValue() + "; Domain=" + cookies.get(0).getDomain());
			// Pushes the cookie into the WebView's store before the load starts.
			CookieSyncManager.getInstance().sync();
		}
		// Indeterminate, with an empty title. onPageFinished below closes it.
		final ProgressDialog pd = ProgressDialog.show(activity, "", loading, true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once, for example across redirects, so the
				// check stops later calls from dismissing the dialog again.
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		// Trimmed so that surrounding whitespace in a built URL does not reach loadUrl.
		webView.loadUrl(url.trim());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.backmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_back) {
			finish();
		}
		// The back item closes the screen, and every item is still passed to the superclass
		// handler.
		return super.onOptionsItemSelected(item);
	}
}
