/*
 * Checks the settings screen's live/demo toggle: a click posts the new status to the portal,
 * confirms it in an alert, and is kept, so a reopened screen shows the toggle off. A post to a
 * host that cannot be reached shows a toast instead.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	@Test
	public void switchingToDemoIsPostedToThePortalAndKept() throws Exception {
		login("anita", "anita123");
		login("ravi", "ravi123");
		Settings settings = open(Settings.class);
		// After two logins only one user row is left, ravi's with id 2, so a new login replaces
		// the earlier user.
		assertEquals("2 LIVE;", table(settings, "SELECT id, userstatus FROM user"));
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.switch1);
		assertTrue(toggle.isChecked());
		click(settings, R.id.switch1);
		assertEquals("Preference changed Successfully.", dialogMessage());
		assertEquals("DEMO", portal.user("ravi").getString("status"));
		assertFalse(((ToggleButton) open(Settings.class).findViewById(R.id.switch1)).isChecked());
	}

	@Test
	public void aPostThatCannotReachThePortalIsShown() throws Exception {
		login("ravi", "ravi123");
		Settings settings = open(Settings.class);
		CommonUtilities.URL = "http://portal.invalid/transaction/"; // a name that does not resolve
		click(settings, R.id.switch1);
		assertEquals("Data send failed.", ShadowToast.getTextOfLatestToast());
	}
}
