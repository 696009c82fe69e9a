package org.linphone.setup;

/**
 * Told of a screen's button choices and edited values.
 */
public interface OnValueListener {
	void onButtonSelect(String identifier);

	void onEditChanged(String identifier, String value);
}
