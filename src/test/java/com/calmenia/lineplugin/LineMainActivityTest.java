/*
 * Robolectric tests for LineMainActivity's static, Unity-facing API. Each test resets the
 * plug-in's static state and launches the activity. Login is driven through startActivityForResult
 * and the replies built by LineLoginApi.reply. Messages sent to Unity are read back from log
 * entries tagged Unity, and HTTP calls are checked against a local server.
 */
package com.calmenia.lineplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import example.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LineMainActivityTest {
    private static final String LINE_APP = "jp.naver.line.android";

    private LineMainActivity activity;

    @Before
    public void launch() throws Exception {
        // The plug-in keeps its state in static fields, as for one game run: start each test anew.
        for (String name : new String[] {"lineApiClient", "appActivity"}) {
            // Fields are looked up by name, so renaming either one in LineMainActivity makes this
            // setup throw NoSuchFieldException.
            final Field field = LineMainActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        LineApiClient.currentTokens.clear();
        // setup() takes the activity through create, start and resume, so its lifecycle code has
        // run before each test.
        activity = Robolectric.buildActivity(LineMainActivity.class).setup().get();
    }

    private Intent login(String callback) {
        LineMainActivity.LineLogin(callback);
        // Throws NullPointerException if LineLogin started no activity for result.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent login, LineApiResponseCode code, String token) {
        // Always delivered as RESULT_OK; the login outcome travels as the code inside the data
        // intent.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, LineLoginApi.reply(login, code, token));
    }

    private static String unityMessages() {
        String messages = "";
        // Each message is followed by a semicolon, so two messages read as A;B; and none reads as
        // empty.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages += item.msg + ";";
        }
        return messages;
    }

    @Test
    public void startBuildsTheClientOnceWithTheFirstChannel() {
        final Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(LineMainActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, UnityPlayer.currentActivity);
        LineMainActivity.LineLogin("OnLogin");
        // Before InitLine no client exists, so login starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        LineMainActivity.InitLine("first", false);
        LineMainActivity.InitLine("second", false);
        // The second InitLine is ignored, because the login intent still carries the first channel
        // id.
        assertEquals("first", login("OnLogin").getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
    }

    @Test
    public void packageCountsAsInstalledOnlyWithALaunchIntent() {
        LineMainActivity.InitLine("channel", false);
        final ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        final PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = LINE_APP;
        packageManager.installPackage(noLauncher);
        // A package record without a launchable activity does not count as installed.
        assertFalse(LineMainActivity.IsPackageInstalled(LINE_APP));
        // With true as the default, this passes only if the extra is present and false.
        assertFalse(login("OnLogin").getBooleanExtra(LineLoginApi.EXTRA_LINE_APP_AUTH, true));

        final ComponentName launcher = new ComponentName(LINE_APP, LINE_APP + ".Launcher");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, filter);
        assertTrue(LineMainActivity.IsPackageInstalled(LINE_APP));
        // Here the default is false, so the extra must be set to true.
        assertTrue(login("OnLogin").getBooleanExtra(LineLoginApi.EXTRA_LINE_APP_AUTH, false));
    }

    @Test
    public void loginReplyReachesUnityOnceAndHoldsTheToken() {
        LineMainActivity.InitLine("channel", false);
        assertFalse(LineMainActivity.IsLineLogin());
        assertEquals("", LineMainActivity.LineAccessToken());

        final Intent first = login("OnLogin");
        answer(first, LineApiResponseCode.SUCCESS, "token-1");
        // A second, cancelled result for the same request adds no Unity message and leaves the
        // login in place.
        shadowOf(activity).receiveResult(first, Activity.RESULT_CANCELED, null);
        assertEquals("LineManager.OnLogin(SUCCESS);", unityMessages());
        assertTrue(LineMainActivity.IsLineLogin());
        assertTrue(LineMainActivity.IsVerifyToken());
        assertEquals("token-1", LineMainActivity.LineAccessToken());

        // An empty callback name sends nothing to Unity, while OnRetry receives the CANCEL code.
        answer(login(""), LineApiResponseCode.CANCEL, null);
        answer(login("OnRetry"), LineApiResponseCode.CANCEL, null);
        assertEquals("LineManager.OnLogin(SUCCESS);LineManager.OnRetry(CANCEL);", unityMessages());
    }

    @Test
    public void logOutDropsTheLogin() {
        // Logging out before InitLine returns false.
        assertFalse(LineMainActivity.LineLogOut());
        LineMainActivity.InitLine("channel", false);
        answer(login("OnLogin"), LineApiResponseCode.SUCCESS, "token-1");

        assertTrue(LineMainActivity.LineLogOut());
        assertFalse(LineMainActivity.IsLineLogin());
        assertFalse(LineMainActivity.IsVerifyToken());
        assertEquals("", LineMainActivity.LineAccessToken());
    }

    @Test
    public void httpCallsSendTheTokenAndMapStatuses() throws Exception {
        final List<String> requests = new ArrayList<>();
        final HttpServer server = LocalServer.start(true, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final String path = exchange.getRequestURI().getPath();
                requests.add(path);
                // Echoes the channel token header, a newline and the body; paths ending in
                // /friends get 403, /missing gets 404 and all others 200.
                final byte[] body = (exchange.getRequestHeaders().getFirst("X-Line-ChannelToken") + "\n"
                        + new String(exchange.getRequestBody().readAllBytes())).getBytes();
                final int status = path.endsWith("/friends") ? 403 : path.equals("/missing") ? 404 : 200;
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        try {
            final String base = LocalServer.url(server);
            LineMainActivity.InitLine("channel", false);
            // Without a login there is no token, so the call returns an empty string without
            // reaching the server.
            assertEquals("", LineMainActivity.HttpGet(base + "/profile"));
            assertTrue(requests.isEmpty());

            answer(login("OnLogin"), LineApiResponseCode.SUCCESS, "token-1");
            // The returned text shows no newline between the echoed token and the empty body.
            assertEquals("token-1", LineMainActivity.HttpGet(base + "/profile"));
            assertEquals("token-1{\"a\":1}", LineMainActivity.HttpPost(base + "/message", "{\"a\":1}"));
            // A 403 on GET returns a fixed permission message, while the same status on POST and a
            // 404 both return an empty string.
            assertEquals("{'message':'user doesn't grant required permission yet'}",
                    LineMainActivity.HttpGet(base + "/graph/friends"));
            assertEquals("", LineMainActivity.HttpPost(base + "/graph/friends", "{}"));
            assertEquals("", LineMainActivity.HttpGet(base + "/missing"));
            // Five requests reached the server: profile, message, two to friends and missing; the
            // call made before login is not among them.
            assertEquals(5, requests.size());
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop(0);
        }
    }
}
