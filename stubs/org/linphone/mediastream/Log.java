/*
 * Stand-in for the calling engine's log (org.linphone.mediastream.Log): creating one sets the tag
 * and whether to log; d(...) then writes to android.util.Log.
 */
package org.linphone.mediastream;

public class Log {
	private static String tag = "Linphone";
	private static boolean enabled = true;

	public Log(String tag, boolean enabled) {
		Log.tag = tag;
		Log.enabled = enabled;
	}

	public static void d(Object... objects) {
		if (enabled) {
			StringBuilder message = new StringBuilder();
			for (Object object : objects) {
				message.append(object).append(' ');
			}
			android.util.Log.d(tag, message.toString().trim());
		}
	}
}
