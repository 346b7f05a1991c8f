/*
 * Adds the user's stats range to a filter, changing and returning that same object.
 */
package com.jallevo.educatednumbers;

/**
 * Narrows a game filter by the user's preferences.
 */
public class FilterUtils {
    public static GameFilter buildFilter(CloudPreferences prefs, GameFilter filter, boolean useStatsRange) {
        if (useStatsRange) {
            filter.where += " and drawId between ? and ?";
            // The two values follow the order of the two placeholders: start, then end.
            filter.args.add(String.valueOf(prefs.getStatsRangeStart()));
            filter.args.add(String.valueOf(prefs.getStatsRangeEnd()));
        }
        return filter;
    }
}
