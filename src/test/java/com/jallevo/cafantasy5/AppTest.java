/*
 * Base class for the Robolectric tests. Before any test, it points the app at a ServerStandIn HTTP
 * server through a system property. launch builds the main activity from the package's launch
 * intent and stores controller and activity; every other helper reads those fields, so launch or
 * importDraws must run first. idle drains the main looper. idleUntil also gives background threads
 * time between checks. importDraws chains the helpers to run the first-start import end to end.
 */
package com.jallevo.cafantasy5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.NetworkUtils;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

/** Starts the server stand-in and the app as its launcher would, and drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivityFragment> controller;
    MainActivityFragment activity;

    @BeforeClass
    public static void startServer() throws IOException {
        // A server property that is already set, for example with -D, is kept and no local server
        // is started. Port 0 lets the OS pick a free port, which is read back into the URL.
        if (System.getProperty(NetworkUtils.SERVER_PROPERTY) == null)
            System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:" + ServerStandIn.start(0).getAddress().getPort());
    }

    MainActivityFragment launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        controller = Robolectric.buildActivity(MainActivityFragment.class, start).setup();
        // Each launch replaces both fields, and the helpers below always act on the newest
        // instance.
        return activity = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds plus looper time. It then fails
     * through assertTrue if done is still false. The sleep lets network and database threads
     * progress between drains.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens a screen from the options menu. */
    void open(int screen) {
        // screen is a menu item id. The assertion fails when the shadow reports the click as not
        // handled.
        assertTrue(shadowOf(activity).clickMenuItem(screen));
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This is the latest dialog shown in the current test. The cast fails if that dialog is not an
     * AlertDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Imports the bundled draws from a first start, leaving out the oldest skip. */
    void importDraws(int skip, boolean online) throws InterruptedException {
        // commit rather than apply, so the flag is written before launch reads it.
        AdUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("useOnline", online).commit();
        launch().findViewById(R.id.btnInsertInitialData).performClick();
        ((SeekBar) shadowOf(dialog()).getView()).setProgress(skip);
        accept();
        // No storage access yet: the task waits for the permission.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // dataSetupDone is the flag the import stores when it has finished.
        idleUntil(() -> AdUtils.getPrefs(activity).getBoolean("dataSetupDone", false));
    }

    static void accept() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    long count(String table) {
        // Only row 0, column 0 of the result is read and parsed as a long. table is joined
        // straight into the SQL text.
        return Long.parseLong(AdUtils.query(activity, MainActivityFragment.gameConfig, MainActivityFragment.DB_NAME, "select count(*) from " + table).get(0)[0]);
    }
}
