/*
 * Exercises the donation path end to end: FormSubmission validates and saves a row in the local
 * register, FinalActivity sends it to the fake portal, and DonationConformation follows a
 * successful send. Rows carry serverid -1 until the portal accepts them, after which they hold the
 * portal's donation id, so serverIds() shows both what was saved locally and what was sent. Fund
 * limits are checked twice, against the portal's figures when the form is submitted and again by
 * the portal when the review is sent. Each test signs in first.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DonationTest extends AppTest {

	/** The donation form as a field worker fills it in, for cash or cheque. */
	static FormSubmission form(String mode, String amount, String pan) {
		// Opens the form with modeofpayment in its intent, which also decides whether the cheque
		// fields get filled; every field is set to a value that passes validation, so callers
		// change just one.
		FormSubmission form = open(FormSubmission.class, "modeofpayment", mode);
		type(form, R.id.editText1, "Kiran Joshi");
		type(form, R.id.editText2, "12 Park Street");
		type(form, R.id.editText3, "9811122233");
		type(form, R.id.editText4, amount);
		type(form, R.id.editText9, "15-12-2026");
		type(form, R.id.editText11, "10:30");
		type(form, R.id.citytext, "Port Blair");
		type(form, R.id.statespin, "ANDAMAN & NICOBAR ISLANDS");
		type(form, R.id.editText10, pan);
		if (mode.equals("cheque")) {
			type(form, R.id.editText5, "778899");
			type(form, R.id.editText6, "14-12-2026");
			type(form, R.id.editText7, "STATE BANK OF INDIA");
		}
		((CheckBox) form.findViewById(R.id.declarecheckBox)).setChecked(true);
		return form;
	}
	/** The serverid of every row in the local register, oldest first. */
	static List<Integer> serverIds() {
		// Reads the register table of register.sqlite directly, so it sees rows the app wrote
		// whether or not they were sent; -1 marks a row the portal has not accepted.
		List<Integer> ids = new ArrayList<Integer>();
		Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("register.sqlite", 0, null)
				.rawQuery("SELECT serverid FROM register ORDER BY id", null);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	/** Submits the form with one field changed and expects it refused with that message. */
	static void refused(FormSubmission form, int field, String text, String message) {
		// The field is changed after form() filled everything, so only this one check can fail; no
		// next activity means nothing moved on to review.
		type(form, field, text);
		click(form, R.id.submit);
		assertEquals(message, dialogMessage());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void cashDonationIsRecordedAndConfirmed() throws Exception {
		login("ravi", "ravi123");
		FormSubmission form = form("cash", "2000", "");
		click(form, R.id.submit);
		// Submitting a valid form saves a local row and opens the review screen; button1 there
		// sends the donation.
		FinalActivity review = next(form);
		click(review, R.id.button1);
		assertEquals("Transaction Successful.", dialogMessage());
		JSONObject donation = portal.donations.get(0);
		assertEquals("2000", donation.getString("amount"));
		// The portal records type 1 for this cash donation.
		assertEquals("1", donation.getString("type"));
		// ravi starts with 1500 in hand, so 1500 + 2000 = 3500 at the portal.
		assertEquals(3500, portal.user("ravi").getDouble("fund_in_hand"), 0);
		// The single local row now carries the portal's id instead of -1.
		assertEquals(Arrays.asList(donation.getInt("id")), serverIds());
		// Pressing OK on the success alert and letting the looper run is what starts the
		// confirmation screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		DonationConformation confirm = next(review);
		click(confirm, R.id.button1);
		// With no box ticked the confirmation refuses with a toast and stays put.
		assertEquals("Please Choose one.", ShadowToast.getTextOfLatestToast());
		((CheckBox) confirm.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) confirm.findViewById(R.id.checkBox3)).setChecked(true);
		click(confirm, R.id.button1);
		// A second, quick tap sends the same flags again.
		click(confirm, R.id.button1);
		// The flag still reads 6 after both taps, so the repeat leaves the portal's value
		// unchanged.
		assertEquals(6, donation.getInt("flag"));
		// Finishing the confirmation opens a fresh donation form.
		assertEquals(FormSubmission.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chequeOverTheLimitIsSubmittedWithItsPan() throws Exception {
		login("ravi", "ravi123");
		// 25000 is large enough that the form asks for a PAN (compare the 25000 refusal in
		// formRefusesBadFields), so the cheque path is tested with one.
		FormSubmission form = form("cheque", "25000", "ABCDE1234F");
		click(form, R.id.submit);
		FinalActivity review = next(form);
		// The PAN travels to the review as the pan extra, which the ER001 test blanks.
		assertEquals("ABCDE1234F", review.getIntent().getStringExtra("pan"));
		click(review, R.id.button1);
		assertEquals("Transaction Successful.", dialogMessage());
		assertEquals("ABCDE1234F", portal.donations.get(0).getString("pan_details"));
		assertEquals("9000000002", portal.cheques().get(0).getString("holder"));
	}

	@Test
	public void formRefusesBadFields() throws Exception {
		login("ravi", "ravi123");
		// Each case starts from a fresh form; the amount is left blank where the case itself
		// supplies it.
		refused(form("cash", "", ""), R.id.editText4, "", "Please enter the Amount.");
		refused(form("cash", "", ""), R.id.editText4, "0", "Not A Valid Amount.");
		// 25000 without a PAN is refused, while the 500 cases below go through without one.
		refused(form("cash", "", ""), R.id.editText4, "25000", "Please Enter PAN Number.");
		// The PAN check is case sensitive: the lowercase form of an otherwise accepted PAN is
		// refused.
		refused(form("cash", "500", ""), R.id.editText10, "abcde1234f", "Please Enter Valid PAN Number.");
		refused(form("cash", "500", ""), R.id.citytext, "", "You can not leave a field blank.");
		refused(form("cash", "500", ""), R.id.editText3, "12345", "Mobile Number not valid.");
		refused(form("cash", "500", ""), R.id.editText3, "98111-22233", "Mobile Number not valid.");
		refused(form("cash", "500", ""), R.id.emailbox, "kiran@", "Email address not valid.");
		// State and bank must match an entry from the suggestion list exactly; a prefix is
		// refused.
		refused(form("cash", "500", ""), R.id.statespin, "ANDAMAN", "Please choose from the suggestion.");
		refused(form("cash", "500", ""), R.id.postcodeText, "7441", "Pincode is not valid.");
		refused(form("cheque", "500", ""), R.id.editText7, "SOME BANK", "Please choose from the suggestion.");
		FormSubmission form = form("cash", "500", "");
		((CheckBox) form.findViewById(R.id.declarecheckBox)).setChecked(false);
		// The declaration box was cleared above, so that is the check that fails; editText8 is
		// emptied only because refused needs a field to change.
		refused(form, R.id.editText8, "", "You Have to Check the Declaration.");
		// A third decimal is taken off again as it is typed.
		type(form, R.id.editText4, "100.555");
		// The amount check runs as the text changes, not on submit, and cuts 100.555 down to two
		// decimals, 100.55.
		assertEquals("Not a valid amount", dialogMessage());
		assertEquals("100.55", ((TextView) form.findViewById(R.id.editText4)).getText().toString());
		// A ten-character mobile number with a space is refused as the field loses focus.
		type(form, R.id.editText3, "98111 2223");
		// Focusing the mobile field and then another one produces the focus loss that triggers the
		// check.
		form.findViewById(R.id.editText3).requestFocus();
		form.findViewById(R.id.editText1).requestFocus();
		assertEquals("Please Enter a valid Mobile Number", dialogMessage());
		// The rejected number is cleared from the field.
		assertEquals("", ((TextView) form.findViewById(R.id.editText3)).getText().toString());
		// None of the refusals saved a row.
		assertEquals(Arrays.asList(), serverIds());
	}

	@Test
	public void fundLimitIsCheckedOnTheDeviceThenByThePortal() throws Exception {
		login("meena", "meena123");
		// Collections the portal knows of and the phone does not: the form goes by the portal's figures.
		portal.user("meena").put("fund_in_hand", 4000);
		// With 4000 in hand at the portal the message allows 6000, so the 12000 request is refused
		// before anything is saved.
		refused(form("cash", "", ""), R.id.editText4, "12000",
				"You can not collect more than your fund limit. According to record, you can collect Rs:- 6000.0");
		assertEquals(Arrays.asList(), serverIds());
		// 5000 fits the 6000 allowed at submit time, so the form passes.
		FormSubmission form = form("cash", "5000", "");
		// Collections recorded elsewhere while the form is open: only the portal knows of them.
		portal.user("meena").put("fund_in_hand", 9000);
		// With the portal's figure at 9000, 9000 + 5000 = 14000 is over the 4000 + 6000 = 10000
		// limit, so the portal refuses at review.
		click(form, R.id.submit);
		FinalActivity review = next(form);
		click(review, R.id.button1);
		assertEquals("Transaction Failed.", dialogMessage());
		// The local row survives the refusal with serverid -1, so a failed send keeps the entry on
		// the phone.
		assertEquals(Arrays.asList(-1), serverIds());
		assertEquals(0, portal.donations.size());
	}

	@Test
	public void er001AsksForThePanAndTheResubmissionSucceeds() throws Exception {
		login("ravi", "ravi123");
		FormSubmission form = form("cash", "25000", "ABCDE1234F");
		click(form, R.id.submit);
		// The form never lets a large amount through without a PAN, so the review gets none here
		// to draw the portal's ER001.
		Intent intent = shadowOf(form).getNextStartedActivity().putExtra("pan", "");
		// The review is built from the altered intent, so it sends without a PAN.
		FinalActivity review = Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
		click(review, R.id.button1);
		// The ER001 answer makes the review show its own PAN field, and the row stays unsent at
		// -1.
		assertEquals(View.VISIBLE, review.findViewById(R.id.pan_no_final).getVisibility());
		assertEquals(Arrays.asList(-1), serverIds());
		assertEquals(0, portal.donations.size());
		// The review applies the same uppercase rule as the form before it resends.
		type(review, R.id.pan_no_final, "abcde1234f");
		click(review, R.id.button1);
		assertEquals("Please Enter Valid PAN No.", dialogMessage());
		type(review, R.id.pan_no_final, "ABCDE1234F");
		click(review, R.id.button1);
		assertEquals("Transaction Successful.", dialogMessage());
		JSONObject donation = portal.donations.get(0);
		assertEquals("ABCDE1234F", donation.getString("pan_details"));
		// The resend gives the same local row the portal's id rather than adding a second row.
		assertEquals(Arrays.asList(donation.getInt("id")), serverIds());
	}

	@Test
	public void discardDeletesTheLocalRow() throws Exception {
		login("ravi", "ravi123");
		FormSubmission form = form("cash", "700", "");
		click(form, R.id.submit);
		FinalActivity review = next(form);
		assertEquals(Arrays.asList(-1), serverIds());
		// button3 discards: the review finishes and deletes its -1 row, and nothing reaches the
		// portal.
		click(review, R.id.button3);
		assertTrue(review.isFinishing());
		assertEquals(Arrays.asList(), serverIds());
		assertEquals(0, portal.donations.size());
	}

	@Test
	public void knownDonorIsFilledInByMobileOrEmail() throws Exception {
		login("ravi", "ravi123");
		// A first donation with an email gives the lookups below a donor to find.
		FormSubmission first = form("cash", "1200", "");
		type(first, R.id.emailbox, "kiran@mail.example");
		click(first, R.id.submit);
		click(next(first), R.id.button1);

		FormSubmission byMobile = open(FormSubmission.class, "modeofpayment", "cash");
		type(byMobile, R.id.editText3, "9811122233");
		// Moving focus off the mobile field starts the lookup; idle lets its result be applied
		// before the fields are read.
		byMobile.findViewById(R.id.editText3).requestFocus();
		byMobile.findViewById(R.id.editText1).requestFocus();
		idle();
		assertEquals("Kiran Joshi", ((TextView) byMobile.findViewById(R.id.editText1)).getText().toString());
		// The lookup fills the amount from the earlier donation as well as the donor's details.
		assertEquals("1200", ((TextView) byMobile.findViewById(R.id.editText4)).getText().toString());
		assertEquals("Port Blair", ((TextView) byMobile.findViewById(R.id.citytext)).getText().toString());

		FormSubmission byEmail = open(FormSubmission.class, "modeofpayment", "cash");
		type(byEmail, R.id.emailbox, "kiran@mail.example");
		// By email the lookup fills the mobile number and address instead.
		byEmail.findViewById(R.id.emailbox).requestFocus();
		byEmail.findViewById(R.id.editText1).requestFocus();
		idle();
		assertEquals("9811122233", ((TextView) byEmail.findViewById(R.id.editText3)).getText().toString());
		assertEquals("12 Park Street", ((TextView) byEmail.findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void donationToAStateTakesTheStateFromThePortalList() throws Exception {
		login("ravi", "ravi123");
		FormSubmission form = form("cash", "800", "");
		((Spinner) form.findViewById(R.id.donateto_spin)).setSelection(1);
		idle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.donateto_lin_state).getVisibility());
		Spinner states = (Spinner) form.findViewById(R.id.donateto_state_spin);
		// The state spinner holds four entries, with DELHI at position 2.
		assertEquals(4, states.getCount());
		assertEquals("DELHI", states.getItemAtPosition(2));
		states.setSelection(2);
		idle();
		click(form, R.id.submit);
		click(next(form), R.id.button1);
		JSONObject donation = portal.donations.get(0);
		assertEquals("2", donation.getString("donate_to"));
		assertEquals("DELHI", donation.getString("donate_to_state"));
	}
}
