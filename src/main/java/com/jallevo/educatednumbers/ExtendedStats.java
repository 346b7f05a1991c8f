/*
 * Shows the extended statistics from the summary table as text rows, one per number or one per
 * pair. handleClick turns a header click into a sorted copy of the query options and starts a
 * LoadTask. The task runs the SQL on a pool thread, then on the main thread rebuilds the
 * statsTable rows and stores columns and rows in the shared ExtendedStats. Row listeners are kept
 * as tags on statsTable by setClickListeners and setLongClickListeners, and each load copies them
 * onto the new rows, so those calls must come before the rows load.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The extended statistics: per number (allocations) or per pair (combinations), how often it was
 * drawn and in which draw last, from the summary table.
 */
public class ExtendedStats {
    final Activity activity;
    /** The columns and rows shown last. */
    String[] columns;
    /**
     * Empty until the first LoadTask finishes; each load replaces the list whole instead of
     * appending to it.
     */
    List<String[]> rows = new ArrayList<>();

    public ExtendedStats(Activity activity) {
        this.activity = activity;
    }

    public static class QueryOptions implements Cloneable {
        public Activity activity;
        public AdsConfig game;
        public String dbName;
        public View rootView;
        public boolean allocationsEnabled, allocationsDescending, combinationsEnabled, combinationsDescending;
        public String allocationsOrder, combinationsOrder;

        /**
         * Object.clone makes a shallow copy, so the activity, game and rootView are shared, while
         * flags and order strings can change on the copy without touching the caller's options.
         */
        QueryOptions copy() {
            try {
                return (QueryOptions) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The column header clicked last. */
    public static class StatsState {
        /**
         * Starts at 0, so the first click on any header sorts ascending.
         */
        int lastHeaderId;
    }

    public static class LoadTask extends AsyncTask<QueryOptions, Void, List<String[]>> {
        final ExtendedStats stats;
        final QueryOptions options;
        final StatsState state;
        final Runnable onLoaded;

        public LoadTask(ExtendedStats stats, QueryOptions options, StatsState state, Runnable onLoaded) {
            this.stats = stats;
            this.options = options;
            this.state = state;
            this.onLoaded = onLoaded;
        }

        @Override
        protected List<String[]> doInBackground(QueryOptions... params) {
            // The task reads its own options field, not the execute parameters.
            // combinationsEnabled picks the pair rows (n2 > 0) over the single numbers (n2 = 0),
            // and the ORDER BY text from handleClick is appended as it is.
            String sql = options.combinationsEnabled
                    ? "select n1, n2, appearances, lastAppearDrawID from summary where n2 > 0 " + options.combinationsOrder + (options.combinationsDescending ? " desc" : "")
                    : "select n1, appearances, lastAppearDrawID from summary where n2 = 0 " + options.allocationsOrder + (options.allocationsDescending ? " desc" : "");
            return AdUtils.query(options.activity, options.game, options.dbName, sql);
        }

        @Override
        protected void onPostExecute(List<String[]> rows) {
            boolean pairs = options.combinationsEnabled;
            stats.columns = pairs ? new String[]{"n1", "n2", "appearances", "lastAppearDrawID"} : new String[]{"number", "appearances", "lastAppearDrawID"};
            stats.rows = rows;
            LinearLayout table = options.rootView.findViewById(R.id.statsTable);
            table.removeAllViews();
            for (String[] row : rows) {
                TextView view = new TextView(stats.activity);
                // A row's id names its number, or its pair as 100 * n1 + n2.
                view.setId(pairs ? Integer.parseInt(row[0]) * 100 + Integer.parseInt(row[1]) : Integer.parseInt(row[0]));
                view.setText(pairs ? row[0] + "-" + row[1] + "    " + row[2] + "    " + row[3] : row[0] + "    " + row[1] + "    " + row[2]);
                // The listeners come from the tags put on the table; if those were never set,
                // getTag gives null and the row gets no listener.
                view.setOnClickListener((View.OnClickListener) table.getTag(R.id.clickListener));
                view.setOnLongClickListener((View.OnLongClickListener) table.getTag(R.id.longClickListener));
                table.addView(view);
            }
            if (onLoaded != null)
                onLoaded.run();
        }
    }

    /** A header loads the rows sorted by its column, turned on a second click, and returns the options; else null. */
    public static QueryOptions handleClick(int viewId, QueryOptions options, ExtendedStats stats, StatsState state) {
        // For single numbers n2 is 0, so this sorts by the number itself; for pairs, 7-23 gives
        // 723, ordering by n1 and then n2 while n2 stays below 100.
        String order = viewId == R.id.hdrNumber ? "order by n1 * 100 + n2" : viewId == R.id.hdrAppearances ? "order by appearances"
                : viewId == R.id.hdrLastDraw ? "order by lastAppearDrawID" : null;
        if (order == null)
            return null;
        QueryOptions sorted = options.copy();
        // Descending only on a repeat click of the same header while the current order is
        // ascending. Appearances once gives ascending, twice descending and three times ascending
        // again, and a switch to another header always restarts ascending.
        boolean descending = state.lastHeaderId == viewId && !(options.combinationsEnabled ? options.combinationsDescending : options.allocationsDescending);
        state.lastHeaderId = viewId;
        if (sorted.combinationsEnabled) {
            sorted.combinationsOrder = order;
            sorted.combinationsDescending = descending;
        } else {
            sorted.allocationsOrder = order;
            sorted.allocationsDescending = descending;
        }
        // No onLoaded callback is passed here; the caller keeps the returned options for the next
        // click.
        new LoadTask(stats, sorted, state, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sorted);
        return sorted;
    }

    /** The headers, and the rows as they are loaded. */
    public static void setClickListeners(View rootView, View.OnClickListener listener) {
        for (int id : new int[]{R.id.hdrNumber, R.id.hdrAppearances, R.id.hdrLastDraw})
            rootView.findViewById(id).setOnClickListener(listener);
        rootView.findViewById(R.id.statsTable).setTag(R.id.clickListener, listener);
    }

    /** The rows as they are loaded. */
    public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
        rootView.findViewById(R.id.statsTable).setTag(R.id.longClickListener, listener);
    }

    public static void setVisibility(View rootView, int[] viewIds, int visibility) {
        for (int id : viewIds)
            rootView.findViewById(id).setVisibility(visibility);
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.extended_stats, menu);
    }
}
