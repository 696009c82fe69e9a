package org.linphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part, which Android does on a device and Robolectric leaves to its caller: the
 * installed app gets a signing certificate, activities are launched, the services that the app
 * starts are created, and the main looper runs, its clock going forward.
 */
public final class AppHost {
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	public AppHost() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] {new Signature("308201a2308201")};
	}

	/** Launches the activity that the manifest names MAIN/LAUNCHER. */
	public Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		return start(main.setClassName(app, launcher.activityInfo.name));
	}

	/** Starts the activity that the intent names, as Android does for startActivity. */
	public <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	/** Creates the services that the app has asked to start. */
	@SuppressWarnings("unchecked")
	public void createStartedServices() throws ClassNotFoundException {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			Class<Service> type = (Class<Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(type, intent).create());
		}
	}

	/**
	 * Runs the main looper, its clock going 100 ms forward a round, and creates the services that
	 * the app starts, until done holds; fails after 30 seconds.
	 */
	public void runUntil(BooleanSupplier done) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		boolean reached = done.getAsBoolean();
		while (!reached && System.currentTimeMillis() < deadline) {
			createStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			reached = done.getAsBoolean();
		}
		assertTrue("the app did not get there in time", reached);
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Each visible view with an id or a text: its id name and its text. */
	public static String screen(Activity activity) {
		StringBuilder screen = new StringBuilder();
		describe(activity.getWindow().getDecorView(), screen);
		return screen.toString();
	}

	private static void describe(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		if (id != null || (text != null && text.length() > 0)) {
			screen.append(view.getClass().getSimpleName()).append(' ').append(id == null ? "-" : id);
			screen.append(text == null ? "" : ": " + text).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}

	/** Ends what the host started: the activities, then the services. */
	public void close() {
		for (ActivityController<?> controller : activities) {
			controller.close();
		}
		for (ServiceController<?> controller : services) {
			controller.destroy();
		}
	}
}
