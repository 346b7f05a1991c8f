/*
 * Starts the app by building the shared game config from the saved user level, then opens the
 * insert-data screen or the main statistics, depending on whether data setup was finished. Menu
 * items carry ids from SCREENS, and showScreen turns an id into a fragment or, for 0 and unknown
 * ids, into the number statistics drawn in the main view. New draws are fetched by updateDraws,
 * which runs from the UI through update and from UpdateReceiver's broadcast, and are stored
 * through DrawParser. The static getters read appContext and the colors, so they only give values
 * after onCreate has run.
 */
package com.jallevo.cafantasy5;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.AdManager;
import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.AdsConfig;
import com.jallevo.educatednumbers.ArchiveManager;
import com.jallevo.educatednumbers.CloudPreferences;
import com.jallevo.educatednumbers.DateUtils;
import com.jallevo.educatednumbers.DeviceUtils;
import com.jallevo.educatednumbers.DrawServer;
import com.jallevo.educatednumbers.DrawTables;
import com.jallevo.educatednumbers.StatsOptions;
import com.jallevo.educatednumbers.StatsQueries;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.ResourceIds;
import billing.BillingHelper;

/**
 * The app's start: builds the game config, shows the insert-data screen until the user has chosen
 * to import the draws or go on without them, and shows the screens its options menu names.
 */
public class MainActivityFragment extends Activity {
    static final String DB_NAME = "jallevo.cafantasy5.db";
    /** Screen ids, in the order of R.array.screenTitles; 0 is the main statistics. */
    static final int[] SCREENS = {0, 3, 5, 6, 8, 9, 10, 13};

    /**
     * Set in onCreate and read statically by DrawParser, DrawManager and updateDraws, so these
     * need the activity to have been created first.
     */
    public static AdsConfig gameConfig;
    public static AdManager adManager;
    public static List<String> purchases = new ArrayList<>(), skuDetails;
    public static Map<Integer, String> drawCache = new HashMap<>();
    public static int listMode, versionCode;
    static Context appContext;
    static int[] primaryColors, secondaryColors;
    BillingHelper billingHelper = new BillingHelper();
    /**
     * The task handed to runWithPermission, kept until the permission answer comes back.
     */
    private AsyncTask<Void, ?, ?> taskAwaitingPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else because getAppId, getAppVersion and the stats range getters all
        // read appContext.
        appContext = getApplicationContext();
        setContentView(ResourceIds.MainLayoutId);
        SharedPreferences prefs = AdUtils.getPrefs(this);
        // The saved user level defaults to 1 when none is stored; the config has to exist before
        // showScreen, which reads its settings.
        gameConfig = new GenerateHelper().createConfig(prefs.getInt("savedUserLevel", 1), this, null);
        adManager = gameConfig.adManager;
        skuDetails = billingHelper.querySkuDetails();
        primaryColors = GenerateHelper.getTitleColors(this);
        secondaryColors = new int[]{getColor(R.color.statsColor)};
        try {
            // On failure versionCode keeps 0 and only the error is logged.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AdUtils.log("versionCode", e.toString());
        }
        // The first start, and any start after a re-import was requested, goes to the insert-data
        // screen until finishDataSetup stores dataSetupDone as true.
        if (prefs.getBoolean("dataSetupDone", false))
            showScreen(0);
        else
            showInsertData(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] titles = getResources().getStringArray(R.array.screenTitles);
        // The item id is the screen id and the order is its index, with the title taken from the
        // same index of R.array.screenTitles, so SCREENS and that array must stay in the same
        // order and length.
        for (int i = 0; i < SCREENS.length; i++)
            menu.add(Menu.NONE, SCREENS[i], i, titles[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only ids listed in SCREENS are handled here; any other item goes to the default
        // handling.
        if (Arrays.stream(SCREENS).anyMatch(screen -> screen == item.getItemId())) {
            showScreen(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showScreen(int id) {
        // Ids 3, 5, 6, 8, 9, 10 and 13 each map to their own fragment; 0 and any other id give
        // null and fall through to the main statistics below.
        Fragment screen = id == 3 ? new DrawListFragment() : id == 5 ? new AllocationsFragment() : id == 6 ? new CombinationsFragment()
                : id == 8 ? new SuccessStatsFragment() : id == 9 ? new DataInfoFragment() : id == 10 ? new UserPreferencesFragment()
                : id == 13 ? new PrivacyPolicyFragment() : null;
        if (screen != null) {
            show(screen);
            return;
        }
        // The statistics for the stored draw range are refreshed first, then listed with the
        // selection built for the "number" column.
        StatsQueries.refreshStats(this, gameConfig, DB_NAME, getStatsRangeStart(), getStatsRangeEnd(), "", "");
        showDrawStats(gameConfig.settings.numbersPerDraw, gameConfig.settings.maxNumber,
                StatsQueries.buildSelection(getStatsSelection(), new StatsOptions(gameConfig), false), false, null, true);
    }

    /** An empty fragment leaves the main statistics in view. */
    void show(Fragment screen) {
        getFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
        // Only a plain Fragment keeps the main statistics visible; any subclass, such as a screen
        // fragment, hides them.
        findViewById(R.id.mainStatsScreen).setVisibility(screen.getClass() == Fragment.class ? View.VISIBLE : View.GONE);
    }

    void showInsertData(boolean reImport) {
        Bundle args = new Bundle();
        if (reImport)
            args.putBoolean("reImportData", true);
        Fragment insertData = new InsertDataFragment();
        insertData.setArguments(args);
        show(insertData);
    }

    /** Screen 0: each number's hits in the stats range, the given (else the newest) draw's numbers marked. */
    public void showDrawStats(int numbersPerDraw, int maxNumber, String selection, boolean animate, Integer drawId, boolean switchScreen) {
        if (switchScreen) {
            show(new Fragment());
            selectMenuItem(0, false);
        }
        StringBuilder text = new StringBuilder();
        List<String> marked = new ArrayList<>();
        // The query has limit 1, so the loop runs at most once: for the given drawId or, when
        // drawId is null, the draw with the highest id. With no matching draw, no header is
        // written and nothing is marked.
        for (String[] draw : AdUtils.query(this, gameConfig, DB_NAME, "select * from draws " + (drawId == null ? "" : "where drawId = ? ")
                + "order by drawId desc limit 1", drawId == null ? null : new String[]{String.valueOf(drawId)})) {
            text.append(draw[0]).append("  ").append(DateUtils.formatDate(draw[1])).append('\n');
            // Columns 2 to 2 + numbersPerDraw hold the numbers; with 5 numbers per draw that is
            // columns 2..6, i.e. n1..n5. They stay as text, so the marks below compare the
            // statistic's first column as text.
            marked = Arrays.asList(draw).subList(2, 2 + numbersPerDraw);
        }
        // Each statistic row gives a number and its count, and a star follows each number of the
        // shown draw, e.g. "17: 42 *".
        for (String[] stat : AdUtils.query(this, gameConfig, DB_NAME, selection))
            text.append(stat[0]).append(": ").append(stat[1]).append(marked.contains(stat[0]) ? " *\n" : "\n");
        ((TextView) findViewById(R.id.mainStats)).setText(text);
    }

    /**
     * Sets the activity title to the title of the matching screen; an id not in SCREENS leaves the
     * title unchanged.
     */
    public void selectMenuItem(int screen, boolean refresh) {
        for (int i = 0; i < SCREENS.length; i++)
            if (SCREENS[i] == screen)
                setTitle(getResources().getStringArray(R.array.screenTitles)[i]);
    }

    /** Saves the user's choice; a re-import goes back to the insert-data screen. */
    public void finishDataSetup(boolean usedData, boolean reImport) {
        // A re-import stores dataSetupDone as false, so a later start also opens the insert-data
        // screen again; the current versionCode is kept as storedVersionNumber.
        AdUtils.getPrefs(this).edit().putBoolean("usrChooseStats", usedData).putBoolean("dataSetupDone", !reImport)
                .putInt("storedVersionNumber", versionCode).apply();
        if (reImport)
            showInsertData(false);
    }

    public void reInsertDrawData(Object caller, Object rootView, Object arg1, Object arg2) {
        showInsertData(true);
    }

    public void runWithPermission(AsyncTask<Void, ?, ?> task) {
        // Only one task waits at a time; a second call before the answer replaces the first.
        taskAwaitingPermission = task;
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The task runs on the thread pool only when the first permission was granted; the field
        // is cleared either way, so a denied task is dropped and is not run later.
        if (taskAwaitingPermission != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            taskAwaitingPermission.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        taskAwaitingPermission = null;
    }

    public void doInternetUpdate(Activity activity, ArchiveManager archiveManager, Button backup, Button restore, Button delete) {
        update(() -> archiveManager.initButtons(backup, restore, delete));
    }

    public void checkRemoteForNewDraw(Activity activity, String lastDrawId, View rootView, boolean showStats) {
        update(() -> showScreen(3));
    }

    /** Fetches new draws off the main thread, then tells the user and runs then. */
    void update(Runnable then) {
        // The fetch and the database writes run off the main thread; the toast and the follow-up
        // go back to the UI thread because views may only be touched there.
        new Thread(() -> {
            String message = updateDraws(this);
            runOnUiThread(() -> {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                then.run();
            });
        }).start();
    }

    /** Stores the draws the server holds after the newest stored one and says how it went. */
    static String updateDraws(Context context) {
        String lastDrawId = null, lastDrawDate = null;
        // The newest stored draw is the one with the highest drawId; on an empty table both values
        // stay null and are passed on as such.
        for (String[] last : AdUtils.query(context, gameConfig, DB_NAME, "select drawId, drawDate from draws order by drawId desc limit 1")) {
            lastDrawId = last[0];
            lastDrawDate = last[1];
        }
        JSONObject json = DrawServer.fetchNewDraws(context, "https://draws-server.example", getAppId(), lastDrawId, null, lastDrawDate, true);
        // No response, or one without the JsonRespDrawData array, leaves draws null, which selects
        // the error message below.
        JSONArray draws = json == null ? null : json.optJSONArray("JsonRespDrawData");
        SQLiteDatabase db = AdUtils.openDatabase(context, gameConfig, DB_NAME);
        DrawParser parser = new DrawParser(db);
        DrawParser.DrawInfo newest = null;
        // Each draw is stored in array order, and newest ends up as the last one parsed.
        for (int i = 0; draws != null && i < draws.length(); i++)
            newest = parser.parseDraw(draws.optJSONObject(i).optString("drawdata").split("#"));
        // The summary is only rebuilt when at least one draw was stored.
        if (newest != null)
            DrawTables.updateSummary(gameConfig, db);
        db.close();
        // Three outcomes: no data from the server, no new draws, or success naming the last stored
        // draw's id and formatted date.
        return draws == null ? context.getString(R.string.insInitDataProcCompletedErrorUpdate)
                : newest == null ? context.getString(R.string.checkForDrawsUpdateNoNewData)
                : MessageFormat.format(context.getString(R.string.checkForDrawsUpdateSuccess), newest.drawId + ", " + DateUtils.formatDate(newest.drawDate));
    }

    /** Answers UpdateScheduler's alarm by fetching new draws. */
    public static class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // goAsync keeps the broadcast alive after onReceive returns, until finish is called on
            // the worker thread once the update is done.
            PendingResult result = goAsync();
            new Thread(() -> {
                AdUtils.log("UpdateReceiver", updateDraws(context));
                result.finish();
            }).start();
        }
    }

    /**
     * The column name handed to StatsQueries.buildSelection for the main statistics.
     */
    public String getStatsSelection() {
        return "number";
    }

    public CloudPreferences getCloudPreferences() {
        return new CloudPreferences(this);
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public static int[] getPrimaryColors() {
        return primaryColors;
    }

    public static int[] getSecondaryColors() {
        return secondaryColors;
    }

    public static String getAppVersion() {
        return DeviceUtils.getAppVersionName(appContext);
    }

    public static String getAppId() {
        return appContext.getPackageName();
    }

    /** Analytics has no service here: the screen is logged. */
    public static void trackScreen(Activity activity, String screenName) {
        AdUtils.log("screen", screenName);
    }

    public static boolean isOnline() {
        return new CloudPreferences(appContext).isOnline();
    }

    /**
     * When nothing is stored, the range runs from 0 to CloudPreferences.DEFAULT_RANGE_END.
     */
    public static int getStatsRangeStart() {
        return new CloudPreferences(appContext).getStatsRangeStart();
    }

    public static int getStatsRangeEnd() {
        return new CloudPreferences(appContext).getStatsRangeEnd();
    }
}
