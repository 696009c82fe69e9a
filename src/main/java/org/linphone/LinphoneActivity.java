/*
 * Hosts the home screen. On first creation it adds an AirtimeFragment to the fragment container,
 * passing the launching intent's extras as its arguments. It publishes itself in a static field,
 * read through instance() and isInstanciated(), until it is destroyed.
 */
package org.linphone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.v2.africallshop.R;

/**
 * The home screen: it shows the airtime top-up screen in its fragment container.
 */
public class LinphoneActivity extends FragmentActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity.
	 */
	private static LinphoneActivity instance;

	private FragmentsAvailable currentMenu;
	private View statusBar;

	public static boolean isInstanciated() {
		return instance != null;
	}

	public static LinphoneActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		statusBar = findViewById(R.id.status);

		// Null only on first creation; on recreation the fragment manager restores the fragment
		// itself, so adding here would stack a second one.
		if (savedInstanceState == null) {
			AirtimeFragment airtime = new AirtimeFragment();
			airtime.setArguments(getIntent().getExtras());
			// The single back-stack entry means one back pop removes the fragment and leaves the
			// container empty.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragmentContainer, airtime)
					.addToBackStack(FragmentsAvailable.SETTINGS.name())
					.commit();
		}
	}

	public void selectMenu(FragmentsAvailable menu) {
		currentMenu = menu;
	}

	public void hideStatusBar() {
		statusBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// A newer instance created before this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
