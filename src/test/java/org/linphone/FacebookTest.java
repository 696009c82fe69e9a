/*
 * Drives the Facebook log-in and sign-up from the manifest's launcher activity under Robolectric.
 * Each test sets the Facebook user's fields as system properties named by USER, launches the app
 * through AppHost and clicks the Facebook button. setUp starts LinphoneService and has AppHost
 * create it, so the calling engine exists before any log-in. The tests that succeed wait for
 * LinphoneActivity to be started, then check the engine's single account and the stored
 * preferences. tearDown ends the host's activities and services, stops the server and clears the
 * properties.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import appserver.AppServer;

import com.facebook.Session;
import com.v2.africallshop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 and 6: the Facebook log-in and sign-up, from the launcher's Facebook button. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Indexes match signInWithFacebook's arguments in order: id, first name, last name, email.
	 */
	private static final String[] USER = {"facebook.user.id", "facebook.user.first_name", "facebook.user.last_name", "facebook.user.email"};

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		host = new AppHost();
		// Robolectric only records the start request, so createStartedServices must build the
		// service. Its onCreate creates the engine that loggedInAccount reads.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), LinphoneService.class));
		host.createStartedServices();
	}

	@After
	public void tearDown() {
		host.close();
		AppServer.stop();
		// Cleared so that no test's user carries over into the next.
		for (String property : USER) {
			System.clearProperty(property);
		}
	}

	private Activity signInWithFacebook(String... user) throws Exception {
		// Passing fewer values leaves the later properties unset, as the no-email test does.
		for (int i = 0; i < user.length; i++) {
			System.setProperty(USER[i], user[i]);
		}
		Activity launcher = host.launch();
		launcher.findViewById(R.id.login_button_facebook).performClick();
		return launcher;
	}

	/** Waits for the home screen, then gives the SIP identity of the engine's one account. */
	private LinphoneAddress loggedInAccount() throws Exception {
		// The array lets the lambda keep the intent it polls; nextStartedActivity takes each
		// intent off the queue, so it cannot be read twice.
		final Intent[] next = new Intent[1];
		host.runUntil(() -> (next[0] = AppHost.nextStartedActivity()) != null);
		assertEquals(LinphoneActivity.class.getName(), next[0].getComponent().getClassName());
		LinphoneProxyConfig[] accounts = LinphoneManager.getLc().getProxyConfigList();
		// Exactly one account, so a sign-up followed by a log-in must not add two.
		assertEquals(1, accounts.length);
		return accounts[0].getIdentity();
	}

	@Test
	public void unknownUserIsSignedUpThenLoggedIn() throws Exception {
		Activity launcher = signInWithFacebook("20002", "Moussa", "Traore", "moussa@example.com");
		LinphoneAddress identity = loggedInAccount();
		// The SIP user name is the one the server assigned at sign-up, read back from its record.
		assertEquals(AppServer.account("moussa@example.com").getString("sip_username"), identity.getUserName());
		assertEquals("sip.voicecalls.example", identity.getDomain());
		assertEquals("Moussa Traore", identity.getDisplayName());
		assertEquals("moussa@example.com", Utils.getStringFromPreference(launcher, Config.USER));
	}

	@Test
	public void knownUserIsLoggedInStraightAway() throws Exception {
		Activity launcher = signInWithFacebook("10001", "Ibrahim", "Diallo", "ibrahim@example.com");
		assertEquals("2249999", loggedInAccount().getUserName());
		assertEquals("EUR", Utils.getStringFromPreference(launcher, Config.DEVISE));
		assertEquals("FACEBOOK_PASSWORD_PLACEHOLDER", Utils.getStringFromPreference(launcher, Config.PWD));
		// The server's record of this known user holds the Facebook id after the log-in.
		assertEquals("10001", AppServer.account("ibrahim@example.com").getString("facebookid"));
	}

	@Test
	public void userWithoutEmailGetsTheErrorAndIsLoggedOut() throws Exception {
		// Without an email the error dialog opens; its neutral button closes the Facebook session,
		// no activity is started and no user is stored.
		Activity launcher = signInWithFacebook("30003", "Fatou", "Sow");
		host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(launcher.getString(R.string.error_failure_fb), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the work posted by the click before the session and preferences are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(AppHost.nextStartedActivity());
		assertNull(Utils.getStringFromPreference(launcher, Config.USER));
	}
}
