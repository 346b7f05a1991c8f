package com.jallevo.educatednumbers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The main statistics: how often each number was drawn in the user's range of draws.
 */
public class StatsQueries {

    /** Counts each number over the draws from rangeStart to rangeEnd into the stats table. */
    public static void refreshStats(Context context, AdsConfig config, String dbName, int rangeStart, int rangeEnd, String extraWhere, String extraArgs) {
        SQLiteDatabase db = AdUtils.openDatabase(context, config, dbName);
        db.execSQL("create table if not exists stats (number integer primary key, hits integer)");
        db.execSQL("delete from stats");
        for (int number = 1; number <= config.settings.maxNumber; number++)
            db.execSQL("insert into stats values (?, 0)", new Object[]{number});
        db.execSQL(DrawTables.DRAWN_NUMBERS + "update stats set hits = (select count(*) from nums where n = number and drawId between ? and ?)",
                new Object[]{rangeStart, rangeEnd});
        db.close();
    }

    public static String buildSelection(String orderBy, StatsOptions options, boolean descending) {
        return "select number, hits from stats where number <= " + options.maxNumber + " order by " + orderBy + (descending ? " desc" : "");
    }
}
