/*
 * Checks under Robolectric that the push service turns each incoming message into a posted
 * notification. It also checks that tapping that notification leads MainActivity to the page named
 * in the message. Each test gets its own service, created through setupService. What the service
 * posts is read back through the shadow of the application's NotificationManager.
 */
package com.ixneren.mom;

import static com.ixneren.mom.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final ShadowNotificationManager notifications =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    /**
     * The count of exactly one must also hold on a test's second call, so a later message must
     * replace the earlier notification rather than add to it. getNotification(0) returns the
     * notification posted with id 0 and no tag.
     */
    private Notification receive(Map<String, String> data, String notificationBody) {
        service.onMessageReceived(new RemoteMessage("sender", data, notificationBody));
        assertEquals(1, notifications.getAllNotifications().size());
        return notifications.getNotification(0);
    }

    @Test
    public void dataMessagesPostTheirTitleAndOpenTheirLink() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "새 공지");
        data.put("body", "시험 결과가 나왔습니다");
        data.put("url", "https://app.homework-portal.example/mom/notice/7");
        Notification notification = receive(data, null);
        assertEquals("새 공지", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("시험 결과가 나왔습니다", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://app.homework-portal.example/mom/notice/7", open.getStringExtra("url"));

        // Building MainActivity from the saved intent and running setup checks the other end: the
        // url extra must be what the WebView loads.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals("https://app.homework-portal.example/mom/notice/7", web(activity).getLastLoadedUrl());

        // With no title in the data the service falls back to a fixed title. The new url must
        // reach the intent of the replacing notification.
        data.remove("title");
        data.put("url", "https://app.homework-portal.example/mom/notice/8");
        notification = receive(data, null);
        assertEquals("Ixneren", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://app.homework-portal.example/mom/notice/8",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void notificationOnlyMessagesAreTitledWithTheAppName() {
        Notification notification = receive(new HashMap<>(), "내일 휴강입니다");
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내일 휴강입니다", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void startRegistersThePushChannel() {
        // The channel exists once MainActivity has started, with no message received, so starting
        // the activity registers it.
        Robolectric.setupActivity(MainActivity.class);
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID));
    }
}
