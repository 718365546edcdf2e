/*
 * Builds and posts a system notification that reopens the Unity player activity when tapped, and
 * does nothing when the wrapper reports notifications are off. On Android O and above it first
 * makes sure a high-importance channel exists, and below that it uses the builder without a
 * channel. Each call takes its ID from a shared static counter that cycles through 0 to 99, so the
 * 101st notification replaces the first.
 */
package com.calmenia.awsnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class Utils {
	
    /**
     * With a fixed request code and FLAG_UPDATE_CURRENT, every notification reuses one
     * PendingIntent slot rather than creating a separate one.
     */
    private static final int REQUEST_CODE = 1001;
    private static final int NOTIFICATION_ID = 1;
    
    /**
     * ID for the next notification: starts at 0 and wraps back to 0 after 99.
     */
    private static int m_notiId;
	
    @SuppressWarnings("deprecation")
	public static void showNotification(Context context, String title, String content) {
        if (!AWSUnityGCMWrapper.getIsNotification(context)) return;
    	
    	PendingIntent pendingIntent = null;
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        // SINGLE_TOP keeps a tap from stacking a second player activity when one is already on
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Null title or content becomes an empty string, so the builder always receives text.
        if (title == null) {
            title = "";
        }
        if (content == null) {
            content = "";
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Resources resources = context.getResources();
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	String CHANNEL_ID = "lfbt21";
            CharSequence name = "BT21";
            NotificationChannel mChannel = null;
            // The channel is created only when it is not yet registered, and later calls reuse it.
            if((mChannel = manager.getNotificationChannel(CHANNEL_ID)) == null) {
	            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
	            manager.createNotificationChannel(mChannel);
	            Log.e("Unity", "createNotificationChannel");
            }
            
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext(), CHANNEL_ID);
            builder.setContentIntent(pendingIntent);
            builder.setContentText(content);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            
            // Icons are looked up by drawable name at run time, and getIdentifier returns 0 when a
            // name is not found.
            builder.setSmallIcon(resources.getIdentifier("noti", "drawable", context.getPackageName()));
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, resources.getIdentifier("app_icon", "drawable", context.getPackageName())));
            manager.notify(m_notiId, builder.build());
        }
        else {
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
            builder.setContentIntent(pendingIntent);
            builder.setContentText(content);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            
            builder.setSmallIcon(resources.getIdentifier("noti", "drawable", context.getPackageName()));
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, resources.getIdentifier("app_icon", "drawable", context.getPackageName())));
            manager.notify(m_notiId, builder.build());
		}
        
        // Example: once ID 99 is used, 100 % 100 gives 0, so the next post replaces notification 0
        // if it is still shown.
        ++m_notiId;
        m_notiId = m_notiId % 100;
    }
}
