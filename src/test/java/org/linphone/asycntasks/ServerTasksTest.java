/*
 * Robolectric tests that run the app's account tasks against AppServer, which is started fresh for
 * each test. LOGIN is stored as the user, and a LoginActivity serves as the tasks' context. run
 * executes a task, waits for it, then idles the main looper so its results are recorded. The
 * checks read the server's in-memory accounts, the broadcasts the application recorded and
 * ShadowToast. The last two tests replace the server with no answer at all, or with one that is
 * not JSON.
 */
package org.linphone.asycntasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import appserver.AppServer;

import com.sun.net.httpserver.HttpServer;
import com.v2.africallshop.R;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.LoginActivity;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 11: the tasks that change the account on the server, and their failures. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
	private static final String LOGIN = "awa@example.com";
	/**
	 * The expected credit for each successful free-credit call, in the account's currency: 0.5 ×
	 * 655.957 ≈ 327.98.
	 */
	private static final double FREE_CREDIT_XOF = 0.5 * 655.957;

	private final AppHost host = new AppHost();
	private Activity context;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		Utils.putStringToPreference(RuntimeEnvironment.getApplication(), Config.USER, LOGIN);
		context = host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	@After
	public void tearDown() {
		host.close();
		AppServer.stop();
	}

	/**
	 * The timed get blocks until doInBackground finishes, and throws TimeoutException after 20
	 * seconds. The idle then runs onPostExecute, which Android posts to the main looper; without
	 * it no toast or broadcast would be seen.
	 */
	private static void run(AsyncTask<String, Void, Boolean> task, String... args) throws Exception {
		task.execute(args).get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static double balance() throws Exception {
		// Reads the balance straight from the server's in-memory account, not from anything the
		// app keeps.
		return AppServer.account(LOGIN).getDouble("balance");
	}

	private static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	private boolean toasted(int text) {
		return ShadowToast.showedToast(context.getString(text));
	}

	@Test
	public void freeCreditIsAddedOnceForEachAddress() throws Exception {
		double before = balance();
		// Each of the three tasks posts to its own free-credit address with the same process
		// "share", so each of them credits the account once.
		run(new AddCreditTask(context), LOGIN, "share");
		run(new AddCreditTaskFb(context), LOGIN, "share");
		run(new AddCreditTaskPlayStore(context), LOGIN, "share");
		assertEquals(before + 3 * FREE_CREDIT_XOF, balance(), 0.001);
		assertNull(ShadowToast.getLatestToast());

		// Repeating the calls gets ALREADY from the server. The balance stays the same, and each
		// task shows error_credit_add, which makes three toasts in all.
		run(new AddCreditTask(context), LOGIN, "share");
		run(new AddCreditTaskFb(context), LOGIN, "share");
		run(new AddCreditTaskPlayStore(context), LOGIN, "share");
		assertEquals(before + 3 * FREE_CREDIT_XOF, balance(), 0.001);
		assertTrue(toasted(R.string.error_credit_add));
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void currencyIsStoredOnceTheServerConfirmsIt() throws Exception {
		run(new ChangeCurrencyTask(context), LOGIN, "process", "EUR");
		assertEquals("EUR", AppServer.account(LOGIN).getString("currency"));
		// After the switch to EUR, the test expects a balance of 15000 / 655.957 ≈ 22.867.
		assertEquals(15000 / 655.957, balance(), 0.001);
		assertEquals("EUR", Utils.getStringFromPreference(context, Config.DEVISE));

		// ZZZ is not a known rate, so the server answers KO. The currency stays EUR on both sides
		// and error_cur is shown.
		run(new ChangeCurrencyTask(context), LOGIN, "process", "ZZZ");
		assertEquals("EUR", AppServer.account(LOGIN).getString("currency"));
		assertEquals("EUR", Utils.getStringFromPreference(context, Config.DEVISE));
		assertTrue(toasted(R.string.error_cur));
	}

	@Test
	public void deletedCallsAreBroadcastWithTheirNumber() throws Exception {
		// Only the matching number is removed from the calls list. The broadcast carries action
		// 2500 and the deleted number as its message.
		run(new DeleteCallTask(context), "+22507111111");
		assertEquals("[\"+22177222222\"]", AppServer.account(LOGIN).getJSONArray("calls").toString());
		Intent deleted = broadcasts().get(0);
		assertEquals(Config.INTENT_ACTION, deleted.getAction());
		assertEquals(2500, deleted.getIntExtra("action", 0));
		assertEquals("+22507111111", deleted.getStringExtra("message"));

		// Nothing left to delete for that number: the server says so and the app tells nothing.
		run(new DeleteCallTask(context), "+22507111111");
		// The second delete gets NONE, so no second broadcast is sent and no toast appears.
		assertEquals(1, broadcasts().size());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void deletedMessagesAreBroadcast() throws Exception {
		run(new DeleteSMSTask(context), "+22505333333");
		assertEquals(0, AppServer.account(LOGIN).getJSONArray("sms").length());
		// Deleted messages are broadcast with action 2600 instead of 2500.
		assertEquals(2600, broadcasts().get(0).getIntExtra("action", 0));
	}

	@Test
	public void serverThatDoesNotAnswerShowsTheErrors() throws Exception {
		// With nothing listening, each task fails to connect and shows its own error toast. DEVISE
		// stays unset, and nothing is broadcast.
		AppServer.stop();
		run(new DeleteCallTask(context), "+22507111111");
		assertTrue(toasted(R.string.error_phone_num));
		run(new ChangeCurrencyTask(context), LOGIN, "process", "EUR");
		assertTrue(toasted(R.string.error_cur));
		assertNull(Utils.getStringFromPreference(context, Config.DEVISE));
		assertTrue(broadcasts().isEmpty());
	}

	@Test
	public void answerThatIsNotJsonDeletesNothingAndShowsTheError() throws Exception {
		AppServer.stop();
		URL address = new URL(Config.SERVER_URL);
		// Binds at the host and port of Config.SERVER_URL and answers every path with an HTML page
		// and status 200, so the task gets a reply that is not JSON. It is stopped in finally so
		// the port is freed even when the task fails.
		HttpServer busy = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		busy.createContext("/", exchange -> {
			byte[] page = "<html>Busy</html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		busy.start();
		try {
			run(new DeleteSMSTask(context), "+22505333333");
		} finally {
			busy.stop(0);
		}
		assertTrue(broadcasts().isEmpty());
		assertTrue(toasted(R.string.error_phone_num));
	}
}
