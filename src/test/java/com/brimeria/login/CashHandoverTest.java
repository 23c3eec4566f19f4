/*
 * Covers handing cash to another user by phone number. form() fills in and submits the handover
 * form, which stores a cashhandover row and takes the amount from the local fund in hand. The
 * confirm screen then posts the handover, sends it by SMS when offline, or cancels it, and each
 * test checks the Portal, the local tables or the toast.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

public class CashHandoverTest extends AppTest {

	/**
	 * Submits straight away, so the returned form has either opened the confirm screen or shown a
	 * validation toast.
	 */
	private static CashHandover form(String to, String note) {
		CashHandover form = open(CashHandover.class);
		type(form, R.id.depostext, to);
		type(form, R.id.damounttext, "500");
		type(form, R.id.bddatatime, "15-12-2026");
		type(form, R.id.bdtimedata, "10:30");
		type(form, R.id.trnotes, note);
		click(form, R.id.cashhandover);
		return form;
	}

	private static String rows(CashHandover form) {
		// methodofpost stays null until the row is sent and reads sms after an SMS send.
		return table(form, "SELECT depositto, amount, methodofpost FROM cashhandover");
	}

	@Test
	public void handoverReachesThePortalWithItsAmount() throws Exception {
		login("ravi", "ravi123");
		CashHandoverConfirm confirm = next(form("9000000001", "collected at camp"));
		click(confirm, R.id.bdconfirm);
		JSONObject handover = portal.transfers.get(0);
		assertEquals("500", handover.getString("amount"));
		// The 500 moves on the Portal from the sender, 1500 - 500 = 1000, to the recipient, who
		// ends with 500.
		assertEquals(1000, portal.user("ravi").getDouble("fund_in_hand"), 0);
		assertEquals(500, portal.user("anita").getDouble("fund_in_hand"), 0);
	}

	@Test
	public void offlineHandoverIsSentBySms() throws Exception {
		login("ravi", "ravi123");
		// Going offline before submitting makes the confirm screen open with its send button gone.
		offline();
		CashHandover form = form("9000000001", "camp");
		CashHandoverConfirm confirm = next(form);
		assertEquals(View.GONE, confirm.findViewById(R.id.bdconfirm).getVisibility());
		click(confirm, R.id.bdsms);
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The SMS goes to a fixed number, not to the recipient's.
		assertEquals("+915550100100", sms.getDestinationAddress());
		// The message carries the sender's own number, not the recipient's.
		assertEquals("TR 9000000002 500 camp,15-12-2026,10:30,", sms.getText());
		// The row stays in the table, now marked sms.
		assertEquals("9000000001 500 sms;", rows(form));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void handoverThatFailsSaysSo() throws Exception {
		login("ravi", "ravi123");
		// An unknown recipient and a host that cannot be reached both end in this same toast.
		click(next(form("9999999999", "camp")), R.id.bdconfirm); // a number the portal does not know
		assertEquals("Data send Failed.", ShadowToast.getTextOfLatestToast());
		CashHandoverConfirm confirm = next(form("9000000001", "camp"));
		CommonUtilities.URL = "http://portal.invalid/transaction/";
		click(confirm, R.id.bdconfirm);
		assertEquals("Data send Failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(portal.transfers.isEmpty());
	}

	@Test
	public void cancelDeletesTheHandoverRowAndPutsBackTheFundInHand() throws Exception {
		login("ravi", "ravi123");
		CashHandover form = form("9000000001", "camp");
		// Submitting stored the row without a method and took 500 from 1500.
		assertEquals("9000000001 500 null;", rows(form));
		assertEquals("1000;", table(form, "SELECT fundinhand FROM user"));
		CashHandoverConfirm confirm = next(form);
		click(confirm, R.id.bdcancel);
		assertEquals("", rows(form));
		// Cancelling deletes the row and restores 1000 + 500 = 1500.
		assertEquals("1500;", table(form, "SELECT fundinhand FROM user"));
		assertTrue(confirm.isFinishing());
		assertTrue(portal.transfers.isEmpty());
	}

	@Test
	public void phoneAmountAndBlankFieldsAreChecked() throws Exception {
		login("ravi", "ravi123");
		// A five-digit number fails the phone check.
		CashHandover form = form("12345", "camp");
		assertEquals("Phone is not valid", ShadowToast.getTextOfLatestToast());
		type(form, R.id.depostext, "9000000001");
		// A single space counts as a blank field.
		type(form, R.id.trnotes, " ");
		click(form, R.id.cashhandover);
		assertEquals("You can not leave a blank field.", ShadowToast.getTextOfLatestToast());
		type(form, R.id.trnotes, "camp");
		type(form, R.id.damounttext, ".");
		click(form, R.id.cashhandover);
		assertEquals("Not a valid amount", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(form));
		// None of the three rejected submits stored a row or opened a screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
