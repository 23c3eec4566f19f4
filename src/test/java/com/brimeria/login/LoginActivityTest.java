/*
 * Tests LoginActivity and the screens around it against the fake portal: blank and offline logins,
 * remember me, the forced password change on a first login, and the forgot-password and
 * registration pages. ravi's login_count at the portal is the main probe. It starts at 3, as the
 * offline test shows, and each real login adds 1, so the counts tell how often a start signed in
 * on its own. start() builds a fresh LoginActivity through the full setup lifecycle, which is when
 * a remembered login fires.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void blankLoginIsRefused() {
		LoginActivity login = start();
		login.findViewById(R.id.loginbutton).performClick();
		assertEquals("You can not leave a blank field.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberMeLogsInAgainAtTheNextStart() {
		LoginActivity first = start();
		type(first, R.id.etUsername, "ravi");
		type(first, R.id.etPassword, "ravi123");
		((CheckBox) first.findViewById(R.id.checkBox1)).setChecked(true);
		click(first, R.id.loginbutton);
		// The fresh start signs in on its own with the remembered name, raising the count from 4
		// to 5.
		LoginActivity second = start();
		Intent home = shadowOf(second).getNextStartedActivity();
		assertEquals(USerProfile.class.getName(), home.getComponent().getClassName());
		assertEquals("ravi", home.getStringExtra("username"));
		assertEquals(5, portal.user("ravi").optInt("login_count"));
	}

	@Test
	public void withoutRememberMeTheNextStartOnlyFillsTheName() throws Exception {
		login("ravi", "ravi123");
		LoginActivity second = start();
		// Without remember me nothing is started, and the count stays at 4 from the one login.
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals("ravi", ((TextView) second.findViewById(R.id.etUsername)).getText().toString());
		assertEquals(4, portal.user("ravi").optInt("login_count"));
	}

	@Test
	public void firstLoginChangesThePasswordAtThePortal() throws Exception {
		USerProfile home = login("sunil", "sunil123");
		// A first-time user's home hands straight on to FirstTimeUser, whose etUsername and
		// etPassword take the new password and its confirmation.
		FirstTimeUser first = next(home);
		type(first, R.id.etUsername, "fresh1");
		type(first, R.id.etPassword, "fresh2");
		click(first, R.id.changebutton);
		assertEquals("Password and confirm password should be same.", dialogMessage());
		// A mismatch leaves the portal's password untouched.
		assertEquals("sunil123", portal.user("sunil").getString("password"));

		type(first, R.id.etUsername, "fresh1");
		type(first, R.id.etPassword, "fresh1");
		click(first, R.id.changebutton);
		assertEquals("Password changed successfully. Click on Ok to go to home page.", dialogMessage());
		assertEquals("fresh1", portal.user("sunil").getString("password"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(USerProfile.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberMeLogsInWithThePasswordLastUsed() throws Exception {
		LoginActivity first = start();
		type(first, R.id.etUsername, "ravi");
		type(first, R.id.etPassword, "ravi123");
		((CheckBox) first.findViewById(R.id.checkBox1)).setChecked(true);
		click(first, R.id.loginbutton);
		// The password is changed elsewhere, e.g. on the first-time screen or the portal's profile page.
		portal.user("ravi").put("password", "ravi456");
		LoginActivity second = start();
		// The remembered password fails at the portal, so the second start shows the error instead
		// of going home.
		assertEquals("Invalid username or password", dialogMessage());
		type(second, R.id.etPassword, "ravi456");
		click(second, R.id.loginbutton);
		// A third start signs in again and the count reaches 6 (4 for the first login, 5 for the
		// retyped one, 6 now), showing the retyped password replaced the remembered one.
		start();
		assertEquals(6, portal.user("ravi").optInt("login_count"));
	}

	@Test
	public void failedPasswordChangeIsShownAndCanBeSentAgain() throws Exception {
		FirstTimeUser first = next(login("sunil", "sunil123"));
		portal.sessions.clear(); // the session has expired: the portal answers failure
		type(first, R.id.etUsername, "fresh1");
		type(first, R.id.etPassword, "fresh1");
		click(first, R.id.changebutton);
		// The failure is shown as a toast and the change button stays visible for a retry.
		assertEquals("Data send failed.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, first.findViewById(R.id.changebutton).getVisibility());

		ShadowToast.reset();
		CommonUtilities.BASE_URL = "http://portal.invalid/"; // a name that does not resolve
		click(first, R.id.changebutton);
		assertEquals("Data send failed.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, first.findViewById(R.id.changebutton).getVisibility());
		// Neither attempt changed the portal's password or left the screen.
		assertEquals("sunil123", portal.user("sunil").getString("password"));
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void linksOpenThePortalsPagesOrOfflineTheAlert() throws Exception {
		LoginActivity login = start();
		click(login, R.id.textView1);
		ForgotPassword forgot = next(login);
		// Each page loads its path under the portal's base URL.
		assertEquals(portal.url() + "user/forgotPassword", shadowOf(forgot.webView).getLastLoadedUrl());
		click(login, R.id.register);
		UserRegistration register = next(login);
		assertEquals(portal.url() + "user/registration", shadowOf(register.webView).getLastLoadedUrl());

		offline();
		click(login, R.id.textView1);
		assertEquals("Internet not vailable.", dialogMessage());
		ShadowAlertDialog.reset();
		click(login, R.id.register);
		assertEquals("Internet not vailable.", dialogMessage());
		type(login, R.id.etUsername, "ravi");
		type(login, R.id.etPassword, "ravi123");
		click(login, R.id.loginbutton);
		assertEquals("No Internet connection.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The offline login never reached the portal, so the count is still at its starting 3.
		assertEquals(3, portal.user("ravi").optInt("login_count"));
	}
}
