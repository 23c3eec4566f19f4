/*
 * Opens the portal's user registration page, under BASE_URL, in a WebScreen.
 */
package com.brimeria.login;

public class UserRegistration extends WebScreen {

	@Override
	String title() {
		return "User Registration";
	}

	@Override
	String page() {
		return CommonUtilities.BASE_URL + "user/registration";
	}
}
