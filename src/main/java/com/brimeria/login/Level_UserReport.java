/*
 * Shows the portal's level user report page, ending in the saved username.
 */
package com.brimeria.login;

public class Level_UserReport extends WebScreen {

	@Override
	String title() {
		return "Level User Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelUserReport/username/" + Uname;
	}
}
