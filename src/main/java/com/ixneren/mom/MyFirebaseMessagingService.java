/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications that open MainActivity
 * when tapped. onMessageReceived sends data-payload messages to sendNotificationData, which picks
 * the title and hands the "url" value to the three-argument sendNotification. That overload puts
 * the url into the launch intent's extras. Notification-only messages use their body, with the app
 * name as title. On Android 8.0 and later, notifications on NOTIFICATION_CHANNEL_ID are shown only
 * after createNotifyChannel has registered that channel, and every notification uses id 0, so each
 * push replaces the previous one.
 */
package com.ixneren.mom;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static  final String TAG = "MyFirebaseMsgService";
    /**
     * Replaced by the data map of each data message before it is dispatched.
     */
    private Map<String,String> lastData = null;

    public static String NOTIFICATION_CHANNEL_ID = "channel_id_push";
    /**
     * Serves as both the user-visible channel name and its description.
     */
    public static String NOTIFICATION_CHANNEL_NAME = "알림";

    /**
     * Takes an Activity only for getSystemService; below API 26 it does nothing, since channels do
     * not exist there.
     */
    public static void createNotifyChannel(Activity context)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On API 26 and later the channel's importance governs the alert behavior, and the
            // builder's setPriority is ignored.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,  NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_NAME);  // 채널 설명
            notificationChannel.enableLights(true);  // 불빛
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); // 잠금화면에서 보일지 여부

            // 노티피케이션 채널을 시스템에 등록
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived 호출!!");
        Log.i(TAG, "URL: " + remoteMessage.getData().get("url"));
        Log.i(TAG, "From: " + remoteMessage.getFrom());
        Log.i(TAG, "data size: "+remoteMessage.getData().size());
        // The data payload wins: a message carrying both data and a notification block takes only
        // this branch.
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotificationData(remoteMessage.getData());
        }
        else if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The body may be null; the title falls back to the app name through the one-argument
            // overload.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds a notification with no extras, so the activity opened on tap gets no url.
     */
    private void sendNotification(String messageBody, String title) {
        Log.d(TAG, "sendNotification 1 Message");
        Intent intent = new Intent(this, MainActivity.class);

        // If MainActivity is already in the task, the activities above it are finished so the tap
        // returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 means every notification shares one PendingIntent slot: FLAG_UPDATE_CURRENT
        // puts this push's extras in it, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_transp) // Status bar 아이콘은 투명 png를 사용해야 함
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon)) // drawer bar 아이콘
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setColor(Color.rgb(206,42,37)) // 소형 아이콘의 배경 색상(21이상만)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The fixed id 0 makes each new notification replace the one already in the shade.
        notificationManagerCompat.notify(0, notificationBuilder.build());
    }
    /**
     * Like the overload above, but passes url to the opened activity under the key "url"; a null
     * url is stored as null.
     */
    private void sendNotification(String messageBody, String title, String url) {
        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // data 전송
        Bundle extras = new Bundle();
        extras.putString("url", url);
        intent.putExtras(extras);
        Log.d(TAG, "sendNotification 2 URL : " + url);
        // Shares request code 0 with the other overload, so a later push's url overwrites these
        // extras; because the notify id is also 0, the notification holding the old intent is
        // replaced at the same time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_transp) // Status bar 아이콘은 투명 png를 사용해야 함
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setColor(Color.rgb(206,42,37)) // 소형 아이콘의 배경 색상(21버전만 지원)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManagerCompat  notificationManagerCompat = NotificationManagerCompat.from(this);
        // Same id as the notification-only path, so data and notification pushes replace each
        // other.
        notificationManagerCompat.notify(0, notificationBuilder.build());
    }

    private void sendNotification(String messageBody) {
        sendNotification(messageBody, getString(R.string.app_name) );
    }
    /**
     * Chooses the title from the data keys. With both "title" and "body", the sender's title is
     * used; otherwise the fixed "Ixneren" title is used.
     */
    private void sendNotificationData(Map<String, String> data) {
        lastData = data;
        Log.i(TAG, String.valueOf(data.get("url")));
        // openURL is only logged; "url" is the key forwarded to the intent.
        Log.d(TAG, String.valueOf(data.get("openURL")));
        if(data.containsKey("title") && data.containsKey("body")) {
            Log.d(TAG, "sendNotificationData 1 : " + data.get("url"));
           sendNotification(data.get("body"), data.get("title"), data.get("url"));
        }
        else if(data.containsKey("body")) {
            Log.d(TAG, "sendNotificationData 3 only url : " + data.get("url"));
            sendNotification(data.get("body"), "Ixneren", data.get("url"));
        }
        else {
            // Reached when there is no "body" key, for example a title-only map; the content text
            // is then null and the fixed title is shown.
            Log.d(TAG, "sendNotificationData 2 : " + data.get("url"));
            sendNotification(data.get("body"), "Ixneren", data.get("url"));
        }
    }
}
