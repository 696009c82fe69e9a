/*
 * Stand-in for the analytics service's set-up (io.fabric.sdk.android.Fabric). Nothing in the app
 * initialises it, so it is never initialised.
 */
package io.fabric.sdk.android;

public class Fabric {
	public static boolean isInitialized() {
		return false;
	}
}
