/*
 * A queueable job that fetches a URL and writes the body to file storage under that same URL, so
 * readString with the URL finds it later. Any I/O failure is reported instead of thrown.
 */
package com.elvovia.ad.internal.bgtask;

import android.support.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.HttpClient;
import com.elvovia.ad.internal.storage.FileStorage;

import java.io.IOException;

/**
 * Downloads a URL and stores its body under that URL.
 */
public class DownloadTask implements Runnable {
    @NonNull public final String url;
    @NonNull public final HttpClient httpClient;
    @NonNull public final FileStorage fileStorage;
    @NonNull public final ErrorReporter errorReporter;

    public DownloadTask(@NonNull final String url,
                        @NonNull final HttpClient httpClient,
                        @NonNull final FileStorage fileStorage,
                        @NonNull final ErrorReporter errorReporter) {
        this.url = url;
        this.httpClient = httpClient;
        this.fileStorage = fileStorage;
        this.errorReporter = errorReporter;
    }

    @Override
    public void run() {
        try {
            // The fetch completes before the write begins, so a failed request leaves any earlier
            // file for the URL untouched.
            fileStorage.writeString(url, httpClient.get(url));
        } catch (IOException e) {
            // Fetch and write errors both arrive here with the same download code.
            errorReporter.report(new ErrorInfo(ErrorCode.DOWNLOAD_FAILED, e));
        }
    }
}
