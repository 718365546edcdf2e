/*
 * Stand-in for the LINE SDK (a sign-in service, which no registry serves). The login intents carry
 * the channel id and the flow asked for; the host (the LINE app's part) answers with reply(), and
 * getLoginResultFromIntent takes that answer in.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_LINE_APP_AUTH = "line_app_auth";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static Intent getLoginIntent(Context context, String channelId) {
        return loginIntent(channelId, true);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId) {
        return loginIntent(channelId, false);
    }

    private static Intent loginIntent(String channelId, boolean lineAppAuth) {
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_LINE_APP_AUTH, lineAppAuth);
    }

    /** The answer to a login intent; accessToken is given on SUCCESS. */
    public static Intent reply(Intent loginIntent, LineApiResponseCode responseCode, String accessToken) {
        return new Intent()
                .putExtra(EXTRA_CHANNEL_ID, loginIntent.getStringExtra(EXTRA_CHANNEL_ID))
                .putExtra(EXTRA_RESPONSE_CODE, responseCode.name())
                .putExtra(EXTRA_ACCESS_TOKEN, accessToken);
    }

    /** A null intent (the login closed without an answer) is a cancel. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL);
        }
        final LineApiResponseCode responseCode =
                LineApiResponseCode.valueOf(intent.getStringExtra(EXTRA_RESPONSE_CODE));
        if (responseCode == LineApiResponseCode.SUCCESS) {
            LineApiClient.currentTokens.put(intent.getStringExtra(EXTRA_CHANNEL_ID),
                    new LineAccessToken(intent.getStringExtra(EXTRA_ACCESS_TOKEN)));
        }
        return new LineLoginResult(responseCode);
    }
}
