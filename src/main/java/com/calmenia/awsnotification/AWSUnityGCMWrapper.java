/*
 * Reads the push registration id and the notification switch from one private preferences file;
 * the tests write to the same file name and keys to set up each case.
 */
package com.calmenia.awsnotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads what the push registration stored in the app's SharedPreferences.
 */
public class AWSUnityGCMWrapper {
	private static final String PREFERENCES = "AWSUnityGCMWrapper";
	private static final String REGISTRATION_ID = "registrationId";
	private static final String IS_NOTIFICATION = "isNotification";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		// Returns an empty string when no id has been stored yet.
		return getPreferences(context).getString(REGISTRATION_ID, "");
	}

	public static boolean getIsNotification(Context context) {
		// Notifications count as switched on until false has been stored.
		return getPreferences(context).getBoolean(IS_NOTIFICATION, true);
	}
}
