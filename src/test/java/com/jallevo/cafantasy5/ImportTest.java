/*
 * Covers each way draws enter the database. These are the bundled import with some oldest draws
 * skipped, two accepted import dialogs around a screen rotation, and using the app without data.
 * They also include re-import, the online import against the local server, the data screen's
 * update with and without a network, and the alarm-driven fetch. Most checks count rows in the
 * draws table. Skipping 10 leaves 30, so the bundled set holds 40 draws, up to draw 120. The
 * online paths reach 45 and report draws up to 125, so the server adds five newer draws.
 */
package com.jallevo.cafantasy5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;

import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;

public class ImportTest extends AppTest {
    @Test
    public void importStoresTheDrawsLeftAndShowsTheirStats() throws Exception {
        importDraws(10, false);
        assertEquals(30, count("draws"));
        // The date goes through DateUtils.formatDate, so the check follows the app's own date
        // format and not a fixed one.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("120, " + DateUtils.formatDate("1992-03-14")));
        assertTrue(AdUtils.getPrefs(activity).getBoolean("usrChooseStats", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainStatsScreen).getVisibility());
        // Draw 120 is 11 13 24 31 34; in draws 91 to 120 number 11 came 4 times, 1 came 3 times and 15 never.
        String stats = text(R.id.mainStats);
        // Each row reads "number: count", and " *" marks numbers of the latest draw; 11 is in draw
        // 120, while 1 and 15 are not. The surrounding newlines keep "1: 3" from matching "11: 3"
        // or "1: 30".
        assertTrue(stats, stats.contains("\n1: 3\n") && stats.contains("\n11: 4 *\n") && stats.contains("\n15: 0\n"));
    }

    @Test
    public void twoAcceptedDialogsImportEvenOnceTheScreenIsRotated() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work now only goes into this list, so neither import runs until the test calls
        // run, after the rotation.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Here the permission is granted before the clicks, so the imports do not wait for a
        // permission answer as they do in importDraws.
        shadowOf(launch().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnInsertInitialData).performClick();
        activity.findViewById(R.id.btnInsertInitialData).performClick();
        // Both dialogs from the two clicks are accepted, each queueing its own task.
        for (Dialog shown : ShadowAlertDialog.getShownDialogs())
            ((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The activity is destroyed and rebuilt while both tasks are still queued, so they finish
        // after their starting instance is gone.
        controller.recreate();
        tasks.forEach(Runnable::run);
        // Exactly two tasks, one for each accepted dialog.
        assertEquals(2, tasks.size());
        assertEquals(45, count("draws"));
    }

    @Test
    public void useWithoutData() {
        launch().findViewById(R.id.btnUseWithoutData).performClick();
        // The default passed is true, so this passes only if false was stored.
        assertFalse(AdUtils.getPrefs(activity).getBoolean("usrChooseStats", true));
        assertEquals(View.GONE, activity.findViewById(R.id.choiceContainer).getVisibility());
        assertTrue(text(R.id.tvStatus).startsWith("No draw data"));
    }

    @Test
    public void reImportShowsTheDialogAtOnce() throws Exception {
        importDraws(0, false);
        // Item 9 opens the data screen, which holds the re-import, update and backup buttons.
        open(9);
        activity.findViewById(R.id.btnReInsertDrawData).performClick();
        idle();
        // After a single idle the dialog is already showing and the choice container is hidden.
        assertTrue(dialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.choiceContainer).getVisibility());
    }

    @Test
    public void importOnlineStoresTheServersNewerDrawsAndRegistersTheToken() throws Exception {
        // A privacy decision and a push token are stored before launch, so the online import also
        // registers this token.
        AdUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("hasDecidedAboutPrivacyPolicy", true).putString("pushToken", "token-0").commit();
        importDraws(0, true);
        assertEquals(45, count("draws"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Draws up to 125, "));
        // Registration runs off the main thread, so the test polls the server's token list.
        idleUntil(() -> ServerStandIn.tokens.contains("token-0"));
    }

    @Test
    public void dataScreenUpdateFetchesNewDrawsOrSaysItIsOffline() throws Exception {
        importDraws(0, false);
        AdUtils.getPrefs(activity).edit().putBoolean("useOnline", true).commit();
        open(9);
        View update = activity.findViewById(R.id.doInternetUpdate);
        update.performClick();
        // The first update brings draws 121 to 125 from the server, so the count goes from 40 to
        // 45.
        idleUntil(() -> count("draws") == 45 && ShadowToast.getTextOfLatestToast().startsWith("Draws up to 125"));
        update.performClick();
        // The second update asks for draws after 125, and the server answers with an empty list.
        idleUntil(() -> ShadowToast.getTextOfLatestToast().equals("No new draws on the server."));
        // With no active network info the app sees no connection. The toast is checked without
        // idling, so that check runs synchronously inside the click.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        update.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection"));
    }

    @Test
    public void theAlarmsReceiverFetchesNewDraws() throws Exception {
        importDraws(0, false);
        // Importing schedules an alarm. Sending its PendingIntent delivers it to the receiver as
        // the system would.
        shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        idleUntil(() -> count("draws") == 45);
    }
}
