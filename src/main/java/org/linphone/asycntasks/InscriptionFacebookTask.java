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

/**
 * Signs a Facebook user up on the server, which creates the account. Success broadcasts 2200, so
 * that the user is logged in; failure shows a toast.
 */
public class InscriptionFacebookTask extends AsyncTask<String, Void, Boolean> {
	public static String TAG = "InscriptionFacebookTask";
	private static final String[] PARAMS = {"lang", "email", "password", "confirmation", "firstname",
			"lastname", "facebookid"};

	private int http_status_code = 200;
	Context context;
	private Intent broadcastIntent;

	public InscriptionFacebookTask(Context context) {
		this.context = context;
		broadcastIntent = new Intent(Config.INTENT_ACTION);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Expects lang, email, password, confirmation, first name, last name and Facebook id, in
		// this order.
		RestClient client = new RestClient(Config.API_INSCRIPTION_FB);
		for (int i = 0; i < PARAMS.length; i++) {
			client.addParam(PARAMS[i], params[i]);
		}

		try {
			client.execute(RequestMethod.POST);
			http_status_code = client.getResponseCode();
			if (http_status_code == 200
					&& new JSONObject(client.getResponse()).getString(Config.JSON_STATUS).equalsIgnoreCase("success")) {
				broadcastIntent.putExtra("action", 2200);
				context.sendBroadcast(broadcastIntent);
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
}
