/*
 * Stand-in for the Facebook sign-in service (com.facebook.Request): the "me" request answers, on
 * the main thread, the fields that it asks for of the session's user.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Builds the answer from the session's user held in memory and sends nothing over the network,
	 * unlike the Facebook SDK, whose executeAsync sends the request to the Graph API.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = session.getUser() == null ? null : new GraphUser(fields(session.getUser().getInnerJSONObject()));
				callback.onCompleted(user, new Response(user));
			}
		});
	}

	private JSONObject fields(JSONObject all) {
		JSONObject asked = new JSONObject();
		try {
			for (String field : parameters.getString("fields", "").split(",")) {
				String name = field.trim();
				if (all.has(name)) {
					asked.put(name, all.get(name));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return asked;
	}
}
