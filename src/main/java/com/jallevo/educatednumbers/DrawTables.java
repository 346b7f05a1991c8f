package com.jallevo.educatednumbers;

import android.database.sqlite.SQLiteDatabase;

/**
 * The draws, the user's own entries (the user archive) and the summary of each number and pair.
 */
public class DrawTables {
    /** One row (drawId, n) for each number of each draw. */
    static final String DRAWN_NUMBERS = "with nums(drawId, n) as (select drawId, n1 from draws union all select drawId, n2 from draws"
            + " union all select drawId, n3 from draws union all select drawId, n4 from draws union all select drawId, n5 from draws) ";

    public static void createDrawTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists draws (drawId integer primary key, drawDate text, n1 integer, n2 integer, n3 integer, n4 integer, n5 integer)");
        db.execSQL("create table if not exists userdraws (drawId integer, drawDate text, numbers text, location text, title text)");
    }

    /** Numbers alone have n2 = 0, pairs hold the lower number in n1. */
    public static void createSummaryTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists summary (n1 integer, n2 integer, appearances integer, lastAppearDrawID integer)");
    }

    public static void updateSummary(AdsConfig config, SQLiteDatabase db) {
        db.execSQL("delete from summary");
        db.execSQL(DRAWN_NUMBERS + "insert into summary select n, 0, count(*), max(drawId) from nums group by n");
        db.execSQL(DRAWN_NUMBERS + "insert into summary select a.n, b.n, count(*), max(a.drawId) from nums a join nums b"
                + " on a.drawId = b.drawId and a.n < b.n group by a.n, b.n");
    }
}
