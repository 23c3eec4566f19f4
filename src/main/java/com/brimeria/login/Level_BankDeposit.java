/*
 * Shows the portal's level bank deposit page, ending in the saved username.
 */
package com.brimeria.login;

public class Level_BankDeposit extends WebScreen {

	@Override
	String title() {
		return "Level Bank Deposit";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelBankDeposit/username/" + Uname;
	}
}
