/*
 * Posts a login, a process value and a currency code to Config.API_CURRENCY on a background
 * thread. When the server answers 200 with the body OK, it stores that currency as the saved
 * currency preference. No progress dialog is shown. onPostExecute shows one error toast for any
 * false result, whether it came from a non-200 code, a different body or an exception.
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
import org.linphone.utils.Utils;

public class ChangeCurrencyTask extends AsyncTask<String, Void, Boolean> {
	
	public static String TAG = "ChangeCurrencyTask";
	
	
	private String login;
	private String process;
	private String devise;
	private int http_status_code = 200;
	private boolean running = true;
	
	Context context;
	private Intent broadcastIntent;
	private boolean contact_row_view;
	
	
   public 	ChangeCurrencyTask(Context context)
	  {
	      this.context = context;
		  broadcastIntent = new Intent(Config.INTENT_ACTION);
	  }
   
   public ChangeCurrencyTask(Context context,boolean contact_row_view)
   {
      this.context = context;
      this.contact_row_view = contact_row_view;
      broadcastIntent = new Intent(Config.INTENT_ACTION);
   }
	
	/**
	 * Methode qui s'effectue avant la vraie tache (thread doInBackground)
	 */
	@Override
	protected void onPreExecute()
	{
	   super.onPreExecute();        
	}
    
  	/**
	 *Taches qui s'effectue en arriere-plan,
	 * appelee par AsyncTask a la suite de execute()
	 */
	@Override
	protected Boolean doInBackground (String... params)  {
		// params must hold three entries in this order: login, process, currency code.
		this.login = params[0];
		this.process = params[1];
		this.devise = params[2];
		return mainProcess();	
	   
	}
	
	private boolean mainProcess() {
				
		RestClient client = new RestClient(Config.API_CURRENCY);
		client.addParam("login", this.login);
		client.addParam("process", this.process); 
		client.addParam("devise", this.devise); 
		
		try {
	            client.execute(RequestMethod.POST);
	            this.http_status_code = client.getResponseCode();
	            String data = client.getResponse();
	            
	            if (this.http_status_code == 200) {
	            	// The body is trimmed and compared case-insensitively, so "ok" followed by a
	            	// newline counts. The preference changes only in that case.
	            	if (data.trim().equalsIgnoreCase("OK")) {
	            		Utils.putStringToPreference(context, Config.DEVISE, this.devise);
	            	}
	            	return data.trim().equalsIgnoreCase("OK");
	            } else {
	            	return false;
	            }
	        } catch (Exception e) {
	            // Every exception, timeouts included, becomes false and the same error toast. No
	            // reason is kept.
	            return false;
	        }
	}
	
	
    
    /**
     * Methode qui s'effectue a la fin de la tache
     */
    @Override
    protected void onPostExecute(final Boolean success) {
    	super.onPostExecute(success);
        if (success == false) {
		    Toast.makeText(context, context.getString(R.string.error_cur), Toast.LENGTH_LONG).show();
        }             
    }    
    
  /**
    * Methode qui s'effectue si la tache asynchrone est annulee
    */
  @Override
  protected void onCancelled() {
    	running = false;
  } 
  
 

}
