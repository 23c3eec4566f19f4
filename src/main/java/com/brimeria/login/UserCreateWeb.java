/*
 * Opens the portal's manage users page under BASE_URL in a WebScreen.
 */
package com.brimeria.login;

public class UserCreateWeb extends WebScreen {

	@Override
	String title() {
		return "Manage Users";
	}

	@Override
	String page() {
		return CommonUtilities.BASE_URL + "user/manageUsers";
	}
}
