/*
 * Checks USerProfile, the home screen after sign-in: which management controls show for each user,
 * where the menu items lead online and offline, the about dialog, and what logout clears. opened()
 * clicks a menu item, lets the main looper run, and returns the class name of the activity that
 * was started.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

	/**
	 * These controls show only for a user with management rights; the test expects them visible
	 * for ravi and gone for meena.
	 */
	static final int[] MANAGEMENT = { R.id.manage, R.id.createuser, R.id.mobtool, R.id.mobtoolimage, R.id.approval,
			R.id.approvimage };

	static String opened(USerProfile home, int item) {
		shadowOf(home).clickMenuItem(item);
		// idle runs any work the click posted, so the started activity is recorded before it is
		// read.
		idle();
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void managementButtonsNeedPermissionBitTwo() throws Exception {
		USerProfile ravi = login("ravi", "ravi123");
		USerProfile meena = login("meena", "meena123");
		for (int id : MANAGEMENT) {
			assertEquals(View.VISIBLE, ravi.findViewById(id).getVisibility());
			assertEquals(View.GONE, meena.findViewById(id).getVisibility());
		}
	}

	@Test
	public void menuOpensHelpProfileAndContactOrShowsTheAlertOffline() throws Exception {
		USerProfile home = login("ravi", "ravi123");
		assertEquals(HelpWebView.class.getName(), opened(home, R.id.help));
		assertEquals(ChangeProfile.class.getName(), opened(home, R.id.changeprofile));
		assertEquals(ContactUsActivity.class.getName(), opened(home, R.id.contactus));

		offline();
		// Each item is retried with the alert shadow cleared, so every item must raise its own
		// alert and start nothing.
		for (int item : new int[] { R.id.help, R.id.changeprofile, R.id.contactus }) {
			ShadowAlertDialog.reset();
			shadowOf(home).clickMenuItem(item);
			assertEquals("No Internet Connection.", dialogMessage());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void aboutShowsTheManifestVersion() throws Exception {
		USerProfile home = login("ravi", "ravi123");
		shadowOf(home).clickMenuItem(R.id.about);
		assertEquals("Your version is : 1.0", dialogMessage());
	}

	@Test
	public void logoutForgetsTheSessionAndTheUser() throws Exception {
		USerProfile home = login("ravi", "ravi123");
		// Before logout one session cookie is stored.
		assertEquals(1, new CommonUtils(home).loadSharedPreferencesCookie().size());
		assertEquals(LoginActivity.class.getName(), opened(home, R.id.service_Tasks));
		// Logout empties the default preferences and the local user table, and returns to
		// LoginActivity.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(home).getAll().size());
		assertEquals("", table(home, "SELECT * FROM user"));
	}
}
