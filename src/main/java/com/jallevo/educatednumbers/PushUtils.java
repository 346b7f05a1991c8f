/*
 * Shows push messages as notifications and registers the device token with the server. Both notify
 * methods go through post on one channel, each with its own fixed id. registerToken stores the
 * token before sending it, so UpdateRegistration can send it again later through send.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * Push messages: the notifications they give and the registration of the device's token.
 */
public class PushUtils {
    static final String TOKEN_KEY = "pushToken";
    static final String CHANNEL_ID = "draws";

    public static void notifyDraw(Context context, Class<?> activity, String action, String jsonMessage, String message, String title, int icon, long timestamp) {
        // Id 1, so each new draw notification replaces the previous one.
        post(context, 1, activity, action, jsonMessage, title, message, icon, timestamp);
    }

    public static void notifyMessage(Context context, Class<?> activity, String action, String jsonMessage, String title, String body, String url, int icon) {
        // Id 2; an empty url leaves the body alone, otherwise the url goes on a new line below the
        // body.
        post(context, 2, activity, action, jsonMessage, title, url.isEmpty() ? body : body + "\n" + url, icon, System.currentTimeMillis());
    }

    private static void post(Context context, int id, Class<?> activity, String action, String jsonMessage, String title, String text, int icon, long timestamp) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Created before each notification so the channel exists on first use; the current title
        // becomes its name.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, activity).setAction(action).putExtra("jsonMessage", jsonMessage);
        manager.notify(id, new Notification.Builder(context, CHANNEL_ID).setSmallIcon(icon).setContentTitle(title)
                .setContentText(text).setWhen(timestamp).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public static void registerToken(Context context, String token, String url, boolean disableMessages) {
        AdUtils.getPrefs(context).edit().putString(TOKEN_KEY, token).apply();
        send(url, new Uri.Builder().appendQueryParameter("appId", context.getPackageName()), token, disableMessages);
    }

    static void send(String url, Uri.Builder form, String token, boolean disableMessages) {
        String body = form.appendQueryParameter("token", token).appendQueryParameter("messages", String.valueOf(!disableMessages)).build().getEncodedQuery();
        // The request runs on a new thread because Android forbids network calls on the main
        // thread; a failure is only logged and is not retried.
        new Thread(() -> {
            try {
                NetworkUtils.post(url, "/register", body);
            } catch (IOException e) {
                AdUtils.log("registerToken", e.toString());
            }
        }).start();
    }
}
