package com.jallevo.educatednumbers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Sets the app up without draw data: the tables stay, empty of draws.
 */
public class DatabaseCreator {
    public static void createWithoutData(Context context, String dbName, AdsConfig config, Runnable onCreated) {
        SQLiteDatabase db = AdUtils.openDatabase(context, config, dbName);
        db.execSQL("delete from draws");
        db.execSQL("delete from summary");
        db.close();
    }
}
