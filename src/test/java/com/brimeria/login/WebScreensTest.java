/*
 * Checks the screens that show portal pages in a WebView. Each screen opens its page under the
 * portal URL after receiving the logged-in user's session cookie; the home and tools screens open
 * their tool screens; and Back inside a page goes back within the page instead of closing the
 * screen. webView finds the first WebView in the window's view tree, and loadedPage clears all
 * cookies, opens a screen and reads both the cookie and the last loaded URL.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class WebScreensTest extends AppTest {

	/**
	 * T and U build the paths in PAGES; U names ravi, the user the signed-in test logs in as.
	 */
	private static final String T = "transaction/", U = "/username/ravi";
	/** Each portal screen with the page it opens for ravi. */
	private static final Object[] PAGES = { ChequeTransferWebView.class, T + "transferCheque" + U,
			ChequeDepositWebView.class, T + "bdListing" + U + "/type/2", HelpWebView.class, "contactus/mobileHelp",
			InviteUserMobileTool.class, T + "inviteUser", ECSRegistration.class, "edonor/addecs" + U,
			EcsDebit.class, "edonor/addecsDebit" + U, ForgotPassword.class, "user/forgotPassword",
			UserRegistration.class, "user/registration", ChangeProfile.class, "user/changeProfile",
			UserApproval.class, "user/userApproval", UserCreateWeb.class, "user/manageUsers",
			MobileTool.class, "user/mobileTool", Report_Donation.class, T + "donationReport" + U,
			Report_Transaction.class, T + "transactionReport" + U, ChequeReport.class, T + "chequeReport" + U,
			Level_BankDeposit.class, T + "levelBankDeposit" + U, Level_BankReport.class, T + "levelBankReport" + U,
			Level_ChequeTracking.class, T + "levelChequeTracking" + U,
			Level_DonationReport.class, T + "levelDonationReport" + U,
			Level_FailedTransaction.class, T + "levelFailedTransaction" + U,
			Level_TransactionReport.class, T + "levelTransactionReport" + U,
			Level_UserReconcileReport.class, T + "levelUserReconcileReport" + U,
			Level_UserReport.class, T + "levelUserReport" + U, ECSReport.class, T + "failTransaction" + U,
			LedgerReport.class, T + "cashReport" + U, LedgerReportWeb.class, T + "ledgerReport" + U,
			ChequeInPending.class, T + "chequeInPending" + U };

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The loop condition also tests instanceof, so a leaf view that is not a WebView ends the
		// search at once and gives null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The page the screen's WebView loaded, after checking it was handed ravi's session cookie. */
	private String loadedPage(Class<? extends Activity> screen) {
		CookieManager cookies = CookieManager.getInstance();
		// Clearing first proves the cookie was set by this screen and not left over from the
		// previous one.
		cookies.removeAllCookies(null);
		Activity activity = open(screen);
		String session = null;
		for (Map.Entry<String, String> s : portal.sessions.entrySet()) {
			// Keeps the last session mapped to ravi; if he has none, session stays null and the
			// assertion below fails.
			session = s.getValue().equals("ravi") ? s.getKey() : session;
		}
		// The screen's simple name labels any failure, so a failure shows which of the many
		// screens broke.
		assertEquals(screen.getSimpleName(), "portal_session=" + session, cookies.getCookie(CommonUtilities.BASE_URL));
		return shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void portalScreensOpenTheirPageSignedIn() throws Exception {
		login("ravi", "ravi123");
		// i steps by two over the class/path pairs.
		for (int i = 0; i < PAGES.length; i += 2) {
			assertEquals(portal.url() + PAGES[i + 1], loadedPage((Class<? extends Activity>) PAGES[i]));
		}
	}

	@Test
	public void homeScreenToolsOpenTheirScreens() throws Exception {
		USerProfile home = login("ravi", "ravi123");
		opens(home, R.id.approval, UserApproval.class);
		opens(home, R.id.manage, UserCreateWeb.class);
		opens(home, R.id.mobtool, MobileToolList.class);
		MobileToolList tools = open(MobileToolList.class);
		opens(tools, R.id.sendurl, MobileTool.class);
		opens(tools, R.id.inviteusers, InviteUserMobileTool.class);
	}

	@Test
	public void helpAndInviteOpenWithoutASessionAndBackGoesBackInThePage() throws Exception {
		for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(HelpWebView.class,
				InviteUserMobileTool.class)) {
			Activity activity = open(screen); // no session cookie saved yet
			// The user has followed a link inside the page.
			WebView page = webView(activity.getWindow().getDecorView());
			// Two history entries make the page able to go back, so Back should call goBack
			// instead of finishing the screen.
			shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
			shadowOf(page).pushEntryToHistory(portal.url() + "contactus/faq");
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(screen.getSimpleName(), activity.isFinishing());
			// One Back press must give exactly one goBack.
			assertEquals(1, shadowOf(page).getGoBackInvocations());
		}
	}
}
