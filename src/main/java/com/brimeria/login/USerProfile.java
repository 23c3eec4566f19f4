/*
 * Shows the signed-in user's home screen. It reads profile values saved under the AAPFORM
 * preferences, greets the user by first name in the action bar, and wires buttons and menu items
 * to other screens. The management, mobile tool and approval entries are made visible only when
 * the stored permission value contains the user-create flag. Actions that need the network check
 * ConnectionDetector first and fall back to showAlert. The register.sqlite database is opened in
 * onCreate, used by both logout paths to empty the user table, and closed in onDestroy.
 */
package com.brimeria.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.service.MarketService;

import java.util.Locale;

public class USerProfile extends SherlockActivity {

	Button manage;
	Button reports;
	int fundlimit;
	int fundinhand;
	String firstName;
	String Uname;
	private final String MyPREFERENCES="AAPFORM";
	private static final String SAMPLE_DB_NAME = "register.sqlite";
	private SQLiteDatabase sampleDB;
	String versionno;
	int permission;
	TextView logoutText;
	Button cash , mobtool , approval ;
	ImageView iv , mobiv , appviv ,subiv ;
	int typeOfuser;
	ConnectionDetector cd;
	Button subscription;
	int is_level , level ;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		// A missing extra yields -1, so the first-time screen opens only when the caller passes 0
		// explicitly; finish() does not stop onCreate, so the rest of the setup below still runs.
		int logincounter = getIntent().getIntExtra("logincounter",-1);
		if(logincounter == 0){
			Intent i = new Intent(USerProfile.this,FirstTimeUser.class);
			startActivity(i);
			finish();
		}
		
		cd = new ConnectionDetector(USerProfile.this);
		iv = (ImageView)findViewById(R.id.createuser);
		mobiv = (ImageView)findViewById(R.id.mobtoolimage);
		appviv = (ImageView)findViewById(R.id.approvimage);
		// Starts a version check against the market listing, built from the device locale and the
		// options chained before checkVersion.
		MarketService ms = new MarketService(this);
		ms.locale(Locale.getDefault().toString())
		.force(true)
		.level(MarketService.REVISION)
		.checkVersion();
		// Kept open for the activity's lifetime because both logout handlers delete from it;
		// onDestroy closes it.
		sampleDB = openOrCreateDatabase(SAMPLE_DB_NAME, Context.MODE_PRIVATE,
			    null);
		SharedPreferences prfs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		fundlimit   = prfs.getInt("fundlimit", 0);
		fundinhand  = prfs.getInt("fundinhand",0);
		versionno   = prfs.getString("versionno", "");
		String senderno  = prfs.getString("senderno", "");
		Uname = prfs.getString("username","");
		typeOfuser = prfs.getInt("typeofuser", 0);
		permission = prfs.getInt("user_permission", 0);
		// The fields are still 0 at this point, so 0 is the effective default for both keys.
		is_level = prfs.getInt("is_level",is_level);
		level = prfs.getInt("level",level);
		firstName = prfs.getString("firstname", "");
		// The action bar title is built as HTML so the greeting can be forced to black text on the
		// light background.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FEE5BD")));
		getSupportActionBar().setTitle(Html
				.fromHtml("<font color='#000000'>Welcome " + firstName
						+ "</font>"));
	    logoutText= (TextView)findViewById(R.id.logout);
	    SpannableString content = new SpannableString("Logout");
	    // The underline spans the whole word, from index 0 to its length of 6.
	    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	    logoutText.setText(content);
	    // The logout text starts hidden, so the service_Tasks menu item performs the same logout.
	    logoutText.setVisibility(View.GONE);
	    logoutText.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Clears the default shared preferences and every row of the user table, then
				// opens login and finishes, so Back cannot return to this screen.
				SharedPreferences settings =PreferenceManager.getDefaultSharedPreferences(USerProfile.this);
				  settings.edit().clear().commit();
				String query = "DELETE FROM user";
				 sampleDB.execSQL(query);
				 Intent i = new Intent(USerProfile.this, LoginActivity.class);
				  startActivity(i);
				  finish();
			}
		});
		
		
		cash = (Button)findViewById(R.id.cash);
		manage = (Button) findViewById(R.id.manage);
		reports = (Button) findViewById(R.id.reports);
		mobtool = (Button)findViewById(R.id.mobtool);
		approval = (Button)findViewById(R.id.approval);
		// Permission bit 2 unlocks the management options
		if((permission & CommonUtilities.USERCREATE) == CommonUtilities.USERCREATE){
			manage.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
			mobiv.setVisibility(View.VISIBLE);
			mobtool.setVisibility(View.VISIBLE);
			appviv.setVisibility(View.VISIBLE);
			approval.setVisibility(View.VISIBLE);
			
		}
		
		approval.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent inv = new Intent(USerProfile.this,UserApproval.class);
				startActivity(inv);
			}
		});
		mobtool.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(USerProfile.this,MobileToolList.class);
				startActivity(in);
			}
		});
		manage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The web-based user creation screen is started only when a connection is
				// reported; otherwise the user sees the no-connection dialog.
				if (cd.isConnectingToInternet()) {
				Intent in = new Intent(USerProfile.this,UserCreateWeb.class);
				startActivity(in);
				}else{
					showAlert();
				}
			}
		});
		cash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(USerProfile.this, PaymentOptions.class);
				startActivity(i);
			}
		});
		reports.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(USerProfile.this, MyReports.class);
				startActivity(i);
			}
		});
	}

	// --------------Creates menu type options---------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getSupportMenuInflater().inflate(R.menu.userprofilemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Help, change profile and contact us all follow the same pattern: open the screen when
		// online, otherwise show the alert.
		switch (item.getItemId()) {
		case R.id.help:
			if (cd.isConnectingToInternet()) {
				Intent vi = new Intent(USerProfile.this, HelpWebView.class);
				startActivity(vi);
			}
			else{
				showAlert();
			}
			break; 
		
		case R.id.changeprofile:
			if (cd.isConnectingToInternet()) {
				Intent v = new Intent(USerProfile.this, ChangeProfile.class); 
				startActivity(v);
			}
			else{
				Log.v("AAPKADAAN", "change profile");
				showAlert(); 
			}break;
      
		case R.id.contactus:
			if (cd.isConnectingToInternet()) {
				Intent vi = new Intent(USerProfile.this, ContactUsActivity.class);
				startActivity(vi);
			}
			else{
				showAlert();
			}
			break;
		case R.id.about:
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("VersionInfo");
			// If the package lookup fails, versionName stays null and the dialog text reads "Your
			// version is : null".
			String versionName = null ;
			try {
				int versionCode = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
				versionName = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace(); 
			}
			alertDialog.setMessage("Your version is : " + versionName);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					}
				});
			alertDialog.show();
			break;

		// Repeats the logout steps from the hidden Logout text.
		case R.id.service_Tasks:
			SharedPreferences settings =PreferenceManager.getDefaultSharedPreferences(USerProfile.this);
			  settings.edit().clear().commit();
			String query = "DELETE FROM user";
			 sampleDB.execSQL(query);
			 Intent i = new Intent(USerProfile.this, LoginActivity.class);
			  startActivity(i);
			  finish();
			break;
		}
		// The item is always passed on to the superclass, even after a case above has handled it.
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with openOrCreateDatabase in onCreate; neither logout path may run after this
		// point.
		sampleDB.close();
	}
	
	/**
	 * This is the shared fallback for every network-dependent action. The single OK button only
	 * dismisses the dialog.
	 */
	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("No Internet Connection.");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
 
	}
}
