/*
 * Runs the app once outside the tests and prints each screen as lines of its text views. start()
 * runs AsyncTasks on the calling thread so that each click completes before the next step. After a
 * login attempt it prints either the dialog a failed login leaves showing or the screen a
 * successful one opens, and it stops the portal at the end. print walks the view tree depth first
 * and skips hidden views together with their children.
 */
package com.brimeria.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Dialog;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.Portal;

/**
 * The app's start under Robolectric, its host here: starts the portal stand-in, points the app at
 * it, creates the launcher, LoginActivity, through its lifecycle and prints what the screen shows.
 * With -Duser= and -Dpassword= it also logs in and prints the screen that opens. Run by the
 * README's start command, not by the test suite.
 */
@RunWith(AppTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Portal portal = Portal.start(0);
		AppTest.pointAt(portal);
		// Running tasks inline means the login's network call has ended by the time the dialog
		// check below runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		show(login);
		if (System.getProperty("user") != null) {
			AppTest.type(login, R.id.etUsername, System.getProperty("user"));
			AppTest.type(login, R.id.etPassword, System.getProperty("password", ""));
			AppTest.click(login, R.id.loginbutton);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dialog that is still showing means the login stopped, so there is no next screen
			// to print.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView());
			} else {
				show(AppTest.next(login));
			}
		}
		portal.stop();
	}

	private static void show(SherlockActivity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getSupportActionBar().getTitle() + "\"");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets, so blank inputs still show what they ask
			// for.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
