package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DonationTest extends AppTest {

	/** The donation form as a field worker fills it in, for cash or cheque. */
	static FormSubmission form(String mode, String amount, String pan) {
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

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void chequeOverTheLimitIsSubmittedWithItsPan() throws Exception {
		login("ravi", "ravi123");
		FormSubmission form = form("cheque", "25000", "ABCDE1234F");
		click(form, R.id.submit);
		FinalActivity review = next(form);
		assertEquals("ABCDE1234F", review.getIntent().getStringExtra("pan"));
		click(review, R.id.button1);
		assertEquals("Transaction Successful.", dialogMessage());
		assertEquals("ABCDE1234F", portal.donations.get(0).getString("pan_details"));
		assertEquals("9000000002", portal.cheques().get(0).getString("holder"));
	}
}
