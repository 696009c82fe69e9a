/*
 * Stand-in for the Facebook sign-in service (com.facebook): the states of a session.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
