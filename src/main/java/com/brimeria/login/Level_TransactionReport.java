/*
 * Shows the portal's level transaction report page, with the saved username as the last segment.
 */
package com.brimeria.login;

public class Level_TransactionReport extends WebScreen {

	@Override
	String title() {
		return "Level Transaction Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelTransactionReport/username/" + Uname;
	}
}
