/*
 * Stand-in for the analytics service (com.crashlytics.android.answers.Answers): events go to the
 * log, as nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

public class Answers {
	private static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	public void logCustom(CustomEvent event) {
		android.util.Log.i("Answers", event.getName());
	}
}
