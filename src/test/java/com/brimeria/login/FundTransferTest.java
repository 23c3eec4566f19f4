/*
 * Tests sending cash from the signed-in agent to another. FundTransfer checks the recipient and
 * amount, saves a row in the local fundtransfer table and raises the local fund in hand. The
 * transfer is then sent to the fake portal by the cb button or FTConfirm, or by SMS from FTConfirm
 * when offline. The methodofpost column records how a row went: null until sent, then web or sms.
 * The recipient check runs as an AsyncTask that Robolectric normally runs at once, but it can be
 * held back so it answers after the save. Cancelling at either screen deletes the row and restores
 * the fund in hand.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

public class FundTransferTest extends AppTest {

	/**
	 * Fills recipient, amount and note, then submits, which is when the agent check and the local
	 * save happen.
	 */
	private static FundTransfer fill(FundTransfer form, String number, String amount) {
		type(form, R.id.editText1, number);
		type(form, R.id.editText4, amount);
		type(form, R.id.editText5, "camp");
		click(form, R.id.submit);
		return form;
	}

	/**
	 * table() joins rows into one string, each ending in a semicolon, so an empty string means no
	 * transfers.
	 */
	private static String rows(Activity a) {
		return table(a, "SELECT id, sendfrom, amount, methodofpost FROM fundtransfer");
	}

	/** FTConfirm as an intent with its extras opens it for the saved row. */
	private static FTConfirm review(long id) {
		// The extras match what fill saves for a 500 amount, so the screen acts on that row
		// through its lastid.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FTConfirm.class).putExtra("lastid", id)
				.putExtra("sendfrom", "9000000001").putExtra("amount", "500").putExtra("note", "camp")
				.putExtra("datetime", "15-12-2026 10:30");
		return Robolectric.buildActivity(FTConfirm.class, i).setup().get();
	}

	private static List<String> dialogs() {
		List<String> messages = new ArrayList<String>();
		// Several alerts can be showing at once, so this reads every shown dialog's message
		// instead of only the latest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			messages.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
		}
		return messages;
	}

	@Test
	public void recipientNumbersAreSuggested() throws Exception {
		login("ravi", "ravi123");
		FundTransfer transfer = open(FundTransfer.class);
		ListAdapter numbers = ((AutoCompleteTextView) transfer.findViewById(R.id.editText1)).getAdapter();
		// There is one suggestion per portal user, with anita's number first.
		assertEquals(portal.users.size(), numbers.getCount());
		assertEquals("9000000001", numbers.getItem(0));
	}

	@Test
	public void cashIsTransferredToAnotherAgent() throws Exception {
		login("ravi", "ravi123");
		FundTransfer form = fill(open(FundTransfer.class), "9000000001", "500");
		// After submit the row exists locally with methodofpost null: saved but not yet sent.
		assertEquals("1 9000000001 500 null;", rows(form));
		click(form, R.id.cb);
		assertEquals("Transaction Successful.", dialogMessage());
		assertEquals("anita", portal.transfers.get(0).getString("to"));
		// ravi's 1500 drops by 500 to 1000 at the portal, and anita gains the 500.
		assertEquals(1000, portal.user("ravi").getDouble("fund_in_hand"), 0);
		assertEquals(500, portal.user("anita").getDouble("fund_in_hand"), 0);
		assertEquals("1 9000000001 500 web;", rows(form));
	}

	@Test
	public void agentCheckAnswersForEachKindOfNumber() throws Exception {
		login("ravi", "ravi123");
		FundTransfer form = fill(open(FundTransfer.class), "9999999999", "100");
		// An unknown number is refused and the number field cleared.
		assertTrue(dialogs().contains("User doesnot Exist"));
		assertEquals("", form.numberEdit.getText().toString());
		fill(form, "9000000003", "100"); // meena, without the transfer bit
		assertTrue(dialogs().contains("User has no permission to Transfer Cash"));
		assertEquals("", form.numberEdit.getText().toString());
		// Neither refusal left a row.
		assertEquals("", rows(form));
		fill(form, "9000000001", "100");
		assertTrue(dialogs().contains("Transfer goes to Anita Sharma (9000000001)"));
		assertEquals("1 9000000001 100 null;", rows(form));
		// An accepted recipient is named in an alert and the cb button appears for the web send.
		assertEquals(View.VISIBLE, form.findViewById(R.id.cb).getVisibility());
	}

	@Test
	public void amountMustBeANumberWithinTheFundLimit() throws Exception {
		login("anita", "anita123");
		login("ravi", "ravi123"); // limit 50000, 1500 in hand, in the user table's row 2
		// A lone dot is refused as an amount before any save.
		FundTransfer form = fill(open(FundTransfer.class), "9000000001", ".");
		assertEquals("Not a valid amount", dialogMessage());
		assertEquals("", rows(form));
		// The portal knows of 1000 more than the phone does, and the form goes by the portal.
		portal.user("ravi").put("fund_in_hand", 2500);
		// 47501 is one over 50000 - 2500 = 47500, the figure the message shows.
		form = fill(open(FundTransfer.class), "9000000001", "47501");
		assertEquals("You can not collect more than your fund limit. According to record, you can collect Rs:- 47500.0",
				dialogMessage());
		assertEquals("", rows(form));
		// Exactly 47500 passes and is saved.
		fill(form, "9000000001", "47500");
		assertEquals("1 9000000001 47500 null;", rows(form));
		// Offline the local user row decides, and the accepted amount has filled it up to the limit.
		offline();
		FundTransfer local = fill(open(FundTransfer.class), "9000000001", "1");
		// The offline message carries no figure, and no second row is added.
		assertEquals("You can not collect more than your fund limit", dialogMessage());
		assertEquals("1 9000000001 47500 null;", rows(local));
	}

	@Test
	public void offlineTransferIsSentBySms() throws Exception {
		login("ravi", "ravi123");
		offline();
		FundTransfer form = fill(open(FundTransfer.class), "9000000001", "500");
		// Offline the web send button stays hidden.
		assertEquals(View.GONE, form.findViewById(R.id.cb).getVisibility());
		FTConfirm review = review(1);
		// The review hides its web confirm too, leaving only the SMS send.
		assertEquals(View.GONE, review.findViewById(R.id.ftconfirm).getVisibility());
		click(review, R.id.ftsms);
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The text is TR followed by recipient, amount and note, matching the extras review(1)
		// passed.
		assertEquals("+910000000000 TR 9000000001 500 camp", sms.getDestinationAddress() + " " + sms.getText());
		// The row is marked sms and the review closes.
		assertEquals("1 9000000001 500 sms;", rows(review));
		assertTrue(review.isFinishing());
	}

	@Test
	public void cancelDeletesTheSavedTransferAndPutsBackTheFundInHand() throws Exception {
		login("ravi", "ravi123");
		FundTransfer form = fill(open(FundTransfer.class), "9000000001", "500");
		// The saved transfer raises the local fund in hand from 1500 to 2000 until it is sent or
		// cancelled.
		assertEquals("2000;", table(form, "SELECT fundinhand FROM user"));
		// Cancel deletes the row, puts 1500 back and shows submit again for another try.
		click(form, R.id.cancel);
		assertEquals("", rows(form));
		assertEquals("1500;", table(form, "SELECT fundinhand FROM user"));
		assertEquals(View.VISIBLE, form.findViewById(R.id.submit).getVisibility());
		fill(form, "9000000001", "500"); // the amount that review(2) shows
		// The first row was deleted, so the second saved transfer has id 2 and review(2) points at
		// it.
		FTConfirm review = review(2);
		click(review, R.id.ftcancel);
		assertEquals("", rows(form));
		assertEquals("1500;", table(form, "SELECT fundinhand FROM user"));
		assertTrue(portal.transfers.isEmpty());
	}

	@Test
	public void agentRefusalThatComesAfterTheSaveUndoesIt() throws Exception {
		login("ravi", "ravi123");
		FundTransfer form = open(FundTransfer.class);
		// On a phone the agent check answers only after submit has saved the transfer.
		List<Runnable> check = new ArrayList<Runnable>();
		// Queuing AsyncTask work instead of running it lets submit save the row before the agent
		// check runs.
		ShadowPausedAsyncTask.overrideExecutor(check::add);
		fill(form, "9000000003", "100"); // meena, without the transfer bit
		assertEquals("1 9000000003 100 null;", rows(form));
		// Normal execution is restored before the held check runs, so any task it starts runs at
		// once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		check.get(0).run();
		idle();
		assertEquals("User has no permission to Transfer Cash", dialogMessage());
		// The late refusal deletes the row, restores 1500, shows submit again and hides cb.
		assertEquals("", rows(form));
		assertEquals("1500;", table(form, "SELECT fundinhand FROM user"));
		assertEquals(View.VISIBLE, form.findViewById(R.id.submit).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.cb).getVisibility());
	}

	@Test
	public void webSubmitThatCannotReachThePortalSaysSo() throws Exception {
		login("ravi", "ravi123");
		FundTransfer form = fill(open(FundTransfer.class), "9000000001", "500");
		// URL points at a host that never resolves, so both the form's cb send and FTConfirm's
		// send fail with a toast.
		CommonUtilities.URL = "http://portal.invalid/transaction/";
		click(form, R.id.cb);
		assertEquals("Data send failed.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(review(1), R.id.ftconfirm);
		assertEquals("Data send failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(portal.transfers.isEmpty());
	}
}
