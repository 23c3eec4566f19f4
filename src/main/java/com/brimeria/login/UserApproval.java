/*
 * Opens the portal's user approval page under BASE_URL in a WebScreen.
 */
package com.brimeria.login;

public class UserApproval extends WebScreen {

	@Override
	String title() {
		return "User Approval";
	}

	@Override
	String page() {
		return CommonUtilities.BASE_URL + "user/userApproval";
	}
}
