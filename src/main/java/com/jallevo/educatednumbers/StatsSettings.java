package com.jallevo.educatednumbers;

import android.content.Context;

/**
 * Whether the draw list shows each draw's odd/even split and sum.
 */
public class StatsSettings {
    static final String SHOW_STATS = "showStats";

    public static boolean isStatsEnabled(Context context) {
        return AdUtils.getPrefs(context).getBoolean(SHOW_STATS, true);
    }
}
