/*
 * Wires and updates the insert-data screen: the two choice buttons, a dialog with a bar for
 * leaving out old draws, a status line, and a progress bar with its counter text. updateProgress
 * reads the import's progress strings and redraws through showProgress, which resets both the
 * bar's maximum and the counter.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * The views of the insert-data screen.
 */
public class InsertDataViews {

    /** A bar whose value is how many of the oldest draws are left out. */
    public static class RangeBar extends SeekBar {
        RangeBar(Context context) {
            super(context);
        }

        /**
         * The bar's progress is the value: with setMax(totalDraws), 0 leaves out no draw and
         * totalDraws leaves out all of them.
         */
        public Integer getSelectedMaxValue() {
            return getProgress();
        }
    }

    public static class DrawsDialog {
        public AlertDialog dialog;
        public RangeBar rangeBar;
    }

    public static void initViews(Activity activity, AdsConfig config, View rootView, View.OnClickListener listener, boolean reImport) {
        rootView.findViewById(R.id.btnInsertInitialData).setOnClickListener(listener);
        rootView.findViewById(R.id.btnUseWithoutData).setOnClickListener(listener);
        // On a re-import, the choice between inserting data and using the app without it is
        // hidden.
        if (reImport)
            hideChoiceButtons(activity, rootView);
    }

    public static DrawsDialog createDrawsDialog(Activity activity, int totalDraws, int selected) {
        DrawsDialog drawsDialog = new DrawsDialog();
        drawsDialog.rangeBar = new RangeBar(activity);
        drawsDialog.rangeBar.setMax(totalDraws);
        drawsDialog.rangeBar.setProgress(selected);
        drawsDialog.dialog = new AlertDialog.Builder(activity).setTitle(R.string.drawsDialogTitle).setView(drawsDialog.rangeBar)
                .setNegativeButton(R.string.Cancel, null).create();
        return drawsDialog;
    }

    public static void hideChoiceButtons(Activity activity, View rootView) {
        rootView.findViewById(R.id.choiceContainer).setVisibility(View.GONE);
    }

    /** Status 4: the draws are stored; -1: no draw data. */
    public static void showConnectionStatus(Activity activity, int versionCode, View rootView, int status) {
        ((TextView) rootView.findViewById(R.id.tvStatus)).setText(MessageFormat.format(
                activity.getString(status == 4 ? R.string.statusDataReady : R.string.statusNoData), String.valueOf(versionCode)));
    }

    public static void showProgress(Activity activity, int total, View rootView) {
        ProgressBar bar = rootView.findViewById(R.id.progressBar);
        bar.setMax(total);
        ((TextView) rootView.findViewById(R.id.tvProgress)).setText("0/" + total);
    }

    /** values: {"done"} from the file, null at the switch to the server, {"total,done"} from the server. */
    public static void updateProgress(Activity activity, String[] values, int total, View rootView) {
        TextView text = rootView.findViewById(R.id.tvProgress);
        if (values == null) {
            // null marks the switch from the file to the server and is shown as text alone,
            // leaving the bar as it was.
            text.setText(R.string.progressOnline);
        } else {
            String[] done = values[0].split(",");
            // Two comma parts give their own total, so "120,45" shows 45/120; one part uses the
            // given total, so "45" with total 200 shows 45/200.
            int of = done.length == 2 ? Integer.parseInt(done[0]) : total;
            // showProgress sets the maximum and writes 0/of, and the next lines overwrite that
            // with the real count.
            showProgress(activity, of, rootView);
            ((ProgressBar) rootView.findViewById(R.id.progressBar)).setProgress(Integer.parseInt(done[done.length - 1]));
            text.setText(done[done.length - 1] + "/" + of);
        }
    }
}
