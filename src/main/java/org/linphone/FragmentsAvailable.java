package org.linphone;

/**
 * The screens that LinphoneActivity's menu can select.
 */
public enum FragmentsAvailable {
	SETTINGS
}
