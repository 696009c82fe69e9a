package org.linphone.setup;

/**
 * Adapter type of the SMS deletion task's list field.
 */
public class SMSListAdapter {
}
