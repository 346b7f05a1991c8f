/*
 * Builds the draw list screen: a page of stored draws loaded off the UI thread, each row drawn
 * with its numbers, optional odd/even and sum figures, and a mark when the user has an entry.
 * Dialogs add a user entry or narrow the list by numbers. Every query goes through DRAWS, so rows
 * share the column layout the drawing code indexes into. The rows live in a DrawRef held by the
 * DrawListHost; the loader and the search write them there and show reads them back, so the ref
 * has to be set before show runs.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The draw list: the newest draws, the user's entries and the search.
 */
public class DrawList {
    /** Rows are {drawId, drawDate, n1..n5, 1 when the user has an entry for the draw}. */
    static final String DRAWS = "select drawId, drawDate, n1, n2, n3, n4, n5, exists(select 1 from userdraws u where u.drawId = d.drawId) from draws d ";

    /**
     * Holds the rows on display plus the colors and the stats flag that show uses to draw them.
     */
    public static class DrawRef {
        public List<String[]> draws;
        final int[] primaryColors, secondaryColors;
        final boolean showStats;

        DrawRef(int[] primaryColors, int[] secondaryColors, boolean showStats) {
            this.primaryColors = primaryColors;
            this.secondaryColors = secondaryColors;
            this.showStats = showStats;
        }
    }

    /** Takes {offset, count} and shows that page of draws, newest first. */
    public static class loadDrawsFromDBAsyncTask extends AsyncTask<int[], Void, List<String[]>> {
        final Activity activity;
        final AdsConfig config;
        final String dbName;
        final View rootView;
        final DrawListHost host;
        final DrawRef ref;

        /**
         * Of its arguments, only the activity, config, database name, view, host, colors and stats
         * flag are kept.
         */
        public loadDrawsFromDBAsyncTask(Activity activity, AdsConfig config, String dbName, String url, View rootView, DrawListHost host,
                                        int[] primaryColors, int[] secondaryColors, boolean online, List<String> purchases,
                                        Map<Integer, String> drawCache, List<String> skuDetails, boolean showStats, boolean isEnabled) {
            this.activity = activity;
            this.config = config;
            this.dbName = dbName;
            this.rootView = rootView;
            this.host = host;
            ref = new DrawRef(primaryColors, secondaryColors, showStats);
        }

        @Override
        protected List<String[]> doInBackground(int[]... pages) {
            // The first array is {offset, count}, bound as limit count and offset offset; e.g.
            // {20, 10} gives draws 21 to 30, counted from the newest.
            return query(activity, config, dbName, "order by drawId desc limit ? offset ?", String.valueOf(pages[0][1]), String.valueOf(pages[0][0]));
        }

        @Override
        protected void onPostExecute(List<String[]> draws) {
            // Runs on the UI thread; the ref is handed to the host before show because show reads
            // the rows back through host.getDrawRef.
            ref.draws = draws;
            host.setDrawRef(ref);
            show(activity, rootView, host);
        }
    }

    static List<String[]> query(Context context, AdsConfig config, String dbName, String where, String... args) {
        return AdUtils.query(context, config, dbName, DRAWS + where, args);
    }

    /** The condition that a draw holds each of count numbers. */
    static String holding(int count) {
        String[] each = new String[count];
        Arrays.fill(each, "cast(? as integer) in (n1, n2, n3, n4, n5)");
        return String.join(" and ", each);
    }

    static String describe(String[] draw) {
        // Columns 2 to 6 are the five numbers, joined by spaces after the id and the formatted
        // date.
        return draw[0] + "  " + DateUtils.formatDate(draw[1]) + "  " + String.join(" ", Arrays.copyOfRange(draw, 2, 7));
    }

    static void show(Activity activity, View rootView, DrawListHost host) {
        DrawRef ref = host.getDrawRef();
        LinearLayout list = rootView.findViewById(R.id.drawsList);
        // The list is rebuilt from scratch on each call, so rows never pile up across reloads or
        // searches.
        list.removeAllViews();
        for (String[] draw : ref.draws) {
            SpannableStringBuilder text = new SpannableStringBuilder(draw[0] + "  " + DateUtils.formatDate(draw[1]) + "  ");
            int odd = 0, sum = 0;
            for (int i = 2; i < 7; i++) {
                int number = Integer.parseInt(draw[i]);
                // number % 2 is 1 for odd numbers, so the sum of these counts the odd ones, e.g. 3
                // 8 15 22 39 gives 3 odd, 2 even and a sum of 87.
                odd += number % 2;
                sum += number;
                // Reads index 1 of primaryColors, so that array needs at least two colors.
                text.append(draw[i] + " ", new ForegroundColorSpan(ref.primaryColors[1]), 0);
            }
            if (ref.showStats)
                text.append(MessageFormat.format(activity.getString(R.string.drawStats), odd, 5 - odd, String.valueOf(sum)), new ForegroundColorSpan(ref.secondaryColors[0]), 0);
            // Column 7 is the exists flag from DRAWS, "1" when the user has an entry for this
            // draw.
            if (draw[7].equals("1"))
                text.append(activity.getString(R.string.userDrawExists));
            TextView row = new TextView(activity);
            row.setText(text);
            // The tag holds the drawId that getLastDrawId reads from the first row.
            row.setTag(draw[0]);
            list.addView(row);
        }
    }

    public static void setup(Activity activity, AdsConfig config, View rootView, List<String> skuDetails, int listMode, boolean showStats) {
        ((TextView) rootView.findViewById(R.id.drawListHeader)).setText(activity.getString(R.string.drawListHeader)
                + (showStats ? activity.getString(R.string.drawListStatsHeader) : ""));
    }

    public static void createOptionsMenu(Activity activity, Menu menu, AdsConfig config, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list, menu);
    }

    /** The newest draw id the list shows, or null while it shows none. */
    public static String getLastDrawId(View rootView) {
        LinearLayout list = rootView.findViewById(R.id.drawsList);
        // The first row is the newest only when the rows were loaded newest first, as the page
        // loader and the search do.
        return list.getChildCount() == 0 ? null : (String) list.getChildAt(0).getTag();
    }

    /** A dialog for the user's entry: draw id, date and 5 numbers, checked. */
    public static void addNewDraw(Activity activity, AdsConfig config, String dbName, int[] primaryColors, int[] secondaryColors,
                                  String location, String title, View rootView, DrawListHost host, boolean showStats) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // Field 0 takes the draw id, field 1 the date and fields 2 to 6 the five numbers.
        EditText[] fields = new EditText[7];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(i == 0 ? R.string.drawId : i == 1 ? R.string.drawDate : R.string.hdrNumber);
            form.addView(fields[i]);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.addNewDraw).setView(form).setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.wordAcceptValueWindowButton, (dialog, which) -> {
                    Map<Integer, String> numbers = new HashMap<>();
                    for (int i = 2; i < fields.length; i++) {
                        String value = fields[i].getText().toString().trim();
                        // A number is kept only when it is 1 to 99 with no leading zero, at most
                        // maxNumber and not entered before; e.g. with maxNumber 39, "07", "40" and
                        // a second "12" are all dropped. Its key i - 1 gives positions 1 to 5.
                        if (value.matches("[1-9]\\d?") && Integer.parseInt(value) <= config.settings.maxNumber && !numbers.containsValue(value))
                            numbers.put(i - 1, value);
                    }
                    String drawId = fields[0].getText().toString().trim(), drawDate = fields[1].getText().toString().trim();
                    // Any dropped number leaves fewer than five, so the whole entry is refused
                    // with a message naming maxNumber, along with a non-numeric id or a date not
                    // in yyyy-MM-dd form.
                    if (!drawId.matches("\\d+") || !drawDate.matches("\\d{4}-\\d{2}-\\d{2}") || numbers.size() < fields.length - 2) {
                        Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.invalidEntry), config.settings.maxNumber), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The entry is saved through the host first, then the statistics are reloaded
                    // so they include it.
                    host.saveDraw(numbers, drawId, drawDate, location, title, false);
                    host.loadStats();
                }).show();
    }

    /** A dialog for numbers; the list then shows the draws that hold them all. */
    public static void search(Activity activity, AdsConfig config, String dbName, View rootView, DrawListHost host) {
        EditText numbers = new EditText(activity);
        numbers.setHint(R.string.numbers);
        new AlertDialog.Builder(activity).setTitle(R.string.search).setView(numbers).setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.search, (dialog, which) -> {
                    // Numbers may be separated by spaces or commas, e.g. "4, 17 31" gives three
                    // numbers and so three conditions.
                    String[] given = numbers.getText().toString().trim().split("[\\s,]+");
                    // The search replaces the rows in the host's ref with every matching draw,
                    // newest first, without a page limit, and the list is redrawn from them.
                    host.getDrawRef().draws = query(activity, config, dbName, "where " + holding(given.length) + " order by drawId desc", given);
                    show(activity, rootView, host);
                }).show();
    }
}
