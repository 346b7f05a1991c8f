/*
 * Tests the push listener service. Each test launches the activity and then builds the service,
 * which is fed RemoteMessage bundles whose jsonMessage entry holds the payload. A draw message is
 * stored in an empty database and notified. A text message is notified only when it parses and has
 * a title. A new token is posted to the local server.
 */
package com.jallevo.cafantasy5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.ServerStandIn;

public class PushTest extends AppTest {
    MyFcmListenerService service;

    @Before
    public void startService() {
        // The activity is launched first because count and notifications use it as their Context.
        launch();
        service = Robolectric.setupService(MyFcmListenerService.class);
    }

    void receive(String json) {
        Bundle data = new Bundle();
        data.putString("jsonMessage", json);
        // The message is built straight from a Bundle, so the service sees jsonMessage among its
        // data entries.
        service.onMessageReceived(new RemoteMessage(data));
    }

    List<Notification> notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aDrawIsStoredAndNotified() {
        // drawdata is the id, the date and five numbers joined by '#', with the numbers given out
        // of order.
        receive("{\"isDraw\":true,\"drawID\":\"121\",\"drawDate\":\"1992-03-15\",\"drawdata\":\"121#1992-03-15#3#12#13#32#31\",\"generateNotification\":true}");
        // No import ran, so this draw is the only row.
        assertEquals(1, count("draws"));
        assertEquals(15, count("summary"));
        Notification draw = notifications().get(0);
        assertEquals("New draw " + DateUtils.formatDate("1992-03-15") + ", 121", draw.extras.getString(Notification.EXTRA_TITLE));
        // The text lists the numbers sorted, so 31 comes before 32 even though 32 was given first.
        assertTrue(draw.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("\nNumbers: 3,12,13,31,32"));
        // Tapping the notification opens MainActivityFragment.
        assertEquals(MainActivityFragment.class.getName(), shadowOf(draw.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessageIsNotifiedUnlessItsTitleIsEmptyOrItIsNoJson() {
        receive("{\"isMessage\":true,\"messageTitle\":\"\",\"messageBody\":\"body\"}");
        // Truncated JSON must be dropped without a notification and without an exception reaching
        // the test.
        receive("{\"isMessage\":true,");
        assertEquals(0, notifications().size());
        // An empty URL does not stop the notification; only the title decides here.
        receive("{\"isMessage\":true,\"messageTitle\":\"News\",\"messageBody\":\"body\",\"messageURL\":\"\"}");
        assertEquals("News", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        service.onNewToken("token-1");
        idleUntil(() -> ServerStandIn.tokens.contains("token-1"));
    }
}
