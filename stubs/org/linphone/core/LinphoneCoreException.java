/*
 * Stand-in for the calling engine (org.linphone.core): the error that it raises when it cannot do
 * what it is asked.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
	public LinphoneCoreException(String message) {
		super(message);
	}
}
