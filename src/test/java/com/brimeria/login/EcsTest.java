package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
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
		String[] fields = { "qstart", "name", "phone", "email", "address", "id_state", "district", "state_assembly",
				"booth_no", "city", "pin", "donation_amount", "volunteer_name", "notes" };
		for (String field : fields) {
			form.put(field.equals("qstart") ? field : "ecs[" + field + "]", field);
		}
		form.put("ecs[donation_amount]", "750");
		Object htmlout = web.getJavascriptInterface("HTMLOUT");
		Method process = htmlout.getClass().getMethod("processFormData", String.class);
		process.setAccessible(true);
		process.invoke(htmlout, form.toString());
		SQLiteDatabase db = screen.openOrCreateDatabase("register.sqlite", 0, null);
		Cursor row = db.rawQuery("SELECT name, donation, sync FROM ecsregister", null);
		row.moveToFirst();
		assertEquals("name 750 YES", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
	}
}
