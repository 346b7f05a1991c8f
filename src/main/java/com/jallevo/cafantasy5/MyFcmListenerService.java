/*
 * Receives Firebase data messages and acts only on those carrying a jsonMessage entry, which
 * handlePayload parses as JSON. A draw payload is inserted into this game's database when the user
 * has chosen statistics, and can raise a notification listing the matched numbers. A message
 * payload with a non-empty title raises a general notification. New tokens are registered with the
 * stats server with general messages left enabled.
 */
package com.jallevo.cafantasy5;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.DateUtils;
import com.jallevo.educatednumbers.PushUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {


    private static void handlePayload(Context context, String intentAction, String jsonMessage) {
        // Taken before any work, so the notification time marks when the payload arrived.
        long timestamp = System.currentTimeMillis();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            AdUtils.log("MyFcmListenerService JSONException", e.toString());
        }
        if (jsonObject != null) {
            // optBoolean yields false for missing keys, so an empty object does nothing.
            boolean isDraw = jsonObject.optBoolean("isDraw"),
                    isMessage = jsonObject.optBoolean("isMessage"),
                    isRequestUpdateUserData = jsonObject.optBoolean("isRequestUpdateUserData");
            SharedPreferences savedUserValues = AdUtils.getPrefs(context);
            boolean savedUsrChooseStats = savedUserValues.getBoolean("usrChooseStats", true);
            // A payload with isDraw set but statistics not chosen falls through to the isMessage
            // check.
            if (savedUsrChooseStats && isDraw) {
                // Up to five attempts are made. Each SQLiteException closes the database and waits
                // 700 ms before the next try; for example, three failures then a success uses four
                // attempts, and five failures drop the draw.
                int availableTries = 5;
                boolean completedOperation = false;
                while (!completedOperation && availableTries > 0) {
                    availableTries--;
                    SQLiteDatabase db = null;
                    try {
                        db = AdUtils.openDatabase(context, MainActivityFragment.gameConfig, "jallevo.cafantasy5.db");
                        DrawManager drawMngr = new DrawManager(db);
                        DrawManager.InsertResult result = drawMngr.insertDraw(jsonObject);
                        // The database is closed before the notification is built, so the
                        // connection is not held while formatting.
                        db.close();
                        if (jsonObject.optBoolean("generateNotification", false)) {

                            // Each number gets a leading comma, and substring(1) removes the first
                            // one; for example, {3, 17} becomes ",3,17" and then "3,17".
                            int[] matchedNumbers = result.matchedNumbers;
                            String matchedNumbersS = "";
                            for (int i = 0; i < matchedNumbers.length; i++) {
                                matchedNumbersS += "," + matchedNumbers[i];
                            }
                            String title = context.getString(R.string.newDrawMessageGCM) + " " + DateUtils.formatDate(jsonObject.optString("drawDate")) + ", " + jsonObject.optString("drawID");
                            // Only the first word of userChosenNumbersTitle is used as the label.
                            String msg = title + "\n" + context.getString(R.string.userChosenNumbersTitle).split(" ")[0];
                            msg = MessageFormat.format(msg + ": {0}", matchedNumbersS.substring(1));
                            PushUtils.notifyDraw(context, MainActivityFragment.class, intentAction, jsonMessage, msg, title, R.drawable.logo_smal_notificationl, timestamp);
                        }
                        // Set only after the insert and any notification succeed, which ends the
                        // retry loop.
                        completedOperation = true;
                    } catch (SQLiteException sqle) {
                        AdUtils.log("MyFcmListenerService generateNotification SQLiteException", sqle.toString());
                        if (db != null) db.close();
                        AdUtils.pause(700, null, null);
                    }
                }
            } else if (isMessage) {
                String title = jsonObject.optString("messageTitle"),
                        body = jsonObject.optString("messageBody"),
                        url = jsonObject.optString("messageURL");
                // An empty or missing title suppresses the notification.
                if (title.length() > 0) {
                    PushUtils.notifyMessage(context, MainActivityFragment.class, intentAction, jsonMessage, title, body, url, R.drawable.logo_smal_notificationl);
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // Data messages without jsonMessage are ignored.
        if (data.containsKey("jsonMessage")) {
            handlePayload(getApplicationContext(), "com.jallevo.cafantasy5.DISPLAY_MESSAGE", data.get("jsonMessage"));
        }
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AdUtils.log("GCM", "Refreshed token");
        // Fixed at false, so the token is always registered with general messages enabled.
        boolean disableGeneralMessagesNotifications = false;
        PushUtils.registerToken(getApplication().getApplicationContext(), token, "https://fantasy5-stats.example", disableGeneralMessagesNotifications);
    }
}
