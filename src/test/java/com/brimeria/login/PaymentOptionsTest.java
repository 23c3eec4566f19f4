/*
 * Checks the payment options screen: which of its nine buttons a user sees, and what the cash and
 * online-only buttons do. shown() logs in, goes from the home screen's cash tile to
 * PaymentOptions, and lists the resource names of the visible buttons, space separated. Because
 * the names come out in BUTTONS order, the expected strings can be compared directly.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentOptionsTest extends AppTest {

	/**
	 * The order here fixes the order of names in shown()'s result, so the expected strings follow
	 * it.
	 */
	static final int[] BUTTONS = { R.id.btn_cash, R.id.btn_cheque, R.id.btn_ft, R.id.btn_ft_d, R.id.btn_bd,
			R.id.btn_ho, R.id.btn_chbd, R.id.btn_ecsreg, R.id.btn_ecsdeb };

	/** The buttons shown on that user's payment screen, opened from the home screen. */
	static String shown(String user, String password) throws Exception {
		USerProfile home = login(user, password);
		click(home, R.id.cash);
		PaymentOptions options = next(home);
		StringBuilder out = new StringBuilder();
		for (int id : BUTTONS) {
			if (options.findViewById(id).getVisibility() == View.VISIBLE) {
				out.append(options.getResources().getResourceEntryName(id)).append(' ');
			}
		}
		// trim drops the trailing space; if no button is visible the result is the empty string.
		return out.toString().trim();
	}

	@Test
	public void buttonsFollowThePermissionBits() throws Exception {
		assertEquals("btn_cash btn_cheque btn_ft btn_bd btn_ho btn_chbd btn_ecsreg btn_ecsdeb", shown("ravi", "ravi123"));
		assertEquals("btn_cash btn_ft_d", shown("meena", "meena123"));
	}

	@Test
	public void cashOpensTheDonationFormAndOfflineScreensShowTheAlert() throws Exception {
		login("ravi", "ravi123");
		PaymentOptions options = open(PaymentOptions.class);
		click(options, R.id.btn_cash);
		Intent form = shadowOf(options).getNextStartedActivity();
		assertEquals(FormSubmission.class.getName(), form.getComponent().getClassName());
		assertEquals("cash", form.getStringExtra("modeofpayment"));

		offline();
		for (int id : new int[] { R.id.btn_ho, R.id.btn_chbd, R.id.btn_ecsreg, R.id.btn_ecsdeb }) {
			// Resetting before each click makes dialogMessage read this button's alert rather than
			// the one from the previous pass.
			ShadowAlertDialog.reset();
			click(options, id);
			assertEquals("Internet not vailable.", dialogMessage());
			assertNull(shadowOf(options).getNextStartedActivity());
		}
	}
}
