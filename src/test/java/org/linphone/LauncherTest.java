/*
 * Robolectric tests that start the launcher screen through AppHost and check which screen it opens
 * next, for a first start and for each of its buttons. Each test gets a new AppHost in setUp,
 * which tearDown closes. nextActivityAfterStart covers the delayed first start, and click covers
 * the buttons. The last test skips the launcher: it starts LinphoneService itself, saves one
 * account through AccountBuilder, and checks that a second account with no domain throws and is
 * not counted.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.v2.africallshop.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCoreException;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 4: the start and the launcher's screens. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Passes runUntil a condition that keeps the first started activity it sees, in a one-slot
	 * array because a lambda can only write through an effectively final holder. The service must
	 * not be ready at launch and must be ready once that activity appears.
	 */
	private String nextActivityAfterStart() throws Exception {
		host.launch();
		assertFalse(LinphoneService.isReady());
		final Intent[] next = new Intent[1];
		host.runUntil(() -> (next[0] = AppHost.nextStartedActivity()) != null);
		assertTrue(LinphoneService.isReady());
		return next[0].getComponent().getClassName();
	}

	@Test
	public void firstStartWithoutUserStartsServiceThenOpensLauncherAgain() throws Exception {
		// With no user stored, the start reopens the launcher itself instead of a home screen.
		assertEquals(LinphoneLauncherActivity.class.getName(), nextActivityAfterStart());
	}

	@Test
	public void firstStartWithStoredUserOpensHome() throws Exception {
		// Storing Config.USER before the launch is all that changes the target to
		// LinphoneActivity.
		Utils.putStringToPreference(RuntimeEnvironment.getApplication(), Config.USER, "awa@example.com");
		assertEquals(LinphoneActivity.class.getName(), nextActivityAfterStart());
	}

	/**
	 * Requires the clicked view to finish the launcher, and returns the class name of the activity
	 * that the click started.
	 */
	private String click(int id) throws Exception {
		Activity launcher = host.launch();
		launcher.findViewById(id).performClick();
		assertTrue(launcher.isFinishing());
		return AppHost.nextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signUpOpensSubscribe() throws Exception {
		assertEquals(SubscribeActivity.class.getName(), click(R.id.setup_next));
		// Left before the service is ready: the start that was waiting must not follow.
		host.close();
		// Idling the main looper for five seconds after close gives any delayed start time to run.
		// The two null checks then show that neither a service nor an activity was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertNull(AppHost.nextStartedActivity());
	}

	@Test
	public void emailLoginOpensLoginThenHomeOnceUserIsStored() throws Exception {
		assertEquals(LoginActivity.class.getName(), click(R.id.btn_login_with_email));
		// The same button, now with a user stored, goes to home instead of login.
		Utils.putStringToPreference(RuntimeEnvironment.getApplication(), Config.USER, "awa@example.com");
		assertEquals(LinphoneActivity.class.getName(), click(R.id.btn_login_with_email));
	}

	@Test
	public void aboutShowsTheSitePage() throws Exception {
		Activity launcher = host.launch();
		launcher.findViewById(R.id.setup_empty).performClick();
		Activity web = host.start(AppHost.nextStartedActivity());
		WebView webview = (WebView) web.findViewById(R.id.webview);
		// The web screen must load the url_index string resource.
		assertEquals(launcher.getString(R.string.url_index), shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void savedAccountIsCountedAndOneWithoutDomainIsRefused() throws Exception {
		// Starts the service and has the host create it, so that LinphoneManager.getLc() has a
		// core to hold the account.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), LinphoneService.class));
		host.createStartedServices();
		LinphonePreferences prefs = LinphonePreferences.instance();
		new LinphonePreferences.AccountBuilder(LinphoneManager.getLc()).setUsername("2250000").setDomain("sip.voicecalls.example")
				.setTransport(LinphoneAddress.TransportType.LinphoneTransportTls).saveNewAccount();
		assertEquals(1, prefs.getAccountCount());
		// The identity is built from the username and the domain. The proxy gets transport=tls
		// from the transport type.
		assertEquals("sip:2250000@sip.voicecalls.example", LinphoneManager.getLc().getProxyConfigList()[0].getIdentity().asStringUriOnly());
		assertEquals("<sip:sip.voicecalls.example;transport=tls>", LinphoneManager.getLc().getProxyConfigList()[0].getProxy());
		try {
			// Leaving out setDomain must throw LinphoneCoreException, and the account count stays
			// at 1.
			new LinphonePreferences.AccountBuilder(LinphoneManager.getLc()).setUsername("2250001").saveNewAccount();
			fail("an account without a domain was saved");
		} catch (LinphoneCoreException e) {
			assertEquals(1, prefs.getAccountCount());
		}
	}
}
