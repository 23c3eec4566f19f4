/*
 * Base class for the app's Robolectric tests. Before each test it starts a Portal, points the
 * static URLs in CommonUtilities at it and makes AsyncTasks run on the calling thread. Helpers
 * drive screens by view id: type sets text, click clicks and then drains the main looper, next and
 * open build screens through their lifecycle, and table reads register.sqlite. login goes through
 * LoginActivity, so later screens see the session and username that it saves.
 */
package com.brimeria.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.Portal;

/**
 * Runs each test against a fresh portal stand-in, with the app's URLs pointed at it and every
 * AsyncTask run at once, so that a click is followed by its whole round trip after idle().
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	Portal portal;

	@Before
	public void startPortal() throws Exception {
		// Each test gets its own Portal, which stopPortal stops afterwards.
		portal = Portal.start(0);
		pointAt(portal);
		// With a direct executor, doInBackground runs inside execute(), and the result reaches
		// onPostExecute on the next idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	static void pointAt(Portal portal) {
		// These fields are static, so every screen built afterwards uses this Portal. A test that
		// moves URL to another host can call pointAt again to restore it.
		CommonUtilities.URL = portal.url() + "transaction/";
		CommonUtilities.BASE_URL = portal.url();
		CommonUtilities.MEMBER_URL = portal.url() + "member/";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Draining the looper runs whatever the click posted, such as a finished request's
		// onPostExecute.
		idle();
	}

	static void offline() {
		// A null active network makes ConnectionDetector report offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static String dialogMessage() {
		// Reads the newest AlertDialog's message text, and needs that dialog to have a message
		// view.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The rows a query on register.sqlite returns, columns joined by spaces, each row ending in ";". */
	static String table(Activity a, String sql) {
		// Mode 0 is Context.MODE_PRIVATE.
		Cursor c = a.openOrCreateDatabase("register.sqlite", 0, null).rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A NULL column appears as "null", so one row with 9000000001, 500 and an unset
				// method reads "9000000001 500 null;".
				s.append(i > 0 ? " " : "").append(c.getString(i));
			}
			s.append(';');
		}
		c.close();
		return s.toString();
	}

	/** Clicks button and checks that it opened the expected screen. */
	static void opens(Activity screen, int button, Class<?> expected) {
		click(screen, button);
		// getNextStartedActivity removes the intent it returns, so a later next() sees the screen
		// started after this one.
		assertEquals(expected.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The screen that activity started last, created through its lifecycle. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity activity) throws ClassNotFoundException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// setup() takes the screen through create, start, post-create, resume and visible.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** Opens a screen as its caller does, with the given extras (name, value pairs). */
	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come as name, value pairs, so an odd count fails at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in through the login screen and returns the screen it opens. */
	static <T extends Activity> T login(String username, String password) throws ClassNotFoundException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUsername, username);
		type(login, R.id.etPassword, password);
		// The click runs the login request to its end, so next() finds the screen that login
		// opened.
		click(login, R.id.loginbutton);
		return next(login);
	}
}
