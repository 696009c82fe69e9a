/*
 * Sends a login and a process value by POST to the endpoint in Config.API_FREECREDIT_GP on a
 * background thread, and warns the user when that fails. doInBackground takes both values from its
 * arguments and calls mainProcess. The boolean that mainProcess returns reaches onPostExecute on
 * the UI thread, which shows an error toast only when it is false.
 */
package org.linphone.asycntasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;
import com.v2.africallshop.R;

import org.linphone.utils.Config;

public class AddCreditTaskPlayStore extends AsyncTask<String, Void, Boolean> {
	public static String TAG = "AddCreditTask";

	private String login;	private String process;
	private int http_status_code = 200;
	private String devise;
	private boolean contact_row_view;
	private boolean running = true;
	Context context;
	private Intent broadcastIntent;
	public AddCreditTaskPlayStore(Context context) {
		this.context = context;
		broadcastIntent = new Intent(Config.INTENT_ACTION);
	}
	public AddCreditTaskPlayStore(Context context,boolean contact_row_view) {
		this.context = context;
		this.contact_row_view = contact_row_view;
		broadcastIntent = new Intent(Config.INTENT_ACTION);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	@Override
	protected Boolean doInBackground(String... args) {
        // Needs at least two arguments, login first and process second. With fewer, an
        // ArrayIndexOutOfBoundsException is thrown on the background thread.
        login = args[0];
		process = args[1];
		return mainProcess();
	}

	private boolean mainProcess(){
		String url_str = Config.API_FREECREDIT_GP;       

		RestClient client = new RestClient(url_str);

        client.addParam("login", login);
		client.addParam("process", process);
		
		try {
			client.execute(RequestMethod.POST);
			http_status_code = client.getResponseCode();

			String res = client.getResponse();
			// A status other than 200 falls through to false. Any thrown exception also falls
			// through to false, including the one trim throws when the body is null.
			if(http_status_code == 200){
				// Success only when the server confirms with OK
				return res.trim().equalsIgnoreCase("OK");
			}
		} catch (Exception e) {
		}

		return false;
	};	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);				
		// A successful run shows nothing, so the user sees a message only when the credit could
		// not be added.
		if(!result){
			Toast.makeText(context, context.getString(R.string.error_credit_add), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onCancelled() {
		running = false;
	}
}
