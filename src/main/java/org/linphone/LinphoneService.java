package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the calling engine: the app is ready once this service has been created.
 */
public class LinphoneService extends Service {
	private static volatile LinphoneService instance;

	public static boolean isReady() {
		return instance != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.createAndStart();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
