/*
 * Reads the user's stored preferences for online use and the draw range the statistics count. Each
 * value falls back to a default when the user has not set it.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored preferences: online use and the range of draws the statistics count.
 */
public class CloudPreferences {
    static final String ONLINE = "useOnline", RANGE_START = "statsRangeStart", RANGE_END = "statsRangeEnd";
    /**
     * The range end used when none is stored, so the default range is 0 to 99999.
     */
    static final int DEFAULT_RANGE_END = 99999;
    private final SharedPreferences prefs;

    public CloudPreferences(Context context) {
        prefs = AdUtils.getPrefs(context);
    }

    public boolean isOnline() {
        // Online use counts as allowed until the user switches it off.
        return prefs.getBoolean(ONLINE, true);
    }

    public int getStatsRangeStart() {
        return prefs.getInt(RANGE_START, 0);
    }

    public int getStatsRangeEnd() {
        return prefs.getInt(RANGE_END, DEFAULT_RANGE_END);
    }
}
