/*
 * Copies the stored preferences into the preference screen's widgets and writes the widgets back.
 * load reads the online flag, the range and the version name through CloudPreferences and
 * StatsSettings. save writes all four values in one SharedPreferences edit, with number turning
 * blank range fields into defaults. showVersion appends to the version text, so after load the
 * view reads as the version name followed by the extra info.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * The user preferences screen: online use, statistics in the draw list and the statistics range.
 */
public class UserPrefsViews {
    public static void load(Activity activity, AdsConfig config, View rootView, SharedPreferences prefs, String versionName) {
        CloudPreferences cloud = new CloudPreferences(activity);
        ((CheckBox) rootView.findViewById(R.id.cbOnline)).setChecked(cloud.isOnline());
        ((CheckBox) rootView.findViewById(R.id.cbShowStats)).setChecked(StatsSettings.isStatsEnabled(activity));
        ((EditText) rootView.findViewById(R.id.etRangeStart)).setText(String.valueOf(cloud.getStatsRangeStart()));
        ((EditText) rootView.findViewById(R.id.etRangeEnd)).setText(String.valueOf(cloud.getStatsRangeEnd()));
        ((TextView) rootView.findViewById(R.id.tvVersion)).setText(versionName);
    }

    /** @return true when online use changed: the screens are built again */
    public static boolean save(View rootView, SharedPreferences prefs) {
        boolean online = ((CheckBox) rootView.findViewById(R.id.cbOnline)).isChecked();
        // The change is judged against the value CloudPreferences reports before the edit below is
        // written, so this line has to stay ahead of that edit.
        boolean changed = online != new CloudPreferences(rootView.getContext()).isOnline();
        prefs.edit().putBoolean(CloudPreferences.ONLINE, online)
                .putBoolean(StatsSettings.SHOW_STATS, ((CheckBox) rootView.findViewById(R.id.cbShowStats)).isChecked())
                .putInt(CloudPreferences.RANGE_START, number(rootView, R.id.etRangeStart, 0))
                .putInt(CloudPreferences.RANGE_END, number(rootView, R.id.etRangeEnd, CloudPreferences.DEFAULT_RANGE_END)).apply();
        return changed;
    }

    /**
     * Blank or whitespace-only text gives empty, so a cleared start field saves 0. Any other text
     * must be a whole int: " 111 " gives 111, and "abc" or "1.5" makes Integer.parseInt throw
     * NumberFormatException, which save does not catch.
     */
    static int number(View rootView, int id, int empty) {
        String text = ((EditText) rootView.findViewById(id)).getText().toString().trim();
        return text.isEmpty() ? empty : Integer.parseInt(text);
    }

    /**
     * The versionInfo string is used as a MessageFormat pattern, with storedVersion as {0} and
     * versionCode as {1}. Numbers are formatted with grouping, so 1234 shows as "1,234" in an
     * English locale. Each call appends another " - ..." suffix.
     */
    public static void showVersion(Activity activity, View rootView, int storedVersion, int versionCode) {
        ((TextView) rootView.findViewById(R.id.tvVersion)).append(" - " + MessageFormat.format(activity.getString(R.string.versionInfo), storedVersion, versionCode));
    }
}
