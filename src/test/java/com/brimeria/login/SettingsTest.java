package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Test;

public class SettingsTest extends AppTest {

	@Test
	public void switchingToDemoIsPostedToThePortal() throws Exception {
		login("ravi", "ravi123");
		Settings settings = open(Settings.class);
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.switch1);
		assertTrue(toggle.isChecked());
		click(settings, R.id.switch1);
		assertEquals("Preference changed Successfully.", dialogMessage());
		assertEquals("DEMO", portal.user("ravi").getString("status"));
		assertEquals("DEMO;", table(settings, "SELECT userstatus FROM user"));
	}
}
