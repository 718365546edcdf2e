/*
 * Checks OmidManager against a local HTTP server that answers every path with a small script,
 * except /missing.js, which gets 404. A media config makes the manager download the JS library
 * through AssetLoader into FileStorage, keyed by its URL, and then activate the Omid library.
 * createSession then validates the ad, and on failure it fires each vendor's
 * verificationNotExecuted tracking URL with [REASON] filled in. The tests drive this work by
 * idling the main looper and the BackgroundTaskRunner's looper. The requests list holds the path
 * and query of every request the server saw.
 */
package com.elvovia.ad.internal.omid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AssetLoader;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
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
import com.elvovia.ad.internal.storage.FileStorage;
import com.iab.omid.library.Omid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import example.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class OmidManagerTest {
    private static final String VENDOR = "https://vendor.example/verify.js";
    /**
     * A Vector because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = new Vector<>();
    private final List<ErrorCode> errors = new ArrayList<>();
    private HttpServer server;
    private String jsUrl;
    private Context context;
    private FileStorage storage;
    private BackgroundTaskRunner runner;
    private OmidManager manager;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(false, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                final byte[] body = "var omid = 1;".getBytes();
                // The body's length is sent as the content length. The 404 for /missing.js lets
                // tests reach the library-not-found case.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.js") ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        jsUrl = LocalServer.url(server) + "/omid.js";
        context = RuntimeEnvironment.getApplication();
        // The downloaded library is kept here under its URL, as storage.readString(jsUrl) shows.
        storage = new FileStorage(new File(context.getCacheDir(), "omid"));
        manager = newManager(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private OmidManager newManager(Context context) {
        final ErrorReporter reporter = new ErrorReporter() {
            @Override
            public void report(ErrorInfo error) {
                errors.add(error.code);
            }
        };
        // Each manager gets a fresh runner, kept in the field so apply and failedSession idle the
        // runner of the newest manager.
        runner = new BackgroundTaskRunner();
        return new OmidManager(context, storage, new AssetLoader(runner, new HttpClient(), storage, reporter), reporter);
    }

    private void apply(boolean enabled, String url) {
        manager.onMediaConfigUpdated(new MediaConfigResult(new MediaConfig(new OmidConfig(enabled, url))));
        // Both loopers are drained so that the download on the runner's thread and what the
        // manager posts to the main thread have run before callers assert.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(runner.handlerThread.getLooper()).idle();
    }

    private AdData ad(String vendorUrl, ImpressionType impressionType, CreativeType creativeType) {
        final TrackingEvent notExecuted = new TrackingEvent(TrackingEventType.verificationNotExecuted,
                LocalServer.url(server) + "/track?reason=[REASON]");
        final VerificationVendor vendor = new VerificationVendor(vendorUrl, "vendor", "key=value", List.of(notExecuted));
        return new AdData(new ThirdParty(new Verification(List.of(vendor), impressionType, "ref")), creativeType);
    }

    /** Sends the ad to createSession and returns the requests that its failure sent. */
    private List<String> failedSession(String vendorUrl, ImpressionType impressionType, CreativeType creativeType) {
        requests.clear();
        assertNull(manager.createSession(ad(vendorUrl, impressionType, creativeType)));
        shadowOf(runner.handlerThread.getLooper()).idle();
        // Returns the shared list itself, so callers must compare it before the next call clears
        // it.
        return requests;
    }

    @Test
    public void mediaConfigDownloadsTheJsLibAndActivates() {
        assertEquals(OmidState.INACTIVE, manager.getState());
        assertEquals("1.0-stand-in", manager.getVersion());
        apply(true, jsUrl);
        assertEquals("var omid = 1;", storage.readString(jsUrl));
        assertEquals(OmidState.ACTIVE, manager.getState());
        assertTrue(manager.partner instanceof Omid.Partner);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void disabledConfigActivatesNothing() {
        apply(false, jsUrl);
        assertEquals(OmidState.INACTIVE, manager.getState());
        assertNull(manager.createSession(ad(VENDOR, ImpressionType.VIDEO, CreativeType.MOVIE)));
        // The library is fetched even though the config is disabled; only activation is skipped.
        assertEquals(List.of("/omid.js"), requests);
    }

    @Test
    public void jsLibIsFetchedOnlyWhenNewAndNotStored() throws Exception {
        apply(true, jsUrl);
        // Repeating the same URL fetches nothing new. A new URL whose content is already in
        // storage is not fetched either, which leaves one request in all.
        apply(true, jsUrl);
        final String storedUrl = jsUrl + "?v=2";
        storage.writeString(storedUrl, "stored");
        apply(true, storedUrl);
        assertEquals(List.of("/omid.js"), requests);
    }

    @Test
    public void failedActivationStaysInError() {
        // A null context makes Omid.activate throw, so the manager reports OMID_CALL_FAILED once.
        // It stays in ERROR even when a later config names another URL.
        manager = newManager(null);
        apply(true, jsUrl);
        apply(true, jsUrl + "?v=2");
        assertEquals(OmidState.ERROR, manager.getState());
        assertEquals(List.of(ErrorCode.OMID_CALL_FAILED), errors);
    }

    @Test
    public void sessionAddsObstructionsAndFinishes() {
        apply(true, jsUrl);
        final OmidSession session = manager.createSession(ad(VENDOR, ImpressionType.VIDEO, CreativeType.MOVIE));
        final Omid.AdSession adSession = (Omid.AdSession) session.session;
        assertEquals("vendor", adSession.context.resources.get(0).vendorKey);
        assertNotNull(session.mediaEvents);

        final View view = new View(context);
        session.addFriendlyObstruction(view, ObstructionPurpose.VIDEO_CONTROLS);
        assertSame(Omid.FriendlyObstructionPurpose.VIDEO_CONTROLS, adSession.friendlyObstructions.get(view));
        session.finishSession();
        assertTrue(adSession.finished);
        assertTrue(errors.isEmpty());

        // The finished Omid session throws on this call, which the session reports as
        // OMID_CALL_FAILED instead of passing the exception on.
        session.addFriendlyObstruction(new View(context), ObstructionPurpose.CLOSE_AD);
        assertEquals(List.of(ErrorCode.OMID_CALL_FAILED), errors);
        session.reportError(new ErrorInfo(ErrorCode.OMID_CALL_FAILED));
        shadowOf(runner.handlerThread.getLooper()).idle();
        assertEquals(List.of("/omid.js", "/track?reason=3"), requests);

        // A MEDIA impression on a banner still gets a session, but without media events.
        assertNull(manager.createSession(ad(VENDOR, ImpressionType.MEDIA, CreativeType.BANNER)).mediaEvents);
    }

    @Test
    public void createSessionChecksInOrderAndTellsTheVendors() {
        // The config is set without applying it, so the library is not active and the first check
        // fails with reason 3.
        manager.mediaConfig = new OmidConfig(true, jsUrl);
        assertEquals(List.of("/track?reason=3"), failedSession(VENDOR, ImpressionType.VIDEO, CreativeType.MOVIE));
        assertEquals(List.of(ErrorCode.OMID_SDK_IS_NOT_ACTIVE), errors);

        apply(true, LocalServer.url(server) + "/missing.js");
        errors.clear();
        assertEquals(List.of("/track?reason=3"), failedSession(VENDOR, ImpressionType.VIDEO, CreativeType.MOVIE));
        assertEquals(List.of(ErrorCode.OMID_JS_LIB_NOT_FOUND), errors);

        apply(true, jsUrl);
        errors.clear();
        // With an active library the later checks are reached one by one. A vendor URL that isn't
        // a URL gives reason 1. A LOADED impression or an UNKNOWN creative type gives reason 2,
        // each with its own error code.
        assertEquals(List.of("/track?reason=1"), failedSession("no url", ImpressionType.VIDEO, CreativeType.MOVIE));
        assertEquals(List.of("/track?reason=2"), failedSession(VENDOR, ImpressionType.LOADED, CreativeType.MOVIE));
        assertEquals(List.of("/track?reason=2"), failedSession(VENDOR, ImpressionType.VIDEO, CreativeType.UNKNOWN));
        assertEquals(List.of(ErrorCode.OMID_VERIFICATION_URL_IS_MALFORMED, ErrorCode.OMID_UNSUPPORTED_IMPRESSION_TYPE,
                ErrorCode.OMID_UNSUPPORTED_CREATIVE_TYPE), errors);
    }
}
