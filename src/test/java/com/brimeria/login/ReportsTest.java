/*
 * Checks the reports screens. MyReports shows four totals read from the portal and opens one
 * report per tile, and LevelReport opens the level screens, which only some users see and which
 * are trimmed below the national level. Offline, a report tile shows an alert instead of opening.
 * The last test holds back the totals download in a list so that the screen can be left before the
 * download runs.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ReportsTest extends AppTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
	@Test
	public void reportsShowThePortalTotalsAndOpenEachReport() throws Exception {
		USerProfile home = login("ravi", "ravi123");
		// Recorded for ravi (1500 in hand): a cheque he holds, one he deposited, a cash deposit.
		portal.donations.add(new JSONObject("{type:'2', amount:'700', holder:'9000000002', deposited:false}"));
		portal.donations.add(new JSONObject("{type:'2', amount:'300', deposited:true, deposited_by:'9000000002'}"));
		portal.deposits.add(new JSONObject("{kind:'cash', amount:'250', sender_no:'9000000002'}"));
		click(home, R.id.reports);
		MyReports reports = next(home);
		// The totals arrive from a background task, so the test idles to let the result reach the
		// screen before the texts are read.
		idle();
		// The expected order is in hand, held cheques, cash deposits, deposited cheques: 1500 from
		// ravi's record, 700 from the cheque he holds, 250 from the cash deposit, and 300 from the
		// cheque he deposited.
		assertEquals("1500 700 250 300", text(reports, R.id.textView2) + " " + text(reports, R.id.textView4) + " "
				+ text(reports, R.id.textView6) + " " + text(reports, R.id.textView8));
		opens(reports, R.id.failedtransa, ECSReport.class);
		opens(reports, R.id.ledger, LedgerReportWeb.class);
		opens(reports, R.id.chequede, ChequeInPending.class);
		opens(reports, R.id.donation_report, Report_Donation.class);
		opens(reports, R.id.tr_report, Report_Transaction.class);
		opens(reports, R.id.chequerepo, ChequeReport.class);
		opens(reports, R.id.cash, LedgerReport.class);
		opens(reports, R.id.labelreport, LevelReport.class);
	}

	@Test
	public void levelReportOpensTheLevelScreens() throws Exception {
		login("ravi", "ravi123");
		LevelReport levels = open(LevelReport.class);
		assertEquals("National", text(levels, R.id.levelTxt));
		opens(levels, R.id.donationreport, Level_DonationReport.class);
		opens(levels, R.id.transactionreport, Level_TransactionReport.class);
		opens(levels, R.id.userreport, Level_UserReport.class);
		opens(levels, R.id.bankreport, Level_BankReport.class);
		opens(levels, R.id.chequetracking, Level_ChequeTracking.class);
		opens(levels, R.id.userreconcile, Level_UserReconcileReport.class);
		opens(levels, R.id.failedtransaction, Level_FailedTransaction.class);
		opens(levels, R.id.bankdeposit, Level_BankDeposit.class);
	}

	@Test
	public void levelReportsAreForLevelUsersBelow16() throws Exception {
		String[] users = { "ravi", "anita", "meena" };
		int[] shown = { View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < users.length; i++) {
			// Each user is logged in afresh before MyReports opens, so the tile reflects that user
			// alone.
			login(users[i], users[i] + "123");
			// The user name is the failure message, so a failure names the user whose visibility
			// was wrong.
			assertEquals(users[i], shown[i], open(MyReports.class).findViewById(R.id.labelreport).getVisibility());
		}
		// Below the national level the failed transaction and bank reports are left out.
		portal.user("ravi").put("level", 2);
		login("ravi", "ravi123");
		LevelReport levels = open(LevelReport.class);
		assertEquals("State", text(levels, R.id.levelTxt));
		assertEquals(View.GONE, levels.findViewById(R.id.failedtransaction).getVisibility());
		assertEquals(View.GONE, levels.findViewById(R.id.bankreport).getVisibility());
	}

	@Test
	public void reportButtonOfflineShowsAlert() throws Exception {
		login("ravi", "ravi123");
		MyReports reports = open(MyReports.class);
		offline();
		click(reports, R.id.donation_report);
		assertEquals("Internet not available.", dialogMessage());
		assertNull(shadowOf(reports).getNextStartedActivity());
	}

	@Test
	public void leavingBeforeTheTotalsArriveShowsNoDialog() throws Exception {
		// The download is held back while the user cancels the dialog and leaves the screen.
		List<Runnable> download = new ArrayList<Runnable>();
		// The executor only records the task, so the download does not run until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		MyReports reports = open(MyReports.class);
		ShadowDialog.getLatestDialog().cancel();
		reports.finish();
		// The download finishes after the screen is gone, and idling then delivers its result to
		// the finished activity.
		download.get(0).run();
		idle();
		// The latest dialog is still the cancelled ProgressDialog, which shows that the late
		// result opened no new dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
