/*
 * Shows the server's individual cheque report in a WebView. The stored username from the "AAPFORM"
 * preferences is appended as a path segment to the transaction base URL, and loading is delegated
 * to WebScreen.show with a progress message.
 */
package com.brimeria.login;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

public class ChequeInPending extends SherlockActivity {
String sender_no,Uname;
WebView wv;
ConnectionDetector cd;
private final String MyPREFERENCES = "AAPFORM" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chequeinpending);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#000000'>Individual Cheque Report</font>"));
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		sender_no = prfs.getString("senderno", "");
		// Defaults to "", which would make the URL end in "username/" with no value.
		Uname = prfs.getString("username", "");
		wv = (WebView) findViewById(R.id.chequeinpendingweb);
		WebScreen.show(this, wv, "Loading Individual Cheque Report...",
				CommonUtilities.URL + "chequeInPending/username/" + Uname);
	}
}
