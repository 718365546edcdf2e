/*
 * Holds an AudioTrack, a dedicated handler thread started at construction, a state that begins at
 * INIT, and an error reporter, with static helpers that release the track and record errors.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ErrorInfo;

/**
 * Plays PCM audio through an AudioTrack. WriteAudioTask and ReleaseTask run on its handler thread.
 */
public class AudioTrackWrapper {
    public enum State {
        INIT,
        PLAYING,
        ERROR,
        ERROR_RELEASED
    }

    @NonNull
    public State state;
    @Nullable
    public AudioTrack audioTrack;
    @Nullable
    public HandlerThread handlerThread;
    @Nullable
    public Handler handler;
    @NonNull
    public final ErrorReporter errorReporter;

    public AudioTrackWrapper(@NonNull final AudioTrack audioTrack, @NonNull final ErrorReporter errorReporter) {
        // Every new wrapper starts in INIT, and only notifyError moves it to ERROR here.
        this.state = State.INIT;
        this.audioTrack = audioTrack;
        this.errorReporter = errorReporter;
        this.handlerThread = new HandlerThread("AudioTrackWrapper");
        // The thread must be started before its looper is requested, so the handler gets a live
        // looper.
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    /**
     * Releases the track when present; the thread, handler and state are left unchanged.
     */
    public static void release(@NonNull final AudioTrackWrapper player) {
        if (player.audioTrack != null) {
            player.audioTrack.release();
        }
    }

    public static void notifyError(@NonNull final AudioTrackWrapper player, @NonNull final ErrorInfo error) {
        // State becomes ERROR before the report is made.
        player.state = State.ERROR;
        player.errorReporter.report(error);
    }
}
