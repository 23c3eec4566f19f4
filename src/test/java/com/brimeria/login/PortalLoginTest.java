/*
 * Checks logging in against the portal. A right password opens USerProfile titled with the user's
 * first name and fills the user, bankdetails, branchdetails, banksync and depositbank tables. A
 * wrong password shows the portal's message in an alert and opens nothing. table() renders each
 * query as space-joined rows, each ended by ';'.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PortalLoginTest extends AppTest {

	@Test
	public void loginOpensTheHomeScreenWithTheFirstName() throws Exception {
		USerProfile home = login("ravi", "ravi123");
		assertEquals("Welcome Ravi", home.getSupportActionBar().getTitle().toString());
		assertEquals("ravi ravi123 NO 9000000002 LIVE;",
				table(home, "SELECT username, password, rememberme, senderno, userstatus FROM user"));
		assertEquals("1 STATE BANK OF INDIA;2 PUNJAB NATIONAL BANK;3 CANARA BANK;",
				table(home, "SELECT pkid, bankname FROM bankdetails"));
		assertEquals("1 CONNAUGHT PLACE;1 KAROL BAGH;1 PORT BLAIR;2 CHANDNI CHOWK;2 ANDHERI EAST;3 DADAR;",
				table(home, "SELECT pkid, branch FROM branchdetails"));
		assertEquals("1;", table(home, "SELECT count(*) FROM banksync"));
		assertEquals("1 STATE BANK OF INDIA KAROL BAGH 200300400;2 PUNJAB NATIONAL BANK CHANDNI CHOWK 300400500;",
				table(home, "SELECT pkid, bankname, branchname, account_no FROM depositbank"));
	}

	@Test
	public void depositAccountNumbersKeepAllTheirDigits() throws Exception {
		// 30012345678 is beyond the int range (2147483647), so the test guards against any
		// narrowing or rounding of account numbers on the way into depositbank.
		portal.user("ravi").getJSONArray("accounts").getJSONObject(0).put("account", "30012345678");
		USerProfile home = login("ravi", "ravi123");
		assertEquals("30012345678;300400500;", table(home, "SELECT account_no FROM depositbank"));
	}

	@Test
	public void wrongPasswordShowsThePortalsMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUsername, "ravi");
		type(login, R.id.etPassword, "wrong");
		click(login, R.id.loginbutton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid username or password",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// No activity is started, so the user stays on the login screen.
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
	}
}
