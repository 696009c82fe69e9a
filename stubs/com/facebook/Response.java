/*
 * Stand-in for the Facebook sign-in service (com.facebook.Response): the answer to a request,
 * with an error when there was no signed-in user.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Response {
	private final GraphUser graphObject;

	Response(GraphUser graphObject) {
		this.graphObject = graphObject;
	}

	public GraphUser getGraphObject() {
		return graphObject;
	}

	public String getError() {
		return graphObject == null ? "No user is signed in" : null;
	}
}
