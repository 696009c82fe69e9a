package org.linphone.setup;

/**
 * Adapter type of the airtime screen's list field.
 */
public class KeyvalueAdapter {
}
