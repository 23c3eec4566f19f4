/*
 * Opens the portal's forgot-password page under BASE_URL in a WebScreen.
 */
package com.brimeria.login;

public class ForgotPassword extends WebScreen {

	@Override
	String title() {
		return "Forgot Password";
	}

	@Override
	String page() {
		return CommonUtilities.BASE_URL + "user/forgotPassword";
	}
}
