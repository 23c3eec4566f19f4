/*
 * Shows the portal's level failed transaction page, with the saved username as the last segment.
 */
package com.brimeria.login;

public class Level_FailedTransaction extends WebScreen {

	@Override
	String title() {
		return "Level Failed Transaction";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelFailedTransaction/username/" + Uname;
	}
}
