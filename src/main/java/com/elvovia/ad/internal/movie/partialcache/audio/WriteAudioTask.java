/*
 * Writes one buffer of audio bytes to the wrapper's AudioTrack, but only while the wrapper is
 * PLAYING and holds a track. Each of the four AudioTrack error results is turned into its own
 * error code and passed to AudioTrackWrapper.notifyError.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioTrack;
import android.support.annotation.NonNull;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;

/**
 * An internal task for writing audio data to audio track
 */
public class WriteAudioTask implements Runnable {
    /**
     * Shared wrapper whose state and audioTrack are read on each run, so a task queued before a
     * stop or release does nothing once it runs.
     */
    @NonNull public final AudioTrackWrapper player;
    @NonNull public final byte[] data;

    public WriteAudioTask(@NonNull final AudioTrackWrapper player, @NonNull final byte[] data) {
        this.player = player;
        this.data = data;
    }

    @Override
    public void run() {
        // Data is only written while the audio track is playing.
        if (player.state != AudioTrackWrapper.State.PLAYING || player.audioTrack == null) {
            return;
        }
        // Returns the count of bytes written, or a negative AudioTrack error constant.
        final int result = player.audioTrack.write(data, 0, data.length);
        // A count, even one below data.length, matches no case and is not reported.
        switch (result) {
            case AudioTrack.ERROR_DEAD_OBJECT:
                AudioTrackWrapper.notifyError(player, new ErrorInfo(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR_DEAD_OBJECT));
                break;
            case AudioTrack.ERROR_INVALID_OPERATION:
                AudioTrackWrapper.notifyError(player, new ErrorInfo(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR_INVALID_OPERATION));
                break;
            case AudioTrack.ERROR_BAD_VALUE:
                AudioTrackWrapper.notifyError(player, new ErrorInfo(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR_BAD_VALUE));
                break;
            case AudioTrack.ERROR:
                AudioTrackWrapper.notifyError(player, new ErrorInfo(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR));
                break;
        }
    }
}
