/*
 * Lets the user top up airtime for a phone number by chaining background tasks, with broadcast
 * results driving each next step. Tapping the top-up button starts AirTimeTopUpListTask. While
 * resumed, the fragment listens for broadcasts whose integer "action" extra selects a dialog in
 * dispatch. Each dialog's text is read from preferences through Utils under Config keys. Choosing
 * an amount from the list dialog sets amount_selected and starts AirTimeTask. The confirmation
 * dialog then passes that same amount to AirTimeValidationTask, so an amount must be chosen before
 * a confirmation is accepted.
 */
package org.linphone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.africallshop.R;
import com.v3.africallshop.Manifest;

import java.util.HashMap;

import org.linphone.asycntasks.AirTimeTask;
import org.linphone.asycntasks.AirTimeTopUpListTask;
import org.linphone.asycntasks.AirTimeValidationTask;
import org.linphone.setup.KeyvalueAdapter;
import org.linphone.setup.OnValueListener;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;

/**
 * Of the OnValueListener callbacks, onButtonSelect is empty and onEditChanged only records a value
 * into the values map.
 */
public class AirtimeFragment extends Fragment implements View.OnClickListener, OnValueListener {
	private View view;
	private LayoutInflater mInflater;
	
	private ListView profileList;
	private BroadcastReceiver broadcastMessageReceiver;
	private KeyvalueAdapter adapter;
	private TextView cancel;
	Button topup;
	EditText phone_num, amount, curr;

	private HashMap<String, String> values;

	private String login;

	/**
	 * Holds the last Config.JSON_MESSAGE value read in case 3000, which picks one of two result
	 * texts.
	 */
	private String message;

	/**
	 * Set only when an item is chosen in the 2900 list dialog, and read later by the 2700
	 * confirmation. It stays null until a choice is made.
	 */
	private String amount_selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = mInflater.inflate(R.layout.airtime, container, false);
		cancel = (TextView) view.findViewById(R.id.backbtn);
		phone_num=(EditText)view.findViewById(R.id.phone_num);
		// Prefills the number from the "SipAddress" argument. Without arguments the field starts
		// empty.
		if (getArguments() != null) {
			phone_num.setText(getArguments().getString("SipAddress"));
		}
		topup=(Button)view.findViewById(R.id.connexion_button);
		topup.setOnClickListener(this);
		// On tablets the back link is hidden and gets no listener, so the backbtn branch of
		// onClick runs only on phone layouts.
		if(getResources().getBoolean(R.bool.isTablet)) {
			cancel.setVisibility(View.INVISIBLE);
		}
		else {
			cancel.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only intents with Config.INTENT_ACTION are delivered. The sender's outcome comes in the
		// "action" extra that dispatch reads.
		IntentFilter messageIntentFilter = new IntentFilter(Config.INTENT_ACTION);
		broadcastMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dispatch(intent);
			}
		};
		// Only broadcasts from senders holding C2D_MESSAGE reach dispatch. The receiver is
		// registered on every resume and unregistered on pause.
		getActivity().registerReceiver(broadcastMessageReceiver, messageIntentFilter, Manifest.permission.C2D_MESSAGE, null);

		// The menu highlight and status bar changes happen only when the hosting LinphoneActivity
		// already exists.
		if (LinphoneActivity.isInstanciated()) {
			LinphoneActivity.instance().selectMenu(FragmentsAvailable.SETTINGS);
			if (getResources().getBoolean(R.bool.show_statusbar_only_on_dialer)) {
				LinphoneActivity.instance().hideStatusBar();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each onResume creates and registers a new receiver, so this unregister must run before
		// the next resume to keep only one registered.
		getActivity().unregisterReceiver(broadcastMessageReceiver);
	}

	// Shows the result of an airtime task according to the action code it broadcast
	private void dispatch(Intent awIntent ){
		// An intent without the extra yields 0, which matches no case, so nothing is shown.
		int action=awIntent.getIntExtra("action", 0);
		switch (action)
		{
			case 2700:

				// getContext returns null once the fragment is detached. In that case a toast is
				// shown through the activity instead, and nothing is shown if the activity is gone
				// too.
				if(getContext()!= null){
					new AlertDialog.Builder(getContext())
					.setTitle(getString(R.string.airtime_text8))
					.setMessage(getString(R.string.airtime_text6)+Utils.getStringFromPreference(getContext(), Config.JSON_EST_DEL_CUR)+" "+Utils.getStringFromPreference(getContext(), Config.JSON_ESTIMATE_DELIVERED)+"\n\n"
								+getString(R.string.airtime_text13)+Utils.getStringFromPreference(getContext(), Config.JSON_CTRY_AIR)+"\n\n"
								+getString(R.string.airtime_text7)+Utils.getStringFromPreference(getContext(), Config.JSON_CARRIER)+"\n\n"
								+getString(R.string.airtime_text2)+Utils.getStringFromPreference(getContext(), Config.JSON_PHON_NUM))
					.setPositiveButton(getString(R.string.airtime_text14), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Sends the trimmed number, the amount chosen earlier in the 2900
							// dialog, the stored currency and "1". The argument shape is the same
							// as the AirTimeTask call.
							new AirTimeValidationTask(getActivity()).execute(phone_num.getText().toString().trim(), amount_selected , Utils.getStringFromPreference(getContext(), Config.DEVISE) ,"1");
							dialog.cancel();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
				}else{
					if(getActivity()!= null)
						Toast.makeText(getActivity(),getActivity().getString(R.string.airtime_text24), Toast.LENGTH_LONG).show();
				}
				break;
			case 2800:
				if(getContext()!= null){
					new AlertDialog.Builder(getContext())
					.setTitle(getString(R.string.airtime_text15))
					.setMessage(getString(R.string.airtime_text9)+getString(R.string.airtime_text19)+"\n\n"+" "+getString(R.string.airtime_text10)+" : "+Utils.getStringFromPreference(getContext(), Config.JSON_CUR_2)+" "+Utils.getStringFromPreference(getContext(), Config.JSON_TOPUP_2)+"\n\n"
								+getString(R.string.airtime_text2)+Utils.getStringFromPreference(getContext(), Config.JSON_REC))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id){
							dialog.dismiss();
						}
					}).show();
				}else{
					if(getActivity()!= null)
						Toast.makeText(getActivity(),getActivity().getString(R.string.airtime_text24), Toast.LENGTH_LONG).show();
				}
				break;
			case 3000:
				if(getContext()!= null){
					message= Utils.getStringFromPreference(getContext(), Config.JSON_MESSAGE);
					// The comparison ignores case. Any value other than "0" or "1" shows no
					// dialog, though the case still ends normally.
					if(message.equalsIgnoreCase("0")){
						new AlertDialog.Builder(getContext())
						.setTitle(getString(R.string.airtime_text15))
						.setMessage(getString(R.string.airtime_text9)+getString(R.string.airtime_text18)+"\n\n"
									+getString(R.string.airtime_text20)+" : "+getString(R.string.airtime_text21)+"\n\n"
									+getString(R.string.airtime_text2)+Utils.getStringFromPreference(getContext(), Config.JSON_REC))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id){
								dialog.dismiss();
							}
						}).show();
					}else if(message.equalsIgnoreCase("1")){
						new AlertDialog.Builder(getContext())
						.setTitle(getString(R.string.airtime_text15))
						.setMessage(getString(R.string.airtime_text9)+getString(R.string.airtime_text18)+"\n\n"
									+getString(R.string.airtime_text20)+" : "+getString(R.string.airtime_text22)+"\n\n"
									+getString(R.string.airtime_text2)+Utils.getStringFromPreference(getContext(), Config.JSON_REC))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id){
								dialog.dismiss();
							}
						}).show();
					}
				}else{
					if(getActivity()!= null)
						Toast.makeText(getActivity(),getActivity().getString(R.string.airtime_text24), Toast.LENGTH_LONG).show();
				}
				break;
			case 2900:
				if(getContext()!= null){
					// Each entry is a display string that includes the currency, which is stripped
					// again when an item is chosen.
					final String[] amount = Utils.getArrayStringToPreference(getContext(),Config.JSON_TOPUPS_LIST);
					new AlertDialog.Builder(getContext())
					.setTitle(R.string.airtime_text11)
					   .setSingleChoiceItems(amount, -1, new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int which) {
					    	   // strip the currency from the chosen entry to keep only the amount
					    	   amount_selected=amount[which];
					    	   // Example: entry "10 EUR" with DEVISE "EUR" becomes "10 " and then
					    	   // "10" after the trim. replaceFirst treats the currency text as a
					    	   // regular expression.
					    	   amount_selected=amount_selected.replaceFirst(Utils.getStringFromPreference(getContext(), Config.DEVISE),"");
					    	   amount_selected=amount_selected.trim();
					    	   // Requests the top-up for the chosen amount. The result comes back
					    	   // later as another broadcast to dispatch.
					    	   new AirTimeTask(getActivity()).execute(phone_num.getText().toString().trim(), amount_selected, Utils.getStringFromPreference(getContext(), Config.DEVISE),"1");
					    	   dialog.dismiss();
					       }
					   })
				   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	   dialog.dismiss();
				       }
				   })
				.show();
				}else{
					if(getActivity()!= null)
						Toast.makeText(getActivity(),getActivity().getString(R.string.airtime_text24), Toast.LENGTH_LONG).show();
				}
				break;
			case 3100:
				if(getContext()!= null){
					new AlertDialog.Builder(getContext())
					.setTitle(getString(R.string.airtime_text16))
					.setMessage(getString(R.string.airtime_text17))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id){
							dialog.dismiss();
						}
					}).show();
				}else{
					if(getActivity()!= null)
						Toast.makeText(getActivity(),getActivity().getString(R.string.airtime_text24), Toast.LENGTH_LONG).show();
				}
				break;

		}
	}
	@Override
	public void onButtonSelect(String identifier) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		 if (id == R.id.connexion_button) {
				// Starts the flow by fetching the available amounts for the trimmed number in the
				// stored currency. The list arrives through the broadcast receiver.
				new AirTimeTopUpListTask(getActivity()).execute(phone_num.getText().toString().trim(),Utils.getStringFromPreference(getContext(), Config.DEVISE),"1" );

		}else if (id == R.id.backbtn) {
			// Removes this fragment from the back stack synchronously rather than scheduling the
			// pop.
			getFragmentManager().popBackStackImmediate();
		}
		
	}

	@Override
	public void onEditChanged(String identifier, String value) {
		  // Keyed by identifier, so a repeated identifier overwrites the earlier value.
		  values.put(identifier, value);

	}

}
