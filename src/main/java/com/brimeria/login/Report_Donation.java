/*
 * Shows the portal's donation report, with the saved username as the URL's last segment.
 */
package com.brimeria.login;

public class Report_Donation extends WebScreen {

	@Override
	String title() {
		return "Donation Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "donationReport/username/" + Uname;
	}
}
