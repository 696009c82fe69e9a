package org.linphone;

import android.app.Activity;
import android.content.Intent;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host: mvn test -Dtest=LauncherStart. It starts the
 * stand-in server, launches the launcher, runs it past its delays and prints each screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
	@Test
	public void start() throws Exception {
		AppServer.start();
		AppHost host = new AppHost();
		try {
			Activity shown = host.launch();
			System.out.println("== " + shown.getLocalClassName() + "\n" + AppHost.screen(shown));
			final Intent[] next = new Intent[1];
			host.runUntil(() -> (next[0] = AppHost.nextStartedActivity()) != null);
			shown = host.start(next[0]);
			System.out.println("== " + shown.getLocalClassName() + "\n" + AppHost.screen(shown));
		} finally {
			host.close();
			AppServer.stop();
		}
	}
}
