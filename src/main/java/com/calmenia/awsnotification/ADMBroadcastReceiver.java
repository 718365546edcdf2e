/*
 * Turns incoming push broadcasts into notifications, but only once a registration ID is stored. It
 * calls Utils.showNotification with the title and message extras when both are non-empty, and
 * otherwise with the default extra under a fixed title.
 */
package com.calmenia.awsnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

public class ADMBroadcastReceiver extends WakefulBroadcastReceiver {
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String DEFAULT = "default";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && !TextUtils.isEmpty(AWSUnityGCMWrapper.getRegistrationId(context))) {
			Bundle extras = intent.getExtras();
			if (TextUtils.isEmpty(extras.getString(TITLE)) || TextUtils.isEmpty(extras.getString(MESSAGE))) {
				Utils.showNotification(context, "notitle", extras.getString(DEFAULT));
			} else {
				Utils.showNotification(context, extras.getString(TITLE), extras.getString(MESSAGE));
			}
		}
		// The result code is set on every call, even for a null intent or when no notification was
		// shown.
		setResultCode(Activity.RESULT_OK);
	}
}
