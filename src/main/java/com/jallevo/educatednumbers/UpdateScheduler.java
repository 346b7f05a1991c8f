/*
 * Turns the daily update alarm on or off.
 */
package com.jallevo.educatednumbers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * A daily alarm whose broadcast (ACTION) the app's receiver answers by fetching new draws.
 */
public class UpdateScheduler {
    public static final String ACTION = "com.jallevo.educatednumbers.UPDATE_DRAWS";

    public static void schedule(Context context, boolean enabled) {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // The same explicit intent gives the same PendingIntent on each call, so cancel finds the
        // alarm set earlier and a new schedule replaces it.
        PendingIntent update = PendingIntent.getBroadcast(context, 0, new Intent(ACTION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (enabled)
            alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, update);
        else
            alarms.cancel(update);
    }
}
