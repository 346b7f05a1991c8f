/*
 * Lists in a dialog the newest draws that contain a number or a pair, limited by the filter and by
 * SearchParams.maxDraws.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The draws that hold a number, or a pair of numbers, newest first.
 */
public class NumberMenu {
    /** viewId: the number, or the pair as 100 * n1 + n2. */
    public static void show(Activity activity, AdsConfig config, UpgradeManager.SearchParams searchParams, int viewId,
                            GameFilter filter, CloudPreferences prefs, Runnable onClosed) {
        // Values above 100 are split, so 723 gives the pair 7 and 23, while 23 stays one number.
        String[] numbers = viewId > 100 ? new String[]{String.valueOf(viewId / 100), String.valueOf(viewId % 100)} : new String[]{String.valueOf(viewId)};
        List<String> args = new ArrayList<>(filter.args);
        args.addAll(List.of(numbers));
        // The values follow the order of the SQL: the filter's values first, then the numbers,
        // then the limit last.
        args.add(String.valueOf(searchParams.maxDraws));
        List<String[]> draws = DrawList.query(activity, config, AdUtils.databaseName,
                "where " + filter.where + " and " + DrawList.holding(numbers.length) + " order by drawId desc limit ?", args.toArray(new String[0]));
        String[] items = new String[draws.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = DrawList.describe(draws.get(i));
        // The items have no click listener, so they are for display only.
        new AlertDialog.Builder(activity).setTitle(String.join(" - ", numbers)).setItems(items, null).show();
    }
}
