/*
 * Opens the portal's mobile tool page under BASE_URL in a WebScreen.
 */
package com.brimeria.login;

public class MobileTool extends WebScreen {

	@Override
	String title() {
		return "Mobile Tool";
	}

	@Override
	String page() {
		return CommonUtilities.BASE_URL + "user/mobileTool";
	}
}
