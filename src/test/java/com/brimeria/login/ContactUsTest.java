/*
 * Drives the contact screen reached from the home menu and checks what reaches the fake portal's
 * message list. Each test signs in, opens the screen, types into the mail field, and then reads
 * back three things: the alert text, the messages the portal recorded, and the next activity
 * started. The referer's number shown on the screen comes from the portal record of the user named
 * in the preferences.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactUsTest extends AppTest {

	/**
	 * Opens the screen the way a user does: sign in, pick the contactus menu item, then take the
	 * activity that the home screen started.
	 */
	static ContactUsActivity contact() throws Exception {
		USerProfile home = login("ravi", "ravi123");
		shadowOf(home).clickMenuItem(R.id.contactus);
		return next(home);
	}

	@Test
	public void messageGoesToTheAdminWithTheReferersAddress() throws Exception {
		ContactUsActivity contact = contact();
		assertEquals("Your Referer Contact Number is 9000000001",
				((TextView) contact.findViewById(R.id.txtview)).getText().toString().trim());
		// The padded text checks that the body reaches the portal trimmed, as the body assertion
		// below shows.
		type(contact, R.id.mailcontent, "  Need more receipt books  ");
		click(contact, R.id.mailsendButton);
		assertEquals("Mail sent Successfully.", dialogMessage());
		assertEquals(1, portal.messages.size());
		JSONObject sent = portal.messages.get(0);
		assertEquals("ravi", sent.getString("username"));
		assertEquals("Feedback", sent.getString("subject"));
		assertEquals("Need more receipt books", sent.getString("body"));
		assertEquals("contact@mail.example", sent.getString("email"));
		// After a successful send the screen returns to the home activity.
		assertEquals(USerProfile.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankMessageOrNoConnectionSendsNothing() throws Exception {
		ContactUsActivity contact = contact();
		type(contact, R.id.mailcontent, "   ");
		click(contact, R.id.mailsendButton);
		assertEquals("Please provide Mail Content", dialogMessage());

		// The second half reuses the same screen; clearing the dialog shadow first keeps the next
		// check from passing on the earlier blank-content alert.
		offline();
		ShadowAlertDialog.reset();
		type(contact, R.id.mailcontent, "Hello");
		click(contact, R.id.mailsendButton);
		assertEquals("There is no Internet Connection.", dialogMessage());
		assertEquals(0, portal.messages.size());
		assertNull(shadowOf(contact).getNextStartedActivity());
	}

	@Test
	public void usernameWithASpaceFindsItsReferer() throws Exception {
		login("ravi", "ravi123");
		// The portal gets a user keyed by a name with a space, sharing ravi's record, and that
		// name is written into the AAPFORM preferences before the screen is opened directly, so
		// the lookup runs with it.
		portal.users.put("ravi kumar", portal.user("ravi"));
		RuntimeEnvironment.getApplication().getSharedPreferences("AAPFORM", 0).edit().putString("username", "ravi kumar").commit();
		ContactUsActivity contact = open(ContactUsActivity.class);
		assertEquals("Your Referer Contact Number is 9000000001",
				((TextView) contact.findViewById(R.id.txtview)).getText().toString().trim());
	}
}
