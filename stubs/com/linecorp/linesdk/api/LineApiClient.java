/* Stand-in for the LINE SDK (a sign-in service, which no registry serves). */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

import java.util.HashMap;
import java.util.Map;

public class LineApiClient {
    /** Each channel's current token; the login puts it here, logout drops it. */
    public static final Map<String, LineAccessToken> currentTokens = new HashMap<>();

    public final String channelId;

    public LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        return answer(currentTokens.get(channelId));
    }

    public LineApiResponse<String> verifyToken() {
        return answer(currentTokens.containsKey(channelId) ? "channel " + channelId : null);
    }

    public LineApiResponse<LineAccessToken> logout() {
        return answer(currentTokens.remove(channelId));
    }

    private static <R> LineApiResponse<R> answer(R data) {
        if (data == null) {
            return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null, "no access token");
        }
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, data, null);
    }
}
