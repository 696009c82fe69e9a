/*
 * Stand-in for the Facebook sign-in service (com.facebook.widget.FacebookDialog): how a dialog of
 * the service reports that it is done.
 */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {
	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
	}

	public static boolean getNativeDialogDidComplete(Bundle result) {
		return result.getBoolean("didComplete");
	}

	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result.getString("completionGesture");
	}
}
