/*
 * Drives the bank deposit flow. Submitting the form stores a bankdeposit row and lowers the local
 * fund in hand, and the confirm screen then sends the deposit to the Portal or, when offline, only
 * lets the user cancel. Each test logs in first so the local user row exists, fills the form
 * through form(), and then checks the Portal's recorded deposits, the register.sqlite tables and
 * the dialog or toast shown.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class BankDepositTest extends AppTest {

	/** Ravi's first deposit account as the suggestions list it: bank and branch run together. */
	private static final String KAROL_BAGH = "STATE BANK OF INDIAKAROL BAGH";

	/**
	 * Fills every field with fixed values, amount 300 among them, and leaves only the bank text to
	 * vary.
	 */
	private static BankDeposit form(String bank) {
		BankDeposit form = open(BankDeposit.class);
		type(form, R.id.trno, "TX100");
		type(form, R.id.amountstext, "300");
		type(form, R.id.bdtimedata, "11:15");
		type(form, R.id.banknametext, bank);
		return form;
	}

	@Test
	public void cashIsDepositedIntoTheFirstAccount() throws Exception {
		login("ravi", "ravi123");
		BankDeposit form = form(KAROL_BAGH);
		click(form, R.id.bdsubmit);
		BankDepositConfirm confirm = next(form);
		click(confirm, R.id.bdconfirm);
		// The test user starts with 1500 in hand, so a 300 deposit leaves 1500 - 300 = 1200 on the
		// Portal.
		assertEquals("300", portal.deposits.get(0).getString("amount"));
		assertEquals(1200, portal.user("ravi").getDouble("fund_in_hand"), 0);
	}

	@Test
	public void depositThatCannotReachThePortalSaysSo() throws Exception {
		login("ravi", "ravi123");
		BankDeposit form = form(KAROL_BAGH);
		click(form, R.id.bdsubmit);
		BankDepositConfirm confirm = next(form);
		// Moving URL to a host that does not resolve only after submit makes just the confirm
		// request fail.
		CommonUtilities.URL = "http://portal.invalid/transaction/";
		click(confirm, R.id.bdconfirm);
		assertEquals("Connection Exception.Data send failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(portal.deposits.isEmpty());
	}

	@Test
	public void depositAnsweredAfterItsScreenClosedIsStillRecorded() throws Exception {
		login("ravi", "ravi123");
		BankDeposit form = form(KAROL_BAGH);
		click(form, R.id.bdsubmit);
		ActivityController<BankDepositConfirm> confirm = Robolectric
				.buildActivity(BankDepositConfirm.class, shadowOf(form).getNextStartedActivity()).setup();
		List<Runnable> request = new ArrayList<Runnable>();
		// Collecting the task in a list keeps the request from running, and the direct executor is
		// restored before the screen closes.
		ShadowPausedAsyncTask.overrideExecutor(request::add);
		click(confirm.get(), R.id.bdconfirm);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The screen goes (as the timeout dialog's OK makes it) while the request still runs.
		confirm.get().finish();
		// Taking the controller through destroy makes the screen go away while the request is
		// still held.
		confirm.pause().stop().destroy();
		// Running the held request now delivers its result to the destroyed screen.
		request.get(0).run();
		idle();
		// The row is marked as posted by web and the fund in hand is 1200, even though no screen
		// was left to show the result.
		assertEquals("TX100 web;", table(form, "SELECT transactionno, methodofpost FROM bankdeposit"));
		assertEquals("1200;", table(form, "SELECT fundinhand FROM user"));
		// No result dialog opens on the closed screen; the last one shown is still the wait.
		assertEquals("Waiting for server response...", dialogMessage());
	}

	@Test
	public void amountMustBeANumber() throws Exception {
		login("ravi", "ravi123");
		BankDeposit form = form(KAROL_BAGH);
		// A lone dot is rejected before any row is stored or any screen is opened.
		type(form, R.id.amountstext, ".");
		click(form, R.id.bdsubmit);
		assertEquals("Not a valid amount", dialogMessage());
		assertEquals("", table(form, "SELECT * FROM bankdeposit"));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void offlineDepositCanOnlyBeCancelledWhichDeletesItsRowAndGivesBackItsAmount() throws Exception {
		login("ravi", "ravi123");
		BankDeposit form = form(KAROL_BAGH);
		click(form, R.id.bdsubmit);
		// Submitting alone already stored the row and took 300 from 1500, before any confirm.
		assertEquals("TX100 300;", table(form, "SELECT transactionno, amount FROM bankdeposit"));
		assertEquals("1200;", table(form, "SELECT fundinhand FROM user"));
		// Going offline only after submit shows that the confirm screen checks connectivity when
		// it opens.
		offline();
		BankDepositConfirm confirm = next(form);
		assertEquals(View.GONE, confirm.findViewById(R.id.bdconfirm).getVisibility());
		click(confirm, R.id.bdcancel);
		assertEquals("", table(form, "SELECT * FROM bankdeposit"));
		// Cancelling deletes the row and adds the amount back: 1200 + 300 = 1500.
		assertEquals("1500;", table(form, "SELECT fundinhand FROM user"));
		assertEquals("Bank Deposit Details is deleted. You have canceled the transaction.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
		assertTrue(portal.deposits.isEmpty());
	}

	@Test
	public void bankMustBeChosenFromTheSuggestions() throws Exception {
		login("ravi", "ravi123");
		// A partial bank name not picked from the suggestions is rejected and cleared.
		BankDeposit form = form("STATE BANK");
		click(form, R.id.bdsubmit);
		assertEquals("Please choose from the suggestion.", dialogMessage());
		assertEquals("", form.bankNameField.getText().toString());
		assertEquals("", table(form, "SELECT * FROM bankdeposit"));
		assertNull(shadowOf(form).getNextStartedActivity());
		// Typed text that was not picked from the list is wiped when the field loses focus.
		form.bankNameField.requestFocus();
		type(form, R.id.banknametext, "CANARA");
		form.transactionNumber.requestFocus();
		idle();
		assertEquals("", form.bankNameField.getText().toString());
		// Two dialogs have been shown by this point, the submit's rejection and one more after the
		// field lost focus.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
