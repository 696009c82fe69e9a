package org.linphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences.
 */
public class Utils {

	private static SharedPreferences preferences(Context context, int mode) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", mode);
	}

	/** The value stored under key, or null when there is none. */
	public static String getStringFromPreference(Context context, String key) {
		return preferences(context, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putStringToPreference(Context context, String key, String value) {
		preferences(context, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Stores the array as its size and its entries, in order; mode is the SharedPreferences mode. */
	public static void putArrayStringToPreference(Context context, String key, String[] array, int mode) {
		SharedPreferences.Editor editor = preferences(context, mode).edit();
		editor.putInt(key + "_size", array.length);
		for (int i = 0; i < array.length; i++) {
			editor.putString(key + "_" + i, array[i]);
		}
		editor.commit();
	}

	public static String[] getArrayStringToPreference(Context context, String key) {
		SharedPreferences preferences = preferences(context, Context.MODE_PRIVATE);
		String[] array = new String[preferences.getInt(key + "_size", 0)];
		for (int i = 0; i < array.length; i++) {
			array[i] = preferences.getString(key + "_" + i, null);
		}
		return array;
	}
}
