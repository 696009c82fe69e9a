package org.linphone;

import android.app.Activity;
import android.content.Context;

import org.linphone.utils.Config;
import org.linphone.utils.Utils;

/**
 * The e-mail log-in screen.
 */
public class LoginActivity extends Activity {

	/** True when a user is stored under Config.USER. */
	public static boolean isLogged(Context context) {
		return Utils.getStringFromPreference(context, Config.USER) != null;
	}
}
