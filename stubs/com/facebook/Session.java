/*
 * Stand-in for the Facebook sign-in service (com.facebook.Session). No service is asked: the
 * signed-in user is what the run gives in the system properties facebook.user.id,
 * facebook.user.first_name, facebook.user.last_name and facebook.user.email (this one may be
 * left out). With no user given, no session opens.
 */
package com.facebook;

import android.content.Context;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	/** The callbacks of the screens that are in front, told of every change of state. */
	static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;
	private GraphUser user;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		user = null;
		setState(SessionState.CLOSED);
	}

	/** Opens for the signed-in user, who shares the e-mail address only when it is asked for. */
	public void open(Collection<String> readPermissions) {
		String id = System.getProperty("facebook.user.id");
		if (id == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject().put("id", id)
					.put("first_name", System.getProperty("facebook.user.first_name"))
					.put("last_name", System.getProperty("facebook.user.last_name"));
			if (readPermissions.contains("email")) {
				json.put("email", System.getProperty("facebook.user.email"));
			}
			user = new GraphUser(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		setState(SessionState.OPENED);
	}

	GraphUser getUser() {
		return user;
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
