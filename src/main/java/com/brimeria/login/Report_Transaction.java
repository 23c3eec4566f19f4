/*
 * Shows the portal's transaction report, with the saved username as the URL's last segment.
 */
package com.brimeria.login;

public class Report_Transaction extends WebScreen {

	@Override
	String title() {
		return "Transaction Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "transactionReport/username/" + Uname;
	}
}
