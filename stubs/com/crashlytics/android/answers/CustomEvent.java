/*
 * Stand-in for the analytics service (com.crashlytics.android.answers): an event with a name.
 */
package com.crashlytics.android.answers;

public class CustomEvent {
	private final String name;

	public CustomEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
