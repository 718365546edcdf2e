/*
 * Drives LineMainActivity in one Robolectric test. Its static methods run a login whose result is
 * fed back by hand and make HTTPS calls to a local echo server. After that, a push broadcast is
 * delivered and the posted notifications are printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calmenia.lineplugin.LineMainActivity;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

/**
 * Plays the host of the Unity plug-ins: Android launches LineMainActivity, Unity's scripts call its
 * static methods, the LINE app answers the login and the push service delivers a message.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // The response echoes the method, path, X-Line-ChannelToken header and body, so the output
        // shows what each call sent.
        final HttpServer server = LocalServer.start(true, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + " with token " + exchange.getRequestHeaders().getFirst("X-Line-ChannelToken") + " "
                        + new String(exchange.getRequestBody().readAllBytes())).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        // setup runs the activity through create, start and resume before any static method is
        // called.
        final Activity activity = Robolectric.buildActivity(LineMainActivity.class).setup().get();

        LineMainActivity.InitLine("1234567890", false);
        System.out.println("IsLineLogin() = " + LineMainActivity.IsLineLogin());
        LineMainActivity.LineLogin("OnLineLogin");
        // The login appears as an activity started for a result. Its intent is taken from the
        // shadow and answered with a successful reply that carries a token.
        final Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                LineLoginApi.reply(login, LineApiResponseCode.SUCCESS, "example-access-token"));
        // Messages the plug-in logs under the tag Unity are read back from ShadowLog and printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received " + item.msg);
        }
        System.out.println("IsLineLogin() = " + LineMainActivity.IsLineLogin());
        System.out.println("LineAccessToken() = " + LineMainActivity.LineAccessToken());
        final String base = LocalServer.url(server);
        System.out.println("HttpGet() = " + LineMainActivity.HttpGet(base + "/v2/profile"));
        System.out.println("HttpPost() = " + LineMainActivity.HttpPost(base + "/message/send", "{\"text\":\"hi\"}"));
        System.out.println("LineLogOut() = " + LineMainActivity.LineLogOut());
        server.stop(0);

        // commit writes synchronously, so the registration id is stored before the broadcast is
        // sent.
        activity.getSharedPreferences("AWSUnityGCMWrapper", Context.MODE_PRIVATE).edit()
                .putString("registrationId", "example-registration-id").commit();
        // An ordered c2dm RECEIVE broadcast limited to this package, carrying title and message
        // extras.
        activity.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(activity.getPackageName())
                .setPackage(activity.getPackageName())
                .putExtra("title", "BT21")
                .putExtra("message", "A new friend is waiting"), null);
        // The broadcast is delivered on the main looper, so it is idled before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification on " + notification.getChannelId() + ": "
                    + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());
        }
    }
}
