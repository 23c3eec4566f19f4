/*
 * Opens the portal's profile change page, under BASE_URL, in a WebScreen.
 */
package com.brimeria.login;

public class ChangeProfile extends WebScreen {

	@Override
	String title() {
		return "Change Profile";
	}

	@Override
	String page() {
		return CommonUtilities.BASE_URL + "user/changeProfile";
	}
}
