/*
 * Checks the two ECS pages, whose WebViews hand form data to the app through an interface named
 * HTMLOUT rather than through native fields. submitForm plays the WebView's part: it fires
 * onPageFinished and confirms the app then loads a javascript: URL calling
 * HTMLOUT.processFormData. It then calls that method itself with JSON shaped like the page's form
 * and reads the stored row back from ecsregister. The chooser test checks that EcsDebit's
 * WebChromeClient starts a chooser for content and hands the picked Uri back to the page's
 * callback.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class EcsTest extends AppTest {

	@Test
	public void submittedEcsRegistrationIsStored() throws Exception {
		submitForm(ECSRegistration.class, R.id.webView1);
	}

	@Test
	public void submittedEcsDebitIsStored() throws Exception {
		submitForm(EcsDebit.class, R.id.ecsdebit);
	}

	@Test
	public void ecsDebitFileChooserHandsBackThePickedFile() throws Exception {
		login("ravi", "ravi123");
		EcsDebit page = open(EcsDebit.class);
		final Uri[] picked = new Uri[1];
		// An array lets the lambda record the value the chooser delivers.
		ValueCallback<Uri> callback = value -> picked[0] = value;
		shadowOf((WebView) page.findViewById(R.id.ecsdebit)).getWebChromeClient().openFileChooser(callback, "", "");
		ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri file = Uri.parse("content://media/external/file/12");
		// Delivering the result to the chooser intent with RESULT_OK is what routes the Uri to the
		// callback.
		shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, picked[0]);
	}

	private void submitForm(Class<? extends Activity> page, int webViewId) throws Exception {
		login("ravi", "ravi123");
		Activity screen = open(page);
		WebView webView = (WebView) screen.findViewById(webViewId);
		ShadowWebView web = shadowOf(webView);
		// The WebView's part: the page finishes loading, so the app injects its script, and the
		// script hands the submitted form to HTMLOUT.
		web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
		assertEquals(true, web.getLastLoadedUrl().startsWith("javascript:") && web.getLastLoadedUrl().contains("HTMLOUT.processFormData"));
		JSONObject form = new JSONObject();
		// Every field but qstart is nested as ecs[...] and given its own name as value, so the
		// stored name column reads name.
		String[] fields = { "qstart", "name", "phone", "email", "address", "id_state", "district", "state_assembly",
				"booth_no", "city", "pin", "donation_amount", "volunteer_name", "notes" };
		for (String field : fields) {
			form.put(field.equals("qstart") ? field : "ecs[" + field + "]", field);
		}
		// Only the amount gets a real number, which lands in the donation column.
		form.put("ecs[donation_amount]", "750");
		Object htmlout = web.getJavascriptInterface("HTMLOUT");
		Method process = htmlout.getClass().getMethod("processFormData", String.class);
		// setAccessible lets reflection reach the method even when the interface class is not
		// public.
		process.setAccessible(true);
		process.invoke(htmlout, form.toString());
		SQLiteDatabase db = screen.openOrCreateDatabase("register.sqlite", 0, null);
		Cursor row = db.rawQuery("SELECT name, donation, sync FROM ecsregister", null);
		row.moveToFirst();
		// Name, donation and sync are joined into one string so a single assertion covers all
		// three columns.
		assertEquals("name 750 YES", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
	}
}
