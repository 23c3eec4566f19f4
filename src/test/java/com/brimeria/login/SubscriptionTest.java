/*
 * Checks the subscription form. filled() enters every mandatory field; submitting then posts a
 * subscription to the portal and confirms it in an alert whose positive button leads back to
 * USerProfile. With fields left empty the form shakes, shows an alert and marks each missing
 * field, and a host that cannot be reached gives an alert of its own.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SubscriptionTest extends AppTest {

	/** The form with every mandatory field filled in. */
	private static SubscriptionActivity filled() {
		SubscriptionActivity form = open(SubscriptionActivity.class);
		type(form, R.id.et_firstname, "Kiran Joshi");
		type(form, R.id.mobile, "9811122233");
		type(form, R.id.email, "kiran@mail.example");
		type(form, R.id.city, "Port Blair");
		type(form, R.id.district, "South Andaman");
		type(form, R.id.state, "Andaman");
		type(form, R.id.pin, "744101");
		return form;
	}

	@Test
	public void subscriptionIsStoredAtThePortal() throws Exception {
		login("ravi", "ravi123");
		SubscriptionActivity form = filled();
		click(form, R.id.button1);
		assertEquals("Subscription Successful.", dialogMessage());
		JSONObject s = portal.subscriptions.get(0);
		assertEquals("ravi", s.getString("username"));
		assertEquals("Kiran Joshi", s.getString("name"));
		assertEquals("9811122233", s.getString("mobile_no"));
		assertEquals("kiran@mail.example", s.getString("email"));
		// No amount is typed, yet 50.0 is sent, so the amount comes from the form itself.
		assertEquals("50.0", s.getString("amount"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's effects run before the started activity is read.
		idle();
		assertEquals(USerProfile.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mandatoryFieldsAreChecked() {
		SubscriptionActivity form = open(SubscriptionActivity.class);
		type(form, R.id.et_firstname, "Kiran Joshi");
		form.findViewById(R.id.button1).performClick();
		// shakeme carries an animation only after a failed check.
		assertNotNull(form.findViewById(R.id.shakeme).getAnimation());
		assertEquals("Please Fill the mandatory Fields.", dialogMessage());
		// Only the first name was typed, so email and state, among the other fields, must carry
		// errors.
		assertNotNull(((EditText) form.findViewById(R.id.email)).getError());
		assertNotNull(((EditText) form.findViewById(R.id.state)).getError());
		assertEquals(0, portal.subscriptions.size());
	}

	@Test
	public void unreachablePortalIsReported() {
		SubscriptionActivity form = filled();
		// The post fails at the connection, before any answer from the portal, which gives the
		// connection-error alert.
		CommonUtilities.URL = "http://portal.invalid/transaction/";
		click(form, R.id.button1);
		assertEquals("Error in connection. Request is not sent.", dialogMessage());
	}
}
