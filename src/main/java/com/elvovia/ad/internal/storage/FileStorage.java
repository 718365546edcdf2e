/*
 * Maps each URL to one file in a single directory by URL-encoding the whole URL as the file name,
 * and reads and writes UTF-8 text there.
 */
package com.elvovia.ad.internal.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files kept in one folder, each named after the URL it was fetched from.
 */
public class FileStorage {
    @NonNull
    public final File directory;

    public FileStorage(@NonNull final File directory) {
        this.directory = directory;
    }

    @Nullable
    public String readString(@NonNull final String url) {
        try {
            return new String(Files.readAllBytes(file(url).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives null rather than an exception.
            return null;
        }
    }

    public void writeString(@NonNull final String url, @NonNull final String text) throws IOException {
        // Creates the directory on the first write; once it exists the call simply does nothing.
        directory.mkdirs();
        Files.write(file(url).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @NonNull
    private File file(@NonNull final String url) throws IOException {
        // URLEncoder also escapes slashes and colons, so the name holds no path separator: a/b:c
        // becomes a%2Fb%3Ac.
        return new File(directory, URLEncoder.encode(url, StandardCharsets.UTF_8.name()));
    }
}
