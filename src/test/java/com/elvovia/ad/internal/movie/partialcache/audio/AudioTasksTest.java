/*
 * Drives WriteAudioTask and ReleaseTask directly on an AudioTrackWrapper under Robolectric,
 * setting the wrapper's state field by hand before each task. A shadow listener records the size
 * of every AudioTrack write, and a collecting ErrorReporter records every reported code. Most
 * tasks are posted to the wrapper's own handler and run by idling its looper. ReleaseTask is
 * instead awaited by joining the thread, since it quits that thread.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.HandlerThread;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTasksTest {
    /**
     * Codes the wrapper reported, in order; an empty list means nothing was reported.
     */
    private final List<ErrorCode> errors = new ArrayList<>();
    private final List<Integer> written = new ArrayList<>();
    /**
     * Registered with ShadowAudioTrack in setUp, so it sees the writes of every AudioTrack in the
     * test, not only this wrapper's.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat format) {
            written.add(audioData.length);
        }
    };
    private AudioTrackWrapper player;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(listener);
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        player = new AudioTrackWrapper(audioTrack, new ErrorReporter() {
            @Override
            public void report(ErrorInfo error) {
                errors.add(error.code);
            }
        });
    }

    /**
     * Idling the handler thread's looper makes the task finish before the next assertion. This
     * reads player.handlerThread after posting, so it can't run a task that clears that field.
     */
    private void run(Runnable task) {
        player.handler.post(task);
        shadowOf(player.handlerThread.getLooper()).idle();
    }

    /** Runs a ReleaseTask that quits the player's thread, and waits for the thread to end. */
    private HandlerThread releaseAndJoin() throws InterruptedException {
        // Taken before posting, because ReleaseTask sets player.handlerThread to null; the join
        // waits at most five seconds.
        final HandlerThread thread = player.handlerThread;
        player.handler.post(new ReleaseTask(player));
        thread.join(5000);
        return thread;
    }

    private void play() {
        player.audioTrack.play();
        player.state = AudioTrackWrapper.State.PLAYING;
    }

    @Test
    public void writeAudioTaskWritesOnlyWhilePlaying() {
        player.audioTrack.play();
        for (AudioTrackWrapper.State state : AudioTrackWrapper.State.values()) {
            player.state = state;
            // Each state gets an array 16 plus its ordinal bytes long, so a recorded length names
            // the state that wrote: 17 bytes can only come from the state with ordinal 1.
            run(new WriteAudioTask(player, new byte[16 + state.ordinal()]));
        }
        assertEquals(List.of(17), written);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void writeErrorIsReportedAndStopsThePlayer() {
        play();
        // Releasing the track first makes the next write fail, which the wrapper reports and
        // answers by moving to ERROR.
        player.audioTrack.release();
        run(new WriteAudioTask(player, new byte[16]));
        assertEquals(AudioTrackWrapper.State.ERROR, player.state);
        assertEquals(List.of(ErrorCode.AUDIO_TRACK_WRAPPER_SYNC_AUDIO_TRACK_WRITE_ERROR_INVALID_OPERATION), errors);
    }

    @Test
    public void releaseTaskReleasesAPlayingTrackAndQuitsTheThread() throws Exception {
        play();
        final HandlerThread thread = releaseAndJoin();
        assertEquals(AudioTrackWrapper.State.INIT, player.state);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, player.audioTrack.getState());
        assertFalse(thread.isAlive());
        assertNull(player.handlerThread);
        assertNull(player.handler);
    }

    @Test
    public void releaseTaskActsByState() throws Exception {
        // INIT and ERROR_RELEASED leave the track initialized and the thread running, so the plain
        // run helper is still usable for them.
        player.state = AudioTrackWrapper.State.INIT;
        run(new ReleaseTask(player));
        player.state = AudioTrackWrapper.State.ERROR_RELEASED;
        run(new ReleaseTask(player));
        assertEquals(AudioTrack.STATE_INITIALIZED, player.audioTrack.getState());
        assertTrue(player.handlerThread.isAlive());

        player.state = AudioTrackWrapper.State.ERROR;
        releaseAndJoin();
        assertEquals(AudioTrackWrapper.State.ERROR_RELEASED, player.state);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, player.audioTrack.getState());
        assertNull(player.handlerThread);
    }
}
