/*
 * Submits an airtime request on a background thread while a progress dialog is shown, then reports
 * the outcome. doInBackground first checks connectivity and that a portal URL answers, and records
 * any failure in CONNECTION_STATE. It then reads the stored credentials and calls mainProcess,
 * which POSTs them together with the phone number, amount, currency and estimation. On a 200,
 * analyse and ifsuccess parse the JSON body, save its fields to preferences and broadcast action
 * 2700. Other statuses go to http_error_status_handler on the main looper. onPostExecute dismisses
 * the dialog and chooses the message from CONNECTION_STATE.
 */
package org.linphone.asycntasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;
import com.v2.africallshop.R;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.json.JSONObject;
import org.linphone.LoginActivity;
import org.linphone.utils.Config;
import org.linphone.utils.NetworkUtils;
import org.linphone.utils.Utils;

public class AirTimeTask extends AsyncTask<String, Void, Boolean> {
	public static String TAG = "LoginTask";
	private ProgressDialog progressBar;
	Context context;

	/**
	 * Records why a run failed: 0 means nothing recorded, 100 means offline, 300 means the portal
	 * is unreachable, 200 means a timeout and 400 means any other exception. onPostExecute maps
	 * each value to its own toast.
	 */
	private int CONNECTION_STATE = 0;
	/**
	 * Stays at 200 unless mainProcess gets a different status back from the server.
	 */
	private int http_status_code = 200;
	private String login ;    private String password;
	private String phonenumber; private String amount; private String currency;
	private String estimation;
	private boolean disabled = true; 

	private boolean loginko = false;
	private Intent broadcastIntent;

	public AirTimeTask(Context context) {
		this.context = context;
		broadcastIntent = new Intent(Config.INTENT_ACTION);
		progressBar = new ProgressDialog(context);
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// The checks run in order. No network gives 100 and an unreachable portal gives 300, and
		// the request is sent only when both checks pass.
		if (!NetworkUtils.IsOnline(context)) {
			CONNECTION_STATE = 100;
		}else { 
			String networkip = "https://www.portal.example";
			if(!NetworkUtils.PingUrl(networkip)){
				CONNECTION_STATE = 300;
			}else{
				// The credentials come from stored preferences, not from args. args must hold the
				// phone number, amount, currency and estimation, in that order.
				login = Utils.getStringFromPreference(context, Config.USER);
				password = Utils.getStringFromPreference(context, Config.PWD);			
				phonenumber = args[0]; amount = args[1]; 
				currency = args[2]; estimation = args[3];
				return mainProcess();		
			}
		}
		return false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressBar.setMessage(context.getString(R.string.airtime_text12));									
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.show();


	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		progressBar.dismiss();
		// On failure, the first matching CONNECTION_STATE picks the toast. State 0 falls to the
		// else branch. For a non-200 status the state stays 0 and the code is not 200, so this
		// method shows nothing and the posted handler gives the only message.
		if(!result){
			if(CONNECTION_STATE==400){
				Toast.makeText(context, context.getString(R.string.error_failure), Toast.LENGTH_LONG).show();
			}else if(CONNECTION_STATE==100){
				Toast.makeText(context, context.getString(R.string.error_no_wifi), Toast.LENGTH_LONG).show();
			}else if(CONNECTION_STATE==300){
				Toast.makeText(context, context.getString(R.string.error_sever_not_available), Toast.LENGTH_LONG).show();
			}else if(CONNECTION_STATE==200){
				Toast.makeText(context, context.getString(R.string.error_timetout), Toast.LENGTH_LONG).show();
			}else{
				if(!disabled||loginko){
					if(!((LoginActivity)context).isFinishing()){
						new AlertDialog.Builder(this.context)
						.setTitle(context.getString(R.string.error_login_title))
						.setMessage(context.getString(R.string.error_login))
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).show();
					}
				}
			}
		}
		// A failed run that the chain above leaves unexplained, an answer of 200 that could not be
		// used, ends with this toast.
		if(!result && CONNECTION_STATE==0 && http_status_code == 200){
			Toast.makeText(context, context.getString(R.string.error_failure), Toast.LENGTH_LONG).show();
		}
	};


	private boolean mainProcess(){
		// Stays false unless a 200 body passes analyse, which returns false when it accepts the
		// body.
		boolean return_status = false;
		String url_str = Config.AIRTIME_URL;

		RestClient client = new RestClient(url_str);

        client.addParam("email", login);
		client.addParam("password", password);
		client.addParam("phonenumber", phonenumber);
		client.addParam("amount", amount);											
		client.addParam("currency", currency);
		client.addParam("estimation", estimation);

		try {
			client.execute(RequestMethod.POST);

			http_status_code = client.getResponseCode();

			String res = client.getResponse();
			// Success needs a 200 whose body analyse could use.
			if(http_status_code == 200){
				// For example, a body with status success whose fields all store makes analyse
				// return false, so return_status becomes true. A body with status failed leaves
				// return_status false.
				if(!analyse(res)){
					return_status = true;				
				}
			}else{
				// The handler shows dialogs and toasts, so it runs on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						http_error_status_handler(http_status_code,client.getResponse());
					}
				});
			}
		} catch (ConnectionPoolTimeoutException e) {
			// All three timeout types map to 200 so that the timeout toast appears. Java requires
			// these catches to come before the general Exception catch.
			CONNECTION_STATE = 200;	
		} catch (ConnectTimeoutException e) {
			CONNECTION_STATE = 200;	
		} catch (SocketTimeoutException e) {
			CONNECTION_STATE = 200;	
		} catch (Exception e) {
			// Every other exception maps to 400, which shows the generic failure toast.
			CONNECTION_STATE = 400;
		}	
		return return_status;
	};


	// Returns true when the response could not be parsed or stored, or says failed
	private boolean analyse(String res){
		try {
			JSONObject mainJObj = new JSONObject(res);    
			// getString throws when the status key is missing. The catch then returns true, the
			// same as for text that cannot be parsed.
			String status = mainJObj.getString(Config.JSON_STATUS);
			// Status is compared case-insensitively. Any value other than failed or success is
			// ignored and returns false.
			if(status.equalsIgnoreCase("failed")){
				return true;
			}else if (status.equalsIgnoreCase("success")) {
				// ifsuccess returns true once every field is stored, so a stored success makes
				// this return false.
				return !ifsuccess(res);
			}
			return false;
		} catch (Exception e) { 
		}
		return true;
	}



	/**
	 * Parses the body again and copies ten fields into preferences one by one. If a key is
	 * missing, the call throws partway through, the fields already written stay written, and the
	 * method returns false without broadcasting.
	 */
	private boolean ifsuccess(String res){ 
		try {
			JSONObject mainJObj = new JSONObject(res);    
			Utils.putStringToPreference(context, Config.JSON_ESTIMATE_DELIVERED, mainJObj.getString(Config.JSON_ESTIMATE_DELIVERED));
			Utils.putStringToPreference(context, Config.JSON_CUR, mainJObj.getString(Config.JSON_CUR));
			Utils.putStringToPreference(context, Config.JSON_FEES, mainJObj.getString(Config.JSON_FEES));
			Utils.putStringToPreference(context, Config.JSON_REG_FEES_CUR, mainJObj.getString(Config.JSON_REG_FEES_CUR));
			Utils.putStringToPreference(context, Config.JSON_CTRY_AIR, mainJObj.getString(Config.JSON_CTRY_AIR));
			Utils.putStringToPreference(context, Config.JSON_PER_COM, mainJObj.getString(Config.JSON_PER_COM));
			Utils.putStringToPreference(context, Config.JSON_EST_DEL_CUR, mainJObj.getString(Config.JSON_EST_DEL_CUR));
			Utils.putStringToPreference(context, Config.JSON_COM_VAL, mainJObj.getString(Config.JSON_COM_VAL));
			Utils.putStringToPreference(context, Config.JSON_CARRIER, mainJObj.getString(Config.JSON_CARRIER));
			Utils.putStringToPreference(context, Config.JSON_PHON_NUM, mainJObj.getString(Config.JSON_PHON_NUM));
			// The broadcast is sent only after all fields are saved, so a receiver of action 2700
			// can read them from preferences.
			sendBroadcast(2700, "");
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	private void http_error_status_handler(int http_status, String res){
		// Only 503 gets the login-error dialog. Every other non-200 status gets the generic
		// failure toast. The res argument is not read.
		switch (http_status) {
		case 503:	
			new AlertDialog.Builder(this.context)
			.setTitle(context.getString(R.string.error_login_title))
			.setMessage(context.getString(R.string.error_login))
			.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
			break;
		default:	
			Toast.makeText(context, context.getString(R.string.error_failure), Toast.LENGTH_LONG).show();
			break;
		}

	}

	/**
	 * Reuses the single Intent built in the constructor, so each call overwrites the action and
	 * message extras before sending.
	 */
	private void sendBroadcast(int ACTION,String msg) {
		broadcastIntent.putExtra("action",ACTION);
		broadcastIntent.putExtra("message",msg);
		context.sendBroadcast(broadcastIntent);		
	}

}
