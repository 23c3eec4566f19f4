/*
 * Shows the portal's level donation report page, with the saved username as the last segment.
 */
package com.brimeria.login;

public class Level_DonationReport extends WebScreen {

	@Override
	String title() {
		return "Level Donation Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelDonationReport/username/" + Uname;
	}
}
