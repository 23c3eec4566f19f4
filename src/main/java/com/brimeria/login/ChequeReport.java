/*
 * Shows the portal's cheque report, with the saved username as the URL's last segment.
 */
package com.brimeria.login;

public class ChequeReport extends WebScreen {

	@Override
	String title() {
		return "Cheque Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "chequeReport/username/" + Uname;
	}
}
