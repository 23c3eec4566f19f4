/*
 * Shows the portal's level user reconcile report page, with the saved username as the last
 * segment.
 */
package com.brimeria.login;

public class Level_UserReconcileReport extends WebScreen {

	@Override
	String title() {
		return "Level User Reconcile Report";
	}

	@Override
	String page() {
		return CommonUtilities.URL + "levelUserReconcileReport/username/" + Uname;
	}
}
