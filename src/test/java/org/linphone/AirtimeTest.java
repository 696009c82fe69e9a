/*
 * Runs the airtime top-up screen under Robolectric, against the AppServer started before each test
 * and with a user, password and currency already stored in preferences. The tests open
 * LinphoneActivity, enter a number and click the button. AppHost.runUntil then drives the main
 * looper until the expected dialog or toast appears, and the tests check the dialog text and the
 * balance that AppServer keeps. Some tests run AirTimeTask and AirTimeValidationTask directly to
 * reach the server's refusals. tearDown closes the activity before stopping the server.
 */
package org.linphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import appserver.AppServer;

import com.v2.africallshop.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.asycntasks.AirTimeTask;
import org.linphone.asycntasks.AirTimeValidationTask;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the airtime top-up screen that LinphoneActivity shows, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AirtimeTest {
	/**
	 * The recipient in every request; the confirmation message must end with it.
	 */
	private static final String NUMBER = "+2250701020304";

	/**
	 * One per test, built before setUp runs; its constructor gives the installed package a signing
	 * certificate.
	 */
	private final AppHost host = new AppHost();
	private ActivityController<LinphoneActivity> home;

	@Before
	public void setUp() throws Exception {
		// Everything is stored before any activity is built; a value under Config.USER makes
		// LoginActivity.isLogged true.
		AppServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Utils.putStringToPreference(app, Config.USER, "awa@example.com");
		Utils.putStringToPreference(app, Config.PWD, "awa-secret");
		Utils.putStringToPreference(app, Config.DEVISE, "XOF");
	}

	@After
	public void tearDown() {
		// Every test calls open, directly or through askAmounts, so home is set here.
		home.close();
		AppServer.stop();
	}

	private LinphoneActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume; the controller is kept for
		// pause/resume and tearDown.
		home = Robolectric.buildActivity(LinphoneActivity.class, intent).setup();
		return home.get();
	}

	private LinphoneActivity askAmounts(String number) {
		LinphoneActivity activity = open(null);
		((EditText) activity.findViewById(R.id.phone_num)).setText(number);
		activity.findViewById(R.id.connexion_button).performClick();
		return activity;
	}

	/** The alert dialogs with that title that are showing. */
	private static List<AlertDialog> showing(String title) {
		List<AlertDialog> showing = new ArrayList<AlertDialog>();
		// The shown list can hold dialogs dismissed since, hence the isShowing check.
		// ProgressDialog is an AlertDialog subclass, so it is excluded explicitly.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				showing.add((AlertDialog) dialog);
			}
		}
		return showing;
	}

	/** Waits for the one dialog with that title. */
	private AlertDialog dialog(int title) throws Exception {
		String text = RuntimeEnvironment.getApplication().getString(title);
		// Waits for at least one such dialog, then requires exactly one, so a duplicate (for
		// example after pause and resume) fails the test.
		host.runUntil(() -> !showing(text).isEmpty());
		assertEquals(1, showing(text).size());
		return showing(text).get(0);
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private void waitForToast(int text) throws Exception {
		host.runUntil(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)));
	}

	@Test
	public void amountIsChosenConfirmedAndDebited() throws Exception {
		LinphoneActivity activity = open(new Intent().putExtra("SipAddress", NUMBER));
		// The screen is left and resumed first: each result must still show one dialog.
		home.pause().resume();
		activity.findViewById(R.id.connexion_button).performClick();

		AlertDialog choice = dialog(R.string.airtime_text11);
		// Four amounts, each followed by the stored currency XOF; item 2 is "5000 XOF".
		assertArrayEquals(new CharSequence[] {"1000 XOF", "2000 XOF", "5000 XOF", "10000 XOF"}, shadowOf(choice).getItems());
		shadowOf(choice).clickOnItem(2);

		AlertDialog confirmation = dialog(R.string.airtime_text8);
		assertEquals("Delivered: XOF 5000\n\nCountry: Ivory Coast\n\nOperator: Orange CI\n\nRecipient: " + NUMBER, message(confirmation));
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click before waiting for the result dialog.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog done = dialog(R.string.airtime_text15);
		assertTrue(message(done).startsWith("Top-up done"));
		assertTrue(message(done).contains("XOF 5000"));
		// The account keeps 10000 after the 5000 top-up is debited.
		assertEquals(10000, AppServer.account("awa@example.com").getDouble("balance"), 0.001);
	}

	@Test
	public void refusedEstimateOrTopUpIsShown() throws Exception {
		LinphoneActivity activity = open(null);
		// The server refuses this estimate, so only the error_failure toast shows and no
		// confirmation dialog opens.
		new AirTimeTask(activity).execute(NUMBER, "1234", "XOF", "1");
		waitForToast(R.string.error_failure);
		assertTrue(showing(activity.getString(R.string.airtime_text8)).isEmpty());

		// A balance of 100 is too low for a 5000 top-up, so the result dialog carries
		// airtime_text21.
		AppServer.account("awa@example.com").put("balance", 100);
		new AirTimeValidationTask(activity).execute(NUMBER, "5000", "XOF", "1");
		AlertDialog tooLow = dialog(R.string.airtime_text15);
		assertTrue(message(tooLow).contains(activity.getString(R.string.airtime_text21)));
		tooLow.dismiss();

		// A refused amount gives airtime_text22, and the balance stays at 100, so nothing was
		// debited.
		new AirTimeValidationTask(activity).execute(NUMBER, "1234", "XOF", "1");
		assertTrue(message(dialog(R.string.airtime_text15)).contains(activity.getString(R.string.airtime_text22)));
		assertEquals(100, AppServer.account("awa@example.com").getDouble("balance"), 0.001);
	}

	@Test
	public void unknownOperatorIsRefused() throws Exception {
		// An operator the server does not know gives the airtime_text16 dialog with the
		// airtime_text17 message.
		askAmounts("+33612345678");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.airtime_text17), message(dialog(R.string.airtime_text16)));
	}

	@Test
	public void withoutNetworkNothingIsAsked() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, NetworkUtils.IsOnline returns false, and only the
		// error_no_wifi toast is expected.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		askAmounts(NUMBER);
		waitForToast(R.string.error_no_wifi);
	}

	@Test
	public void serverThatDoesNotAnswerThePingIsNotAsked() throws Exception {
		// The JVM resolves names from the file named by jdk.net.hosts.file. Leaving only localhost
		// in it makes the server's host unknown, so NetworkUtils.PingUrl returns false. The
		// finally block restores the file even when the wait fails.
		Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
		byte[] saved = Files.readAllBytes(hosts);
		Files.write(hosts, "127.0.0.1 localhost\n".getBytes());
		try {
			askAmounts(NUMBER);
			waitForToast(R.string.error_sever_not_available);
		} finally {
			Files.write(hosts, saved);
		}
	}

	@Test
	public void wrongPasswordShowsTheLoginError() throws Exception {
		// The wrong password brings up the login-error dialog when the amounts are asked for;
		// running AirTimeTask afterwards brings it up again, with no toast and no amount choice.
		Utils.putStringToPreference(RuntimeEnvironment.getApplication(), Config.PWD, "wrong");
		LinphoneActivity activity = askAmounts(NUMBER);
		dialog(R.string.error_login_title).dismiss();
		new AirTimeTask(activity).execute(NUMBER, "5000", "XOF", "1");
		assertEquals(activity.getString(R.string.error_login), message(dialog(R.string.error_login_title)));
		assertNull(ShadowToast.getLatestToast());
		assertTrue(showing(activity.getString(R.string.airtime_text11)).isEmpty());
	}

	@Test
	public void backPopsTheBackStack() {
		LinphoneActivity activity = open(null);
		// The one entry comes from onCreate; the back button pops it, and the phone field goes
		// with the fragment.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		activity.findViewById(R.id.backbtn).performClick();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertNull(activity.findViewById(R.id.phone_num));
	}
}
