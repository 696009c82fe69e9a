/*
 * Shows the entry screen, which sends the user to sign-up, email login, a web page or Facebook
 * login, and to the home screen once logged in. If the background service is not ready when the
 * screen is created, a check 3 seconds later starts it, and a polling thread waits for it before
 * onServiceReady moves on. Facebook login runs from the session callback to a Graph "me" request,
 * whose email and id go to LoginFacebookTask. Broadcast results carry an action code that dispatch
 * turns into account creation, a home-screen launch or Facebook registration, and every lifecycle
 * step is passed on to the Facebook UI helper.
 */
package org.linphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.v2.africallshop.R;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.linphone.asycntasks.InscriptionFacebookTask;
import org.linphone.asycntasks.LoginFacebookTask;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Log;
import org.linphone.utils.Config;
import org.linphone.utils.Utils;

public class LinphoneLauncherActivity extends Activity implements OnClickListener
{
	private static final int PERMISSIONS_READ_EXTERNAL_STORAGE_DEVICE_RINGTONE = 210;
	public static String TAG = LinphoneLauncherActivity.class.getSimpleName();
	private RelativeLayout next, about;
	private Button next_2;
	private LinphonePreferences mPrefs;

	/**
	 * Created only in initLinphoneService, so the service-wait path and onServiceReady rely on the
	 * service having been not ready during onCreate.
	 */
	private Handler mHandler;
	/**
	 * Holds the polling thread while it waits for the service; the thread clears this reference
	 * itself once it has posted onServiceReady.
	 */
	private ServiceWaitThread mThread;
	/**
	 * A new receiver is built on every onResume and must be unregistered in onPause, so there is
	 * at most one live registration at a time.
	 */
	private BroadcastReceiver broadcastMessageReceiver;
	private UiLifecycleHelper uiHelper;
	private LoginButton loginButton;

	/**
	 * Forwards each Facebook session state change, delivered through uiHelper, to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private FacebookDialog.Callback nativeDialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			// Opens the home screen only when the native dialog finished with a gesture other than
			// "cancel"; otherwise the user stays on this screen.
			if (FacebookDialog.getNativeDialogDidComplete(data)) {
				String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
				if (!"cancel".equals(gesture)) {
					startActivity(new Intent(LinphoneLauncherActivity.this, LinphoneActivity.class));
					finish();
				}
			}
		}

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {

		}
	};

	/**
	 * Returns true if either the mobile or the wifi network reports itself available; a null
	 * NetworkInfo, as on a device lacking that network type, counts as unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager conxMgr = (ConnectivityManager)   getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return (((mobileNwInfo != null) && mobileNwInfo.isAvailable()) || ((wifiNwInfo != null) && wifiNwInfo.isAvailable()));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Starts the delayed service check only when the service is not already running, so a
		// relaunch with a ready service skips the automatic redirect.
		if (!LinphoneService.isReady()) {
			initLinphoneService();
		}

		// Sets up logging under the app name; logs stay enabled unless the disable_every_log
		// resource is true.
		new Log(getResources().getString(R.string.app_name), !getResources().getBoolean(R.bool.disable_every_log));
		mPrefs = LinphonePreferences.instance();

		try {
			// Writes a Base64 SHA digest of each signing certificate of the package to the debug
			// log; if the package or algorithm is missing, the exception is swallowed and launch
			// continues.
			PackageInfo info = this.getPackageManager().getPackageInfo("com.v2.africallshop",PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				org.linphone.mediastream.Log.d("KeyHash:", keyhash);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		// The orientation is set before setContentView, so the matching layout is inflated
		// straight away.
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        setContentView(R.layout.launcher);


		next = (RelativeLayout)findViewById(R.id.setup_next);
		next.setOnClickListener(this);
		next.setEnabled(true);

		about = (RelativeLayout)findViewById(R.id.setup_empty);
		about.setOnClickListener(this);

		Button next_2 = (Button)findViewById(R.id.btn_login_with_email);
		next_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Logged-in users go straight to the home screen, and the others go to the email
				// login screen; finish removes this screen from the back stack in both cases.
				if(LoginActivity.isLogged(getBaseContext())){
					startActivity(new Intent(LinphoneLauncherActivity.this, LinphoneActivity.class));
					finish();
				}else {
					startActivity(new Intent(LinphoneLauncherActivity.this, LoginActivity.class));
					finish();
				}
			}
		});

		initFacebook(savedInstanceState);

    }


	/**
	 * Waits 3000 ms before calling toggleNext. If the service is then ready, the next screen opens
	 * 1000 ms later, about 4 s after creation; otherwise polling adds 30 ms steps until it is.
	 */
	private void initLinphoneService() {
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				toggleNext();
			}
		}, 3000);
	}

	/**
	 * Either moves on at once or starts the service and hands the waiting to ServiceWaitThread,
	 * which calls onServiceReady on the main thread later.
	 */
	private void toggleNext() {
		if (LinphoneService.isReady()) {
			onServiceReady();
		} else {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
			mThread = new ServiceWaitThread();
			mThread.start();
		}
	}

	/**
	 * Picks the home screen for a logged-in user and otherwise a fresh instance of this launcher,
	 * then opens it after 1000 ms through mHandler and finishes this one; onDestroy cancels the
	 * pending launch.
	 */
	protected void onServiceReady() {
		final Class<? extends Activity> classToStart;
		if(!LoginActivity.isLogged(this)) {
			classToStart = LinphoneLauncherActivity.class;
		}else{
			classToStart = LinphoneActivity.class;
		}

		android.util.Log.e(TAG, " Linphone ready RSC");
		mHandler.postDelayed(new Runnable() {
			@Override

			public void run() {

				startActivity(new Intent().setClass(LinphoneLauncherActivity.this, classToStart));
				finish();

			}
		}, 1000);

	}

	private void initUI() {
		next = (RelativeLayout)findViewById(R.id.setup_next);
		next.setOnClickListener(this);
		next.setEnabled(true);

		next_2 = (Button)findViewById(R.id.btn_login_with_email);
		next_2.setOnClickListener(this);
		next_2.setEnabled(true);

		about = (RelativeLayout)findViewById(R.id.setup_empty);
		about.setOnClickListener(this);
	}

	/**
	 * uiHelper must be created and given onCreate before the other lifecycle forwards, which all
	 * dereference it.
	 */
	private void initFacebook(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(this, sessionCallback);
		uiHelper.onCreate(savedInstanceState);

		loginButton = (LoginButton) findViewById(R.id.login_button_facebook);
		// Asks for the email permission because makeMeRequest needs the email to log in and shows
		// an error dialog without it.
		loginButton.setReadPermissions("email");
	}

	/**
	 * Each id is tested separately, so a click runs only the branch for its own view.
	 */
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.setup_next) {
			startActivity(new Intent(this, SubscribeActivity.class));
			finish();
		}

		if (id == R.id.btn_login_with_email) {
 			if(LoginActivity.isLogged(this)){
				startActivity(new Intent(this, LinphoneActivity.class));
 				finish();
	 		}else {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		}

		if (id == R.id.setup_empty) {
			String weburl = getString(R.string.url_index);
			// Opens the web page without finishing, so Back returns to this screen.
			startActivity(new Intent().setClass(this, WebIndexActivity.class).putExtra(WebIndexActivity.WEBLINK, weburl));
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the login or native dialog result to the Facebook helper, which updates the
		// session and may call nativeDialogCallback.
		uiHelper.onActivityResult(requestCode, resultCode, data, nativeDialogCallback);
	}

	@Override
	protected void onResume() {

		super.onResume();
		uiHelper.onResume();
		System.out.println("Action Call Onresume");

		// Register broadcast receivers here
		IntentFilter messageIntentFilter = new IntentFilter(Config.INTENT_ACTION);
		broadcastMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				dispatch(intent);

			}
		};
		registerReceiver(broadcastMessageReceiver, messageIntentFilter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Reads the int "action" extra; a missing extra defaults to 0, which matches no case, so the
	 * intent is ignored.
	 */
	private void dispatch(Intent intent) {

		int action = intent.getIntExtra("action",0);
		System.out.println("Action dispatch"+action);
		switch(action) {

			// Facebook login succeeded
			case 2200:
				// With no stored username, the Facebook login task runs again with the stored
				// Facebook email, password and id; otherwise a local account is made sure of
				// before the home screen opens.
				if(Utils.getStringFromPreference(this, Config.JSON_USERNAME) == null || Utils.getStringFromPreference(this, Config.JSON_USERNAME).equals("")){

			        new LoginFacebookTask(this).execute(facebookEmail.trim(), facebookPassword, facebookId);

				} else {
					System.out.println("Username "+Utils.getStringFromPreference(this, Config.JSON_USERNAME));
					if(accountCreated() ){
						launchHome();
						if(Fabric.isInitialized()) {

							// A missing FIRSTLOGINFACEBOOK preference marks the first Facebook
							// login, which is logged as its own event; the preference is then set
							// to "1", so later logins log "Login Facebook".
							String nbCall = Utils.getStringFromPreference(getBaseContext(), Config.FIRSTLOGINFACEBOOK);
							if(nbCall == null){
								CustomEvent customEvent = new CustomEvent("First Login Facebook");
								Answers.getInstance().logCustom(customEvent);
								Utils.putStringToPreference(getBaseContext(), Config.FIRSTLOGINFACEBOOK, "1");
							}else {
								CustomEvent customEvent = new CustomEvent("Login Facebook");
								Answers.getInstance().logCustom(customEvent);
							}
						}
					}else{
						System.out.println("Action  account not created");
						Toast.makeText(this, getString(R.string.task_status_ko), Toast.LENGTH_LONG).show();
						}

				}
				break;

			// Facebook registration succeeded
			case 2300:
				// The Facebook password is passed twice, in the password and confirmation
				// positions, after the app language and the email.
				new InscriptionFacebookTask(this).execute(
						getString(R.string.applang), facebookEmail, facebookPassword, facebookPassword,
						facebookFirstName,
						facebookLastName, facebookId);
				break;
		}

	}

	/**
	 * Creates an account only when none exists, so a device with one or more accounts returns true
	 * without touching the stored settings.
	 */
	private boolean accountCreated() {

		boolean result = false;
		int created = LinphonePreferences.instance().getAccountCount();
		System.out.println("Action created "+created);
		if(created == 0) {
			result = createaccount();

		} else {
			result = true;
		}
		return  result;
	}

	/**
	 * Builds a TLS account with outbound proxy and AVPF (RR interval 3) from the stored username,
	 * password, display name, proxy and domain. It also sets the global media settings, which
	 * change even if saving fails.
	 */
	private boolean createaccount(){
		boolean result = false;

		LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
				.setUsername(Utils.getStringFromPreference(this, Config.JSON_USERNAME))
				.setPassword(Utils.getStringFromPreference(this,Config.JSON_PASSWORD))
				.setDisplayName(Utils.getStringFromPreference(this,Config.JSON_DISPLAYNAME))
				.setProxy(Utils.getStringFromPreference(this,Config.JSON_PROXY))
				.setDomain(Utils.getStringFromPreference(this,Config.JSON_DOMAINE))
				.setTransport(LinphoneAddress.TransportType.LinphoneTransportTls)
				.setOutboundProxyEnabled(true)
				.setAvpfEnabled(true)
				.setAvpfRRInterval(3);
		System.out.println("Action  Username created "+Utils.getStringFromPreference(this, Config.JSON_USERNAME));
		mPrefs.setIceEnabled(false);
		mPrefs.setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
		mPrefs.setCodecAfricall();
		mPrefs.setPushNotificationEnabled(false);
		try {
			builder.saveNewAccount();
			result =true;
			// Stores the Facebook email as the user only after the account was saved; a
			// LinphoneCoreException leaves result false.
			Utils.putStringToPreference(this, Config.USER, email);
		} catch (LinphoneCoreException e) {
		}
		// Runs whether or not saving succeeded.
		mPrefs.firstLaunchSuccessful();
		System.out.println("Action result"+result);

		return  result;
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The helper saves the session state into the bundle before the superclass saves the view
		// state.
		uiHelper.onSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void launchHome(){

		System.out.println("Action launchhome");
		startActivity(new Intent(this, LinphoneActivity.class));
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		// Unregister any broadcast receivers here
		unregisterReceiver(broadcastMessageReceiver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// The service start and the screen that follows it are left once this screen is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@SuppressLint("NewApi")
	private void reload() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			recreate();
		}
	}

	/**
	 * Checks readiness every 30 ms. An interrupt turns into a RuntimeException on this thread, so
	 * onServiceReady is never posted in that case.
	 */
	private class ServiceWaitThread extends Thread {
		public void run() {
			while (!LinphoneService.isReady()) {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			// onServiceReady touches UI and starts activities, so it is posted to the main-thread
			// handler instead of being called from this thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onServiceReady();
				}
			});
			mThread = null;
		}
	}

	//----- Facebook login -----
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Skips token-refresh updates so that a refreshed token on an already open session does
		// not fetch the user data and start login again.
		if (session != null && session.isOpened() && !state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
			makeMeRequest(session);
		}
	}

	//Getting facebook info
	private String facebookEmail = "";
	/**
	 * Copy of the Facebook email, saved as the user in createaccount after the account is created.
	 */
	private String email;
	private String password;
	private String facebookPassword = "FACEBOOK_PASSWORD_PLACEHOLDER";
	protected String facebookId;
	private String facebookFirstName;
	private String facebookLastName;

	/**
	 * Fetches id, names, email, birthday and gender asynchronously; the callback runs later and
	 * ignores responses for a session that is no longer active.
	 */
	private void makeMeRequest(final Session session) {
		// Make an API call to get user data and define a
		// new callback to handle the response.
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// Only handle the response for the currently active session
						if (session == Session.getActiveSession()) {

							if (user != null) {
								facebookEmail = (String) response.getGraphObject().getProperty("email");
								email = facebookEmail;
								System.out.println("User Id " + user.getId());
								facebookId = user.getId();
								facebookFirstName = user.getFirstName();
								facebookLastName = user.getLastName();
								System.out.println("User Email " + user.getInnerJSONObject());

								// Without an email there is nothing to log in with, so the dialog
								// logs out of Facebook when confirmed and the user can try again.
								if (facebookEmail == null || facebookEmail.equals(""))
									new AlertDialog.Builder(LinphoneLauncherActivity.this)
											.setTitle(getString(R.string.error_failure_fb))
											.setMessage(getString(R.string.task_status_fb_ko))
											.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													callFacebookLogout(LinphoneLauncherActivity.this);
													dialog.cancel();

												}
											}).show();
								else {
									new LoginFacebookTask(LinphoneLauncherActivity.this)
											.execute(facebookEmail.trim(), facebookPassword, user.getId());
								}

							}
						} else {
							Toast.makeText(LinphoneLauncherActivity.this, R.string.error_failure_fb,
									Toast.LENGTH_LONG).show();
						}

						// A response error is handled on its own, after the branches above, so it
						// can show a toast and a logout dialog on top of whatever they did.
						if (response.getError() != null) {
							// Handle errors
							Toast.makeText(LinphoneLauncherActivity.this, response.getError().toString(), Toast.LENGTH_LONG)
									.show();
							new AlertDialog.Builder(LinphoneLauncherActivity.this)
									.setTitle(getString(R.string.error_failure_fb))
									.setMessage(getString(R.string.task_status_fb_ko))
									.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											callFacebookLogout(LinphoneLauncherActivity.this);
											dialog.cancel();

										}
									}).show();

						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id, first_name ,last_name, email, birthday, gender");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Closes and clears the active session if it is still open. With no active session it creates
	 * one, makes it active and closes it, so stored token data is cleared in both cases.
	 */
	public static void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {

			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {

			session = new Session(context);
			Session.setActiveSession(session);

			session.closeAndClearTokenInformation();
		}

	}

}
