/*
 * Shows the portal's level cheque tracking page, with the saved username as the last segment.
 */
package com.brimeria.login;

public class Level_ChequeTracking extends WebScreen {

	@Override
	String title() {
		return "Level Cheque Tracking";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelChequeTracking/username/" + Uname;
	}
}
