/*
 * Holds the background runner, HTTP client, file storage and error reporter for loading ad assets.
 * requestUrl uses the runner, client and reporter to send a tracking request off the caller's
 * thread. A failed request goes to the reporter rather than back to the caller.
 */
package com.elvovia.ad.internal;

import android.support.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.storage.FileStorage;

import java.io.IOException;

public class AssetLoader {
    @NonNull
    public final BackgroundTaskRunner taskRunner;
    @NonNull
    public final HttpClient httpClient;
    @NonNull
    public final FileStorage fileStorage;
    @NonNull
    public final ErrorReporter errorReporter;

    public AssetLoader(@NonNull final BackgroundTaskRunner taskRunner,
                       @NonNull final HttpClient httpClient,
                       @NonNull final FileStorage fileStorage,
                       @NonNull final ErrorReporter errorReporter) {
        this.taskRunner = taskRunner;
        this.httpClient = httpClient;
        this.fileStorage = fileStorage;
        this.errorReporter = errorReporter;
    }

    /**
     * Sends a GET to a tracking URL in the background. The body is dropped; a failure is reported.
     */
    public void requestUrl(@NonNull final String url) {
        // Each enqueue is paired with one processNext, so every queued request gets a poll; that
        // poll takes the oldest waiting task, which may be an earlier request.
        taskRunner.queue.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned body is ignored; a status other than 2xx throws and ends up
                    // reported.
                    httpClient.get(url);
                } catch (IOException e) {
                    errorReporter.report(new ErrorInfo(ErrorCode.TRACKING_REQUEST_FAILED, e));
                }
            }
        });
        taskRunner.processNext();
    }
}
