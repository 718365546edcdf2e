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
        // Switches on ordinals, so reordering AudioTrackWrapper.State changes this mapping.
        // Ordinals 0 and 3 return at once, without releasing the track or quitting the thread.
        switch (player.state.ordinal()) {
            case 0:
            case 3:
                return;
            case 1:
                player.state = AudioTrackWrapper.State.INIT;
                break;
            case 2:
                // We set the state to ERROR_RELEASED to ignore new data after this event.
                player.state = AudioTrackWrapper.State.ERROR_RELEASED;
                break;
            default:
                break;
        }
        // Ordinals 1 and 2 reach this point after their state change. Any other ordinal releases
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
