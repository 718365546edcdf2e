/*
 * Runs the ad SDK end to end in one Robolectric test and prints what each step leaves behind. The
 * OMID part needs the local server, and the main and background loopers must be idled by hand
 * before results are read. The audio part runs on the wrapper's own handler thread, which
 * ReleaseTask ends.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AssetLoader;
import com.elvovia.ad.internal.HttpClient;
import com.elvovia.ad.internal.ad.AdData;
import com.elvovia.ad.internal.ad.custom_layout.ObstructionPurpose;
import com.elvovia.ad.internal.ad.third_party.ImpressionType;
import com.elvovia.ad.internal.ad.third_party.ThirdParty;
import com.elvovia.ad.internal.ad.third_party.TrackingEvent;
import com.elvovia.ad.internal.ad.third_party.TrackingEventType;
import com.elvovia.ad.internal.ad.third_party.Verification;
import com.elvovia.ad.internal.ad.third_party.VerificationVendor;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.MediaConfigResult;
import com.elvovia.ad.internal.media_config.OmidConfig;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioTrackWrapper;
import com.elvovia.ad.internal.movie.partialcache.audio.ReleaseTask;
import com.elvovia.ad.internal.movie.partialcache.audio.WriteAudioTask;
import com.elvovia.ad.internal.omid.OmidManager;
import com.elvovia.ad.internal.omid.OmidSession;
import com.elvovia.ad.internal.storage.FileStorage;
import com.iab.omid.library.Omid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * Plays the rest of the ad SDK: it builds OmidManager, hands it a media config, verifies a movie
 * ad, and plays a little PCM audio through AudioTrackWrapper's tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    @Test
    public void run() throws Exception {
        // Every path gets the same 200 response, so the library, the vendor script and any
        // tracking call would all succeed.
        final HttpServer server = LocalServer.start(false, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                System.out.println("Server got GET " + exchange.getRequestURI());
                final byte[] body = "/* OMID JS lib */".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        final String base = LocalServer.url(server);
        final Context context = RuntimeEnvironment.getApplication();
        final ErrorReporter errorReporter = new ErrorReporter();
        final FileStorage storage = new FileStorage(new File(context.getCacheDir(), "assets"));
        final BackgroundTaskRunner taskRunner = new BackgroundTaskRunner();
        final OmidManager omidManager = new OmidManager(context, storage,
                new AssetLoader(taskRunner, new HttpClient(), storage, errorReporter), errorReporter);
        System.out.println("OMID " + omidManager.getVersion() + ", state " + omidManager.getState());

        omidManager.onMediaConfigUpdated(new MediaConfigResult(new MediaConfig(new OmidConfig(true, base + "/omid.js"))));
        // Idling both loopers lets the download on the runner's thread and the activation finish
        // before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(taskRunner.handlerThread.getLooper()).idle();
        // The library is stored under its own URL, so reading that key shows the downloaded body.
        System.out.println("State " + omidManager.getState() + ", stored JS lib: " + storage.readString(base + "/omid.js"));

        final VerificationVendor vendor = new VerificationVendor(base + "/verify.js", "example-vendor", "id=1",
                Collections.singletonList(new TrackingEvent(TrackingEventType.verificationNotExecuted,
                        base + "/track?reason=[REASON]")));
        final AdData ad = new AdData(new ThirdParty(new Verification(Collections.singletonList(vendor),
                ImpressionType.VIDEO, "reference")), CreativeType.MOVIE);
        // Not null here because the library is active, and the vendor URL, VIDEO impression and
        // MOVIE creative all pass the manager's checks.
        final OmidSession session = omidManager.createSession(ad);
        System.out.println("Session " + session.session + " with media events " + session.mediaEvents);
        final View closeButton = new View(context);
        session.addFriendlyObstruction(closeButton, ObstructionPurpose.CLOSE_AD);
        // Finishing comes last because the Omid session rejects any call after finish, which the
        // manager would report as OMID_CALL_FAILED.
        session.finishSession();
        final Omid.AdSession adSession = (Omid.AdSession) session.session;
        System.out.println("Friendly obstructions " + adSession.friendlyObstructions.values()
                + ", finished " + adSession.finished);
        server.stop(0);

        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        final AudioTrackWrapper player = new AudioTrackWrapper(audioTrack, errorReporter);
        audioTrack.play();
        // WriteAudioTask writes only in PLAYING, as AudioTasksTest shows, so the track is started
        // and the state set by hand first.
        player.state = AudioTrackWrapper.State.PLAYING;
        // 2048 bytes of 16-bit mono PCM are 1024 samples, about 23 ms at 44100 Hz.
        player.handler.post(new WriteAudioTask(player, new byte[2048]));
        shadowOf(player.handlerThread.getLooper()).idle();
        System.out.println("After WriteAudioTask: player " + player.state);
        // Kept before posting ReleaseTask, which clears player.handlerThread and quits the thread;
        // the join waits at most five seconds.
        final HandlerThread thread = player.handlerThread;
        player.handler.post(new ReleaseTask(player));
        thread.join(5000);
        // AudioTasksTest expects INIT, an uninitialized track and a thread that is no longer alive
        // at this point.
        System.out.println("After ReleaseTask: player " + player.state + ", track state " + audioTrack.getState()
                + ", thread alive " + thread.isAlive());
    }
}
