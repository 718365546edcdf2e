/*
 * Performs a blocking GET through HttpURLConnection and returns the body as UTF-8 text, turning
 * any status outside 2xx into an IOException.
 */
package com.elvovia.ad.internal;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient {
    /**
     * Returns the body of a GET. A status other than 2xx is an IOException.
     */
    @NonNull
    public String get(@NonNull final String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            final int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 304 gives 3
            // and 404 gives 4, so both throw before any body is read.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on every throw, so the connection is closed either way.
            connection.disconnect();
        }
    }
}
