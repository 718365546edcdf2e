/*
 * Robolectric tests for push notifications. Each test stores a registration and the notification
 * switch, then either delivers a push as an ordered broadcast or calls Utils.showNotification
 * directly. It then inspects what was posted through the shadow notification manager.
 */
package com.calmenia.awsnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calmenia.lfbt21.resources.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ADMBroadcastReceiverTest {
    private Application context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // m_notiId is static and would carry over from test to test, so it is reset by reflection
        // before each one.
        final Field notiId = Utils.class.getDeclaredField("m_notiId");
        notiId.setAccessible(true);
        notiId.setInt(null, 0);
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void register(String registrationId, boolean notificationsOn) {
        // Writes the same file and keys that AWSUnityGCMWrapper reads; commit stores them before
        // the push is sent.
        context.getSharedPreferences("AWSUnityGCMWrapper", Context.MODE_PRIVATE).edit()
                .putString("registrationId", registrationId)
                .putBoolean("isNotification", notificationsOn)
                .commit();
    }

    /** Sends a push message as the push service does, and returns the receivers' result code. */
    private int push(String title, String message, String defaultText) {
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.calmenia.lfbt21")
                .setPackage(context.getPackageName())
                .putExtra("title", title)
                .putExtra("message", message)
                .putExtra("default", defaultText);
        // Starts as RESULT_CANCELED, so the method returns that unless a receiver sets OK; the
        // array lets the anonymous receiver hand back the value.
        final int[] resultCode = {Activity.RESULT_CANCELED};
        // The final receiver runs after all matching receivers and reads the result code they
        // left.
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resultCode[0] = getResultCode();
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        // Broadcasts are delivered on the main looper, so it is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return resultCode[0];
    }

    @Test
    public void pushPostsItsTitleAndMessage() {
        register("registration-1", true);
        assertEquals(Activity.RESULT_OK, push("Hello", "World", "fallback"));
        final Notification notification = notifications.getNotification(0);
        assertEquals("Hello", shadowOf(notification).getContentTitle());
        assertEquals("World", shadowOf(notification).getContentText());
    }

    @Test
    public void pushWithoutTitleOrMessageUsesTheDefaultText() {
        register("registration-1", true);
        // An empty title gives the title notitle and shows the default text even though a message
        // is present; a missing message also shows the default.
        push("", "World", "fallback");
        push("Hello", null, "other");
        assertEquals("notitle", shadowOf(notifications.getNotification(0)).getContentTitle());
        assertEquals("fallback", shadowOf(notifications.getNotification(0)).getContentText());
        assertEquals("other", shadowOf(notifications.getNotification(1)).getContentText());
    }

    @Test
    public void pushIsOnlyAcknowledgedWithoutRegistrationOrWithNotificationsOff() {
        // Without a stored registration the push is still acknowledged with OK.
        assertEquals(Activity.RESULT_OK, push("Hello", "World", null));
        register("registration-1", false);
        assertEquals(Activity.RESULT_OK, push("Hello", "World", null));
        Utils.showNotification(context, "Direct", "call");
        // Neither push nor the direct call posted anything: the first had no registration, and the
        // others came after notifications were switched off.
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationOpensTheGameOnItsChannel() {
        Utils.showNotification(context, "Title", null);
        final Notification notification = notifications.getNotification(0);
        assertEquals("lfbt21", notification.getChannelId());
        // A null message is shown as empty text.
        assertEquals("", shadowOf(notification).getContentText());
        assertEquals(R.drawable.noti, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationIdsWrapAfter99() {
        // 101 calls: ids run from 0 to 99, and the 101st wraps to id 0, so n100 replaces n0 and
        // 100 notifications remain.
        for (int i = 0; i <= 100; i++) {
            Utils.showNotification(context, "n" + i, "");
        }
        assertEquals(100, notifications.size());
        assertEquals("n100", shadowOf(notifications.getNotification(0)).getContentTitle());
        assertEquals("n99", shadowOf(notifications.getNotification(99)).getContentTitle());
    }
}
