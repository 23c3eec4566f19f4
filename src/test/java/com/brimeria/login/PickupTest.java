/*
 * Checks the cheque pickup request flow. request() fills PickupRequest and submits it, and the
 * PickupRequestSubmit review screen then posts the request to the portal, sends it by SMS when
 * offline, or deletes it on cancel. Each test reads the pickuprequest table through rows(), whose
 * methodofpost column records how the request left: null before sending, web or sms after. The
 * @Before method registers an SMS binder so that SmsManager can work under Robolectric.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;
import android.widget.Spinner;

import com.android.internal.telephony.ISms;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PickupTest extends AppTest {

	/** The phone's SMS service, which Robolectric's device lacks and SmsManager.divideMessage asks. */
	@Before
	public void smsService() {
		// The deep proxy accepts any ISms call, which is enough for divideMessage to run on the
		// Robolectric device.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
	}

	/** Fills in and submits a cheque pickup request, returning the review screen it opens. */
	private static PickupRequestSubmit request() throws Exception {
		return request("two cheques");
	}

	private static PickupRequestSubmit request(String notes) throws Exception {
		PickupRequest form = open(PickupRequest.class);
		((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
		type(form, R.id.datatime, "15-12-2026");
		type(form, R.id.timedata, "10:30");
		type(form, R.id.notestexts, notes);
		click(form, R.id.submitButton);
		return next(form);
	}

	private static String rows(PickupRequestSubmit review) {
		// table() joins each row's values with spaces and ends every row with ';', so an empty
		// table gives the empty string.
		return table(review, "SELECT pickuptype, pickup_date, pickup_time, note, methodofpost FROM pickuprequest");
	}

	@Test
	public void pickupIsSavedAndPostedToThePortal() throws Exception {
		login("ravi", "ravi123");
		PickupRequestSubmit review = request();
		// methodofpost is still null here: the row is saved when the review screen opens, before
		// anything is sent.
		assertEquals("Cheque 15-12-2026 10:30 two cheques null;", rows(review));
		click(review, R.id.confirmbutton);
		JSONObject pickup = portal.pickups.get(0);
		// datetime joins the date and time fields with one space, e.g. 15-12-2026 and 10:30 become
		// 15-12-2026 10:30.
		assertEquals("Cheque|15-12-2026 10:30|two cheques|ravi", pickup.getString("typeofpick") + "|"
				+ pickup.getString("datetime") + "|" + pickup.getString("notes") + "|" + pickup.getString("username"));
		assertEquals("Cheque 15-12-2026 10:30 two cheques web;", rows(review));
		assertEquals("Request sent through Web request.", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
	}

	@Test
	public void offlinePickupIsSentBySms() throws Exception {
		login("ravi", "ravi123");
		offline();
		PickupRequestSubmit review = request();
		// Offline the confirm button is hidden, which leaves SMS as the only way to send.
		assertEquals(View.GONE, review.findViewById(R.id.confirmbutton).getVisibility());
		click(review, R.id.smsbutton);
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+15555550100", sms.getDestinationAddress());
		assertEquals("Type of Pickup:- Cheque Dateandtime:- 15-12-2026 10:30 notes:- two cheques username:- ravi TypeofPost:- SMS",
				sms.getText());
		assertEquals("Cheque 15-12-2026 10:30 two cheques sms;", rows(review));
		assertTrue(portal.pickups.isEmpty());
	}

	@Test
	public void cancelDeletesThePickupRow() throws Exception {
		login("ravi", "ravi123");
		PickupRequestSubmit review = request();
		click(review, R.id.cancelbutton);
		assertEquals("", rows(review));
		assertEquals("Pick up Details is deleted. You have canceled the transaction.", ShadowToast.getTextOfLatestToast());
		assertTrue(review.isFinishing());
	}

	@Test
	public void unsentPickupStaysOnScreen() throws Exception {
		login("ravi", "ravi123");
		PickupRequestSubmit review = request();
		portal.users.remove("ravi"); // the portal no longer knows him, so it answers Fail
		click(review, R.id.confirmbutton);
		assertEquals("Datas send failed.", ShadowToast.getTextOfLatestToast());
		// An unresolvable host makes the post fail at the connection, a second failure path that
		// must also leave the row unsent.
		CommonUtilities.URL = "http://portal.invalid/transaction/";
		ShadowToast.reset();
		click(review, R.id.confirmbutton);
		assertEquals("Datas send failed.", ShadowToast.getTextOfLatestToast());
		// Neither failure marks the row or closes the screen, so the user can try again.
		assertEquals("Cheque 15-12-2026 10:30 two cheques null;", rows(review));
		assertFalse(review.isFinishing());
	}

	@Test
	public void longPickupSmsIsSentInParts() throws Exception {
		login("ravi", "ravi123");
		offline();
		// With these notes the whole message comes to about 175 characters, more than the 160 of
		// one SMS, so the multipart path is taken.
		String notes = "two cheques at the shop next to the temple on the main road, ask for the owner";
		PickupRequestSubmit review = request(notes);
		click(review, R.id.smsbutton);
		TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+15555550100", sms.getDestinationAddress());
		assertEquals("Type of Pickup:- Cheque Dateandtime:- 15-12-2026 10:30 notes:- " + notes + " username:- ravi TypeofPost:- SMS",
				String.join("", sms.getParts()));
		assertEquals("Cheque 15-12-2026 10:30 " + notes + " sms;", rows(review));
	}
}
