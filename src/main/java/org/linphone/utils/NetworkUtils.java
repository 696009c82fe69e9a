package org.linphone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.URL;

/**
 * Checks made before a task asks the server.
 */
public class NetworkUtils {

	private static final int PING_TIMEOUT_MILLIS = 3000;

	/** True when the device has a connected network. */
	public static boolean IsOnline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** True when the host of url answers; false on any failure, an unknown host among them. */
	public static boolean PingUrl(String url) {
		try {
			return InetAddress.getByName(new URL(url).getHost()).isReachable(PING_TIMEOUT_MILLIS);
		} catch (Exception e) {
			return false;
		}
	}
}
