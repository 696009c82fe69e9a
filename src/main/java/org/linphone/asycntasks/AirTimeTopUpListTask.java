/*
 * Posts the stored account credentials with a phone number, currency and top-up list to the
 * air-time endpoint on a background thread, then saves what comes back and announces it by
 * broadcast. onPreExecute shows a progress dialog, doInBackground checks the network and a ping
 * before calling mainProcess, and onPostExecute dismisses the dialog and picks an error toast from
 * CONNECTION_STATE and http_status_code. A 200 body goes to analyse, which routes on the JSON
 * status to ifsuccess or iffailed; both write preferences and then fire the shared
 * broadcastIntent. Non-200 codes are reported on the main thread by http_error_status_handler.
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LoginActivity;
import org.linphone.utils.Config;
import org.linphone.utils.NetworkUtils;
import org.linphone.utils.Utils;

public class AirTimeTopUpListTask extends AsyncTask<String, Void, Boolean> {

	public static String TAG = "AirTimeTopUpListTask\t";
	
	Context context;
	private String login,password,phonenumber,currency,topups_list;
	private String passwordSIP = "YOUR_SIP_PASSWORD";
	private String proxy = "203.0.113.10:443";
	
	/**
	 * Failure reason read by onPostExecute. It stays 0 unless the code sets it to 100 (device
	 * offline), 300 (ping failed), 200 (one of the three timeout exceptions) or 400 (any other
	 * exception in mainProcess).
	 */
	private int CONNECTION_STATE = 0;                      
	/**
	 * mainProcess overwrites this with the real response code. onPostExecute compares it with 200
	 * to tell a body that could not be handled apart from an HTTP error that
	 * http_error_status_handler already reported.
	 */
	private int http_status_code = 200;
	private boolean disabled = true;
	private boolean loginko = false;
	
	/**
	 * One intent is reused by every sendBroadcast call, so each call replaces the action and
	 * message extras set by the one before.
	 */
	private Intent broadcastIntent;
	private ProgressDialog progressBar;
    
	public AirTimeTopUpListTask(Context context)
    {
       this.context = context;
       broadcastIntent = new Intent(Config.INTENT_ACTION);
       progressBar = new ProgressDialog(context);    
    }
	
	
	/**
     * Methode qui s'effectue en arriere-plan,
     * appelee par AsyncTask a la suite de execute()
     */
    @Override
	protected Boolean doInBackground (String... params) {
    		
    	    // The offline check comes first, so no params are read and no request is made.
    	    // onPostExecute then shows the no-wifi toast.
    	    if (!NetworkUtils.IsOnline(context)) {
    			CONNECTION_STATE = 100;
    		} else {
    			if (NetworkUtils.PingUrl("https://www.voicecalls.example")) {		
    				 this.login = Utils.getStringFromPreference(context,Config.USER);
    				 this.password = Utils.getStringFromPreference(context,Config.PWD);
    			     // params must hold at least three entries in this order: phone number,
    			     // currency, top-up list. The email and password come from preferences
    			     // instead.
    			     this.phonenumber = params[0];
    			     this.currency = params[1];
    			     this.topups_list = params[2];
    			     return mainProcess();	
    			} else {
    				CONNECTION_STATE = 300;
    			}
    		}
            
            return false;
                
    }
    
    /**
     * Methode qui s'effectue au debut de la tache
     */
    @Override
    protected void onPreExecute()
    {
       super.onPreExecute(); 
       // Touching outside the dialog does not cancel it. It stays up until onPostExecute dismisses
       // it.
       progressBar.setMessage(context.getString(R.string.airtime_text12));
       progressBar.setCanceledOnTouchOutside(false); 
       progressBar.show();
     }
     
     /**
      * Methode qui s'effectue a la fin de la tache
      */
     @Override
     protected void onPostExecute(final Boolean success)
     {
    	super.onPostExecute(success);
    	progressBar.dismiss(); 
        // The reasons are tested in order, and only the first match shows a toast. A run whose
        // CONNECTION_STATE is still 0 falls through to the final check below.
        if (success == false) {
        	if (CONNECTION_STATE == 400) {
    			Toast.makeText(context, context.getString(R.string.error_failure), Toast.LENGTH_LONG).show();
    		} else if (CONNECTION_STATE == 100) {
    			Toast.makeText(context, context.getString(R.string.error_no_wifi), Toast.LENGTH_LONG).show();
    		} else if (CONNECTION_STATE == 300) {
    			Toast.makeText(context, context.getString(R.string.error_sever_not_available), Toast.LENGTH_LONG).show();
    		} else if (CONNECTION_STATE == 200 ) {
    			Toast.makeText(context, context.getString(R.string.error_timetout), Toast.LENGTH_LONG).show();           			
    		} else if ((disabled == false) || (loginko == true)) {
    			        if (!((LoginActivity) context).isFinishing()) { 
    			               new AlertDialog.Builder(context)
    						  .setTitle(context.getString(R.string.error_login_title))
      			                  .setMessage(context.getString(R.string.error_login))
      			                  .setNeutralButton(R.string.ok , new DialogInterface.OnClickListener() {
    			                       @Override
    			                       public void onClick(DialogInterface dialog, int which) {
    			                       dialog.cancel();
    			                       } }).show();
    		         } 
    		} 	    		  
    	}
    	// Covers a 200 reply whose body could not be handled. For example, a non-JSON body makes
    	// analyse return true and mainProcess return false, while CONNECTION_STATE stays 0 and the
    	// status stays 200. Non-200 codes skip this toast because the posted handler already
    	// showed one.
    	if (success == false && CONNECTION_STATE == 0 && this.http_status_code == 200) {
    	           Toast.makeText(context, context.getString(R.string.error_failure), Toast.LENGTH_LONG).show();
    	}            	   		                   		                	
     }
     
     
    private boolean mainProcess() {	
	    		
		RestClient client = new RestClient(Config.AIRTIME_URL);
		client.addParam("email", this.login);
		client.addParam("password", this.password); 
        client.addParam("phonenumber",this.phonenumber);
        client.addParam("currency", this.currency);
        client.addParam("topups_list",this.topups_list);
		
		try {
	            client.execute(RequestMethod.POST);
	            this.http_status_code = client.getResponseCode();
	            String data = client.getResponse();
	          
	            if (this.http_status_code == 200) {	            	
	 				// analyse returns true on error. So a body that was handled makes the task
	 				// succeed whether the server said success or failed, and the real outcome
	 				// reaches receivers through the broadcast action.
	 				if (!analyse(data)) {
	 					return true;
	 				}
	 			} else {	 			
	                // UI calls must run on the main thread, so the dialog or toast is posted there
	                // from the background thread. mainProcess still falls through to return false.
	                new Handler(Looper.getMainLooper()).post(new Runnable() {
	                    public void run() {
	                        http_error_status_handler(http_status_code,client.getResponse());
	                    }
	                });
	            }
	            
	        } catch (ConnectionPoolTimeoutException toe) {	
	        	CONNECTION_STATE = 200;
	        } catch (ConnectTimeoutException cte) {	       	
	        	CONNECTION_STATE = 200;
	        } catch (SocketTimeoutException ste) {	       	
	        	CONNECTION_STATE = 200;
	        } catch (Exception e) {
	        	CONNECTION_STATE = 400;
	        }
		
        return false;
	}

	/**
	 * Returns true when something went wrong: the body will not parse, it has no status field, or
	 * the chosen handler could not finish. Any other status string returns false, which
	 * mainProcess counts as success even though nothing is stored or broadcast.
	 */
	private boolean analyse(String data) {
		JSONObject json_data; 
		String status;
		boolean error = true;
		try {		
			json_data = new JSONObject(data);			
			status = json_data.getString(Config.JSON_STATUS);
	        
			if (status.equalsIgnoreCase("failed")) {
				return !iffailed(data);
			} else if (status.equalsIgnoreCase("success")) {
				return !ifsuccess(data);
			} 
			error = false;
		} catch (Exception e) {
			error = true;
			
		}
		return error;
	}	
	
	private boolean ifsuccess(String data) {
		JSONObject json_data;	
		String[] listTopup = null;
		JSONArray topuplist = null;
		boolean done = false;
		try {		
			json_data = new JSONObject(data);
			topuplist = json_data.getJSONArray(Config.JSON_TOPUPS_LIST);
			listTopup = new String[topuplist.length()];
	    
			for (int i = 0; i < topuplist.length(); ++i) {
				// Each entry gets the saved currency preference appended after a space. For
				// example, an entry 5 with a saved value EUR is stored as "5 EUR".
				listTopup[i] = topuplist.getString(i) + " " +  Utils.getStringFromPreference(context,Config.DEVISE);
	        }

	        // The list and the phone field are written before the broadcast, so a receiver of
	        // action 2900 can read them from preferences.
	        Utils.putArrayStringToPreference(context, Config.JSON_TOPUPS_LIST, listTopup, Context.MODE_MULTI_PROCESS);
	        
	        Utils.putStringToPreference(context, Config.JSON_PHONE, json_data.getString(Config.JSON_PHONE)); 
			sendBroadcast(2900,""); 
			done = true;
		} catch (Exception e) {
			
		}
		// A missing array or phone field throws, and the catch swallows it. That leaves done
		// false, so analyse reports an error and action 2900 is not sent.
		return done;
	}		
		
	private boolean iffailed(String data) {
		JSONObject json_data;	
        boolean done = false;
		try {		
			json_data = new JSONObject(data);
			
			// The server message is saved first so the receiver of action 3100 can read it. If the
			// field is missing, no broadcast is sent and false is returned.
			Utils.putStringToPreference(context, Config.JSON_MESSAGE, json_data.getString(Config.JSON_MESSAGE));
			
			sendBroadcast(3100,""); 
			
			done = true;
		} catch (Exception e) {
			
		}
		
		return done;
	}
	
	/**
	 * Runs on the main thread through the Handler in mainProcess. A 503 shows the login-error
	 * dialog, and every other code shows the generic failure toast.
	 */
	private void http_error_status_handler(int http_status,String msg) {
		switch (http_status) {			
			case 503:
				new AlertDialog.Builder(this.context).setTitle(context.getString(R.string.error_login_title))
                .setMessage(context.getString(R.string.error_login))
                .setNeutralButton(R.string.ok , new DialogInterface.OnClickListener() {
                  @Override
                       public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                         } }).show();
				break;

			default:
				Toast.makeText(context, context.getString(R.string.error_failure), Toast.LENGTH_LONG).show();
				break;
		}
	}
	

	/**
	 * Attaches action and message as extras and sends the intent to receivers registered for
	 * Config.INTENT_ACTION.
	 */
	private void sendBroadcast(int action,String message)
    {
     broadcastIntent.putExtra("action", action);
     broadcastIntent.putExtra("message", message);
     context.sendBroadcast(broadcastIntent);	
   }


}
