/*
 * Writes either the stored draws or a set of shown statistics to a CSV file in the app's files
 * folder. Both paths go through write, which puts the header line first, then one comma-joined
 * line per row, and tells the user where the file went or what failed.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.List;

/**
 * Writes the draws or the statistics shown as a CSV file in the app's files folder.
 */
public class DataExporter {
    public static void exportDraws(Activity activity, AdsConfig config, String dbName) {
        // The header names five number columns, and the rows come from select *, so they follow
        // the table's own column order.
        write(activity, "draws.csv", new String[]{"drawId", "drawDate", "n1", "n2", "n3", "n4", "n5"},
                AdUtils.query(activity, config, dbName, "select * from draws order by drawId"));
    }

    public static void exportStats(Activity activity, ExtendedStats stats, View rootView) {
        write(activity, "statistics.csv", stats.columns, stats.rows);
    }

    static void write(Activity activity, String name, String[] columns, List<String[]> rows) {
        File file = new File(activity.getFilesDir(), name);
        // FileWriter replaces any earlier file of the same name, and try-with-resources closes it
        // on both success and failure.
        try (Writer out = new FileWriter(file)) {
            out.write(String.join(",", columns) + "\n");
            for (String[] row : rows)
                out.write(String.join(",", row) + "\n");
            Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.exportDone), file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // On failure the user sees the exception text instead of the path.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
