/*
 * Gives the app and the library one place for shared preferences, debug logging, timed pauses and
 * SQLite access. Every database open goes through openDatabase, which also has DrawTables create
 * the draw and summary tables and records the name; query opens, reads all rows as text and closes
 * on each call.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Preferences, logging, pauses and the database, as the app and the library use them.
 */
public class AdUtils {

    public static SharedPreferences getPrefs(Context context) {
        // Every caller reads the same private file, named after the package plus "_preferences".
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * The message is only logged when a tag is given; an interrupt cuts the sleep short and sets
     * the interrupt flag again so the caller can still see it.
     */
    public static void pause(long millis, String tag, String message) {
        if (tag != null)
            log(tag, message);
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The database opened last, for the views that are handed no name. */
    static String databaseName;

    public static SQLiteDatabase openDatabase(Context context, AdsConfig config, String dbName) {
        // Recorded on each open, so it always names the database opened most recently.
        databaseName = dbName;
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, config.settings.dbOpenMode, null);
        DrawTables.createDrawTable(db);
        DrawTables.createSummaryTable(db);
        return db;
    }

    /** The rows of a query, each column as text. */
    public static List<String[]> query(Context context, AdsConfig config, String dbName, String sql, String... args) {
        SQLiteDatabase db = openDatabase(context, config, dbName);
        List<String[]> rows = new ArrayList<>();
        // The cursor is closed by try-with-resources before the database is closed; every cell is
        // read with getString, so numbers come back as text, e.g. "17".
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = cursor.getString(i);
                rows.add(row);
            }
        }
        db.close();
        return rows;
    }

    /** Default values read from a properties stream; none without one. */
    public static Properties loadDefaults(InputStream in) {
        // A null stream, or a read error that is only logged, leaves the returned defaults empty
        // or holding what was read so far.
        Properties defaults = new Properties();
        try {
            if (in != null)
                defaults.load(in);
        } catch (IOException e) {
            log("loadDefaults", e.toString());
        }
        return defaults;
    }
}
