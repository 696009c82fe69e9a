package org.linphone.asycntasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;
import com.v2.africallshop.R;

import org.json.JSONObject;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;

/**
 * Logs a Facebook user in on the server. When the server knows the user, the account's SIP
 * fields, password and currency are stored and 2200 is broadcast; when it does not, 2300 is
 * broadcast so that the user is signed up. Any other failure shows a toast.
 */
public class LoginFacebookTask extends AsyncTask<String, Void, Boolean> {
	public static String TAG = "LoginFacebookTask";
	private static final String[] ACCOUNT_FIELDS = {Config.JSON_USERNAME, Config.JSON_PASSWORD,
			Config.JSON_DISPLAYNAME, Config.JSON_PROXY, Config.JSON_DOMAINE};

	private String email, password, facebookId;
	private int http_status_code = 200;
	Context context;
	private Intent broadcastIntent;

	public LoginFacebookTask(Context context) {
		this.context = context;
		broadcastIntent = new Intent(Config.INTENT_ACTION);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Expects email, password and Facebook id, in this order.
		email = params[0];
		password = params[1];
		facebookId = params[2];
		return mainProcess();
	}

	private boolean mainProcess() {
		RestClient client = new RestClient(Config.API_LOGIN_FB);
		client.addParam("email", email);
		client.addParam("password", password);
		client.addParam("facebookid", facebookId);

		try {
			client.execute(RequestMethod.POST);
			http_status_code = client.getResponseCode();
			if (http_status_code == 200) {
				JSONObject json_data = new JSONObject(client.getResponse());
				if (!json_data.getString(Config.JSON_STATUS).equalsIgnoreCase("success")) {
					sendBroadcast(2300);
					return true;
				}
				for (String field : ACCOUNT_FIELDS) {
					Utils.putStringToPreference(context, field, json_data.getString(field));
				}
				Utils.putStringToPreference(context, Config.PWD, password);
				Utils.putStringToPreference(context, Config.DEVISE, json_data.getString(Config.DEVISE));
				sendBroadcast(2200);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if (!success) {
			Toast.makeText(context, context.getString(R.string.error_failure_fb), Toast.LENGTH_LONG).show();
		}
	}

	private void sendBroadcast(int action) {
		broadcastIntent.putExtra("action", action);
		context.sendBroadcast(broadcastIntent);
	}
}
