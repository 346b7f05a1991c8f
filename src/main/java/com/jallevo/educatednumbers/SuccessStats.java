/*
 * Counts how many of the user's entries hit each prize tier and lists every entry by date with its
 * matches. setupCategories must run first: it builds one row per tier in reverse order and keeps
 * each label in the row's tag. loadStats then finds those rows by their reversed position and
 * rewrites their text with the counts.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * How the user's entries did against the draws of the same id: per prize tier and by date.
 */
public class SuccessStats {
    public interface StatsListener {
        /** counts[i]: the entries that reached prizeTiers[i]. */
        void onStatsLoaded(int[] counts);
    }

    /** A row per prize tier, the highest first and titled firstTitle. */
    public static void setupCategories(AdsConfig config, View rootView, String firstTitle, String[] titles, int[] colors) {
        LinearLayout categories = rootView.findViewById(R.id.successCategories);
        categories.removeAllViews();
        PrizeTier[] tiers = config.settings.prizeTiers;
        for (int i = tiers.length - 1; i >= 0; i--) {
            TextView row = new TextView(rootView.getContext());
            // The last tier in the array comes first and takes firstTitle; the others show their
            // name with the match count in brackets.
            row.setTag(i == tiers.length - 1 ? firstTitle : tiers[i].name + " (" + tiers[i].matches + ")");
            row.setText(row.getTag() + ": 0");
            categories.addView(row);
        }
    }

    public static void loadStats(int lockedCount, Activity activity, AdsConfig config, String dbName, View rootView, StatsListener listener) {
        PrizeTier[] tiers = config.settings.prizeTiers;
        int[] counts = new int[tiers.length];
        LinearLayout byDate = rootView.findViewById(R.id.successByDate);
        byDate.removeAllViews();
        for (String[] entry : AdUtils.query(activity, config, dbName, "select u.drawId, u.drawDate, u.numbers, d.n1, d.n2, d.n3, d.n4, d.n5"
                + " from userdraws u left join draws d on d.drawId = u.drawId order by u.drawDate desc, u.drawId desc")) {
            String line = entry[0] + "  " + DateUtils.formatDate(entry[1]) + "  " + entry[2] + ": ";
            // The left join keeps entries whose draw id is not stored yet, and their draw numbers
            // come back null.
            if (entry[3] == null) {
                line += activity.getString(R.string.notDrawnYet);
            } else {
                int matches = 0;
                // Numbers are compared as text: the entry "3 14 22 35 41" against a draw of 3, 14,
                // 20, 30, 41 gives 3 matches.
                for (String number : entry[2].split(" "))
                    matches += Arrays.asList(entry).subList(3, 8).contains(number) ? 1 : 0;
                line += MessageFormat.format(activity.getString(R.string.matches), matches);
                // Every tier with exactly that match count is counted, so a count that fits no
                // tier adds to none.
                for (int i = 0; i < tiers.length; i++)
                    if (tiers[i].matches == matches) {
                        counts[i]++;
                        line += ", " + tiers[i].name;
                    }
            }
            TextView row = new TextView(activity);
            row.setText(line);
            byDate.addView(row);
        }
        LinearLayout categories = rootView.findViewById(R.id.successCategories);
        for (int i = 0; i < tiers.length; i++) {
            // Child 0 holds the last tier, so counts[i] goes to child length - 1 - i.
            TextView row = (TextView) categories.getChildAt(tiers.length - 1 - i);
            row.setText(row.getTag() + ": " + counts[i]);
        }
        if (listener != null)
            listener.onStatsLoaded(counts);
    }
}
