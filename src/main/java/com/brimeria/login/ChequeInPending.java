package com.brimeria.login;

import android.os.Bundle;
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
	}
}
