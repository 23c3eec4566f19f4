/*
 * Shows the portal's level bank report page, ending in the saved username.
 */
package com.brimeria.login;

public class Level_BankReport extends WebScreen {

	@Override
	String title() {
		return "Level Bank Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelBankReport/username/" + Uname;
	}
}
