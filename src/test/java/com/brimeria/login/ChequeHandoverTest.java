/*
 * Covers passing on and depositing a cheque that the test user recorded as a donation.
 * postedCheque() submits the cheque through the donation form and returns the Portal's record of
 * it. The tests then inspect that record after the handover or deposit screen sends the cheque,
 * and confirmed() reads the single row the confirmation screen lists.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChequeHandoverTest extends AppTest {

	/** Ravi records a cheque donation that the portal accepts, so it is his to pass on. */
	private JSONObject postedCheque() throws Exception {
		login("ravi", "ravi123");
		FormSubmission form = DonationTest.form("cheque", "5000", "");
		click(form, R.id.submit);
		FinalActivity review = next(form);
		click(review, R.id.button1);
		assertEquals("Transaction Successful.", dialogMessage());
		// Returns the Portal's own JSON object, so later reads see its current state, and a put on
		// it changes the Portal's data, as the rejected deposit test relies on.
		return portal.cheques().get(0);
	}

	/** The confirmation screen's rows as shown. */
	private static String confirmed(Activity screen) throws Exception {
		ChequeHandoverConfirm confirm = next(screen);
		// Idling lets the confirm screen fill its list before the list is read.
		idle();
		ListView list = (ListView) confirm.findViewById(R.id.listforconfirm);
		ListAdapter rows = list.getAdapter();
		// Exactly one row is expected, since only one cheque was posted.
		assertEquals(1, rows.getCount());
		return rows.getItem(0).toString();
	}

	@Test
	public void handedOverChequeGoesToTheRecipient() throws Exception {
		JSONObject cheque = postedCheque();
		ChequeHandoverSubmit submit = open(ChequeHandoverSubmit.class);
		((CheckBox) submit.findViewById(R.id.selectAll)).setChecked(true);
		// With select all ticked, the posted cheque is the one handed over.
		type(submit, R.id.recenumber, "9000000001");
		click(submit, R.id.findSelected);
		assertEquals("778899 (STATE BANK OF INDIA) 14-12-2026", confirmed(submit));
		// The cheque's holder becomes the recipient's number, and the handover is recorded against
		// the recipient's username.
		assertEquals("9000000001", cheque.getString("holder"));
		assertEquals("anita", portal.handovers.get(0).getString("to"));
	}

	/** The cheque deposit form with every cheque ticked and the fields filled in. */
	private static ChequeDeposit depositForm() {
		ChequeDeposit deposit = open(ChequeDeposit.class);
		((CheckBox) deposit.findViewById(R.id.selectAlldepo)).setChecked(true);
		// Every field is filled with fixed values, so only connectivity and the Portal's state
		// vary between tests.
		type(deposit, R.id.bankNameText, "CANARA BANK");
		type(deposit, R.id.dateTextData, "16-12-2026");
		type(deposit, R.id.timeTextData, "11:15");
		type(deposit, R.id.noteTextData, "counter 2");
		return deposit;
	}

	@Test
	public void depositedChequeIsMarkedDeposited() throws Exception {
		JSONObject cheque = postedCheque();
		ChequeDeposit deposit = depositForm();
		click(deposit, R.id.chequedeposit);
		assertEquals("778899 (STATE BANK OF INDIA) 14-12-2026", confirmed(deposit));
		assertEquals(true, cheque.getBoolean("deposited"));
		// deposited_by is the depositing user's own number.
		assertEquals("9000000002", cheque.getString("deposited_by"));
		assertEquals("cheque", portal.deposits.get(0).getString("kind"));
	}

	@Test
	public void unsentDepositCanBeSentAgain() throws Exception {
		postedCheque();
		ChequeDeposit deposit = depositForm();
		// With URL unreachable the deposit fails, and the screen stays open for another try.
		CommonUtilities.URL = "http://portal.invalid/transaction/";
		click(deposit, R.id.chequedeposit);
		assertEquals("data send failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(deposit.isFinishing());
		// Restores the Portal's URLs before the retry.
		pointAt(portal);
		click(deposit, R.id.chequedeposit);
		assertEquals("778899 (STATE BANK OF INDIA) 14-12-2026", confirmed(deposit));
		// The resent deposit lists exactly one cheque.
		assertEquals(1, portal.deposits.get(0).getJSONArray("chequelist").length());
	}

	@Test
	public void rejectedDepositKeepsTheCheque() throws Exception {
		// The cheque is already marked deposited on the Portal, so the Portal refuses this
		// deposit.
		postedCheque().put("deposited", true); // meanwhile deposited through the portal's web page
		ChequeDeposit deposit = depositForm();
		click(deposit, R.id.chequedeposit);
		assertEquals("data send failed.", ShadowToast.getTextOfLatestToast());
		// The local cheque stays notposted and no chequehandover row is kept.
		assertEquals("notposted;", table(deposit, "SELECT handover_status FROM register"));
		assertEquals("", table(deposit, "SELECT id FROM chequehandover"));
		assertFalse(deposit.isFinishing());
	}
}
