package org.linphone;

import org.linphone.core.LinphoneCore;

/**
 * Holds the calling engine that LinphoneService creates.
 */
public class LinphoneManager {
	private static LinphoneCore lc;

	public static synchronized void createAndStart() {
		lc = new LinphoneCore();
	}

	public static synchronized void destroy() {
		lc = null;
	}

	/** The calling engine, or null while the service is not running. */
	public static synchronized LinphoneCore getLc() {
		return lc;
	}
}
