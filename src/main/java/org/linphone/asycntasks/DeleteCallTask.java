/*
 * Posts the stored login and one caller id to Config.API_DEL_CALL on a background thread behind a
 * progress dialog. For a 200 reply, handleData copies the JSON status into msg. onPostExecute
 * broadcasts action 2500 with the caller id only when the task succeeded and msg is OK. Timeouts
 * and other exceptions set CONNECTION_STATE and make the result false. Non-200 codes are passed to
 * http_error_status_handler on the main thread.
 */
package org.linphone.asycntasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;

public class DeleteCallTask  extends AsyncTask<String, Void, Boolean> {

	public static String TAG = "UpdatePhonumTask";
	
	
	private String login, password;
	private String phone_num;
	/**
	 * Starts at 0, and mainProcess treats 0 as success. It is set to 200 on a timeout exception
	 * and to 400 on any other exception or an unparsable body.
	 */
	private int CONNECTION_STATE = 0;   
	/**
	 * Holds the server status set by handleData. It stays empty unless a 200 body parsed, so the
	 * OK check in onPostExecute fails by default.
	 */
	private String msg = "";
	private int http_status_code = 200;
	
	Context context;
	private ProgressDialog progressBar;
	private Intent broadcastIntent;
	
	public   DeleteCallTask(Context context) 
	  {
			this.context = context;
			broadcastIntent = new Intent(Config.INTENT_ACTION);
			progressBar = new ProgressDialog(context); 
	  }
	
	
	@Override
	protected Boolean doInBackground (String... params) {

		this.login = Utils.getStringFromPreference(context,Config.USER);
		// params[0] is the caller id and must be present. The login comes from preferences.
		this.phone_num = params[0];
		
		return  mainProcess();
		
	}
	
	
    /**
     * Methode qui s'effectue au debut de la tache
     */
    @Override
    protected void onPreExecute()
    {
       super.onPreExecute(); 
       progressBar.setMessage(context.getString(R.string.task_status_processing));
       progressBar.show();
     }
     
     /**
      * Methode qui s'effectue a la fin de la tache
      */
     @Override
     protected void onPostExecute(final Boolean success)
     {
    	super.onPostExecute(success);
        // Dismiss only while the dialog is still on screen.
        if (progressBar.isShowing()) {
        	progressBar.dismiss(); 
        }
       
        // A false result covers timeouts, exceptions, bad JSON and non-200 codes alike. So a 503
        // shows both the handler's toast and this one.
        if (success == false) {
        	Toast.makeText(context, context.getString(R.string.error_phone_num), Toast.LENGTH_LONG).show();
        } else {
        	// A true result with any status other than OK, for example "failed", ends silently
        	// with no broadcast.
        	if (msg.equals("OK")) {
        			sendBroadcast(2500,phone_num);				
        	}
		}
             	   		                   		                	
     }
   		 
     /**
      * Opens the fixed site address with an ACTION_VIEW intent, so any app that handles that
      * address can show it.
      */
     private void launchWebPage() {
    	    Intent viewIntent =  new Intent("android.intent.action.VIEW", Uri.parse("https://www.voicecalls.example" )); 
    	    context.startActivity(viewIntent);
    	}
     
    private boolean mainProcess() {	
    
    	
		RestClient client = new RestClient(Config.API_DEL_CALL);
		client.addParam("login", this.login);
		client.addParam("callerid", this.phone_num); 
		
		try {
	            client.execute(RequestMethod.POST);
	            this.http_status_code = client.getResponseCode();
	          
	            if (this.http_status_code == 200) {
	            	String data = client.getResponse().trim();
	            	handleData(data);
	            	// handleData may set CONNECTION_STATE to 400. A true result therefore means
	            	// the body parsed and had a status field.
	            	return CONNECTION_STATE == 0;
	 			} else {
	                // The toast must be shown on the UI thread, so it is posted to the main
	                // looper. This method then returns false.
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
	        	e.printStackTrace();
	        }
		
        return false;
		
		
	}
	/**
	 * A body that is not JSON and a body without a status field both throw JSONException. Either
	 * way the state becomes 400 and msg stays as it was.
	 */
	private void handleData(String data) {
		JSONObject json_data = null;
		try {
			  json_data = new JSONObject(data);
              this.msg = json_data.getString("status"); 
          
        } catch (JSONException e) {
               CONNECTION_STATE = 400;
        }
	}
	
	/**
	 * Only a 503 gets its own toast. Other codes show nothing here and rely on onPostExecute's
	 * generic error toast.
	 */
	private void http_error_status_handler(int http_status,String msg) {
		switch (http_status) {
			case 503:
				   Toast.makeText(context, "not authoraized", Toast.LENGTH_LONG).show();	
				break;		
			default:
				
				break;
		}
	}
	

	/**
	 * Reuses the shared intent, so these extras replace any set by an earlier call before the
	 * broadcast goes to Config.INTENT_ACTION receivers.
	 */
	private void sendBroadcast(int action,String  message)
    {
      broadcastIntent.putExtra("action", action);
      broadcastIntent.putExtra("message", message);
      
      context.sendBroadcast(broadcastIntent);
     }
	
	 

}
