package com.elvovia.ad.internal.movie.partialcache.audio;

import android.os.HandlerThread;
import android.support.annotation.NonNull;

/**
 * An internal task for releasing resources that AudioTrackWrapper holds.
 */
public class ReleaseTask implements Runnable {
    @NonNull public final AudioTrackWrapper player;

    public ReleaseTask(@NonNull final AudioTrackWrapper player) {
        this.player = player;
    }

    @Override
    public void run() {
        // INIT and ERROR_RELEASED return at once, without releasing the track or quitting the
        // thread.
        switch (player.state) {
            case INIT:
            case ERROR_RELEASED:
                return;
            case PLAYING:
                player.state = AudioTrackWrapper.State.INIT;
                break;
            case ERROR:
                // We set the state to ERROR_RELEASED to ignore new data after this event.
                player.state = AudioTrackWrapper.State.ERROR_RELEASED;
                break;
            default:
                break;
        }
        // PLAYING and ERROR reach this point after their state change. Any other state releases
        // with the state unchanged.
        AudioTrackWrapper.release(player);
        final HandlerThread handlerThread = player.handlerThread;
        if (handlerThread == null) {
            return;
        }
        handlerThread.quit();
        // Alter the reference to null, since it is not usable anymore.
        player.handlerThread = null;
        player.handler = null;
    }
}
