/*
 * Saves the user's own numbers for a draw into the userdraws table and gives the search limit that
 * follows from the purchased level. Each save opens the database, inserts one row and closes it
 * again.
 */
package com.jallevo.cafantasy5;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.AdsConfig;
import com.jallevo.educatednumbers.UpgradeManager;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user archive: the numbers the user entered for a draw.
 */
public class UserDraws {
    private final Activity activity;
    private final String dbName;
    private final AdsConfig config;

    UserDraws(Activity activity, String dbName, AdsConfig config, List<String> purchases, Object unused, View rootView) {
        this.activity = activity;
        this.dbName = dbName;
        this.config = config;
    }

    /** properties: the numbers by their position. */
    void save(Map<Integer, String> properties, String drawId, String drawDate, String location, String title, boolean isTransientOnly) {
        // The numbers are joined by position, because the TreeMap orders them by key, e.g.
        // {3:"17", 1:"4", 2:"9"} is stored as "4 9 17". A drawId that is not an integer throws
        // before the insert.
        SQLiteDatabase db = AdUtils.openDatabase(activity, config, dbName);
        db.execSQL("insert into userdraws (drawId, drawDate, numbers, location, title) values (?, ?, ?, ?, ?)",
                new Object[]{Integer.parseInt(drawId), drawDate, String.join(" ", new TreeMap<>(properties).values()), location, title});
        db.close();
    }

    /** The purchased level decides how many draws a search may list. */
    UpgradeManager.SearchParams getSearchParams() {
        UpgradeManager.SearchParams params = new UpgradeManager.SearchParams();
        // Levels at or above UpgradeManager.FULL_LEVEL count as full; without a saved level the
        // level is 1. The result picks which versionLimits key gives maxDraws.
        boolean full = AdUtils.getPrefs(activity).getInt("savedUserLevel", 1) >= UpgradeManager.FULL_LEVEL;
        params.maxDraws = config.settings.versionLimits.get(full ? "9.1" : "1.00");
        return params;
    }
}
