package org.linphone;

import android.app.Activity;

/**
 * The sign-up screen.
 */
public class SubscribeActivity extends Activity {
}
