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
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
	}
}
