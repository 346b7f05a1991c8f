/*
 * Hosts the draw list screen and acts as the DrawListHost that DrawList calls back into for saving
 * user draws, reloading statistics and holding a draw reference. On view creation it reads whether
 * statistics are enabled and sets up the list. If the user has chosen statistics, which is the
 * default, it turns on the options menu and loads the first page on the thread pool; otherwise it
 * only shows a message. Menu items add, search, check the server for a new draw when online, or
 * export draws.
 */
package com.jallevo.cafantasy5;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawList;
import com.jallevo.educatednumbers.DrawListHost;
import com.jallevo.educatednumbers.MessageDialog;
import com.jallevo.educatednumbers.StatsSettings;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawListHost {

    private View rootView;
    /**
     * Starts true and is replaced in onCreateView from StatsSettings. It is then passed to the
     * load task, add-draw and the remote check.
     */
    boolean showStats = true;
    /**
     * Set only through setDrawRef by DrawList; this fragment just stores and returns it.
     */
    private DrawList.DrawRef drawStore;

    @Override
    public void saveDraw(Map<Integer, String> properties, String drawId, String drawDate, String location, String title, boolean isTransientOnly) {
        // Each save builds a new UserDraws against this game's database.
        UserDraws userDraws = new UserDraws(getActivity(), "jallevo.cafantasy5.db", MainActivityFragment.gameConfig, MainActivityFragment.purchases, null, rootView);
        // location must be non-null. Any userDrawExists marker text is removed before saving, so a
        // location ending in that marker is stored without it.
        location = location.replace(getActivity().getResources().getString(R.string.userDrawExists), "");
        userDraws.save(properties, drawId, drawDate, location, title, isTransientOnly);
    }

    @Override
    public DrawList.DrawRef getDrawRef() {
        return drawStore;
    }

    @Override
    public void setDrawRef(DrawList.DrawRef ref) {
        drawStore = ref;
    }

    @Override
    public void loadStats() {
        // If gameConfig came from GenerateHelper.createConfig, drawsPerPage is 30 and the first
        // page requested is {0, 30}. The task also gets the online flag, purchases, draw cache and
        // showStats.
        DrawList.loadDrawsFromDBAsyncTask task = new DrawList.loadDrawsFromDBAsyncTask(getActivity(), MainActivityFragment.gameConfig, "jallevo.cafantasy5.db", "https://fantasy5-stats.example", rootView, this, MainActivityFragment.getPrimaryColors(), MainActivityFragment.getSecondaryColors(), MainActivityFragment.isOnline(), MainActivityFragment.purchases, MainActivityFragment.drawCache, MainActivityFragment.skuDetails, showStats, GenerateHelper.isEnabled);
        // Starts at offset 0 and loads one page, drawsPerPage draws of the game settings.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new int[][]{{0, MainActivityFragment.gameConfig.settings.drawsPerPage}, null, null});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DrawList.createOptionsMenu(getActivity(), menu, MainActivityFragment.gameConfig, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).selectMenuItem(3, false);
        // rootView is assigned before setup and loading because both draw into it.
        rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);
        // Read before DrawList.setup and loadStats, since both use the value.
        showStats = StatsSettings.isStatsEnabled(getActivity());
        GenerateHelper.setupAds(MainActivityFragment.gameConfig, MainActivityFragment.adManager, rootView, 3);

        DrawList.setup(getActivity(), MainActivityFragment.gameConfig, rootView, MainActivityFragment.skuDetails, MainActivityFragment.listMode, showStats);

        SharedPreferences savedUserValues = AdUtils.getPrefs(getActivity());
        // Defaults to true when never saved. When false, the options menu is never enabled and no
        // data loads; only the message dialog appears.
        boolean savedUsrChooseStats = savedUserValues.getBoolean("usrChooseStats", true);
        if (savedUsrChooseStats) {
            setHasOptionsMenu(true);
            loadStats();
        } else {
            MessageDialog.show(getActivity(), getString(R.string.noDataChosenMsg));
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled item returns true; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.actionBar_addNewDraw:
                // The two empty strings start the new draw with blank values.
                DrawList.addNewDraw(getActivity(), MainActivityFragment.gameConfig, "jallevo.cafantasy5.db", MainActivityFragment.getPrimaryColors(),
                        MainActivityFragment.getSecondaryColors(), "", "", rootView, this, showStats);
                return true;
            case R.id.actionBar_search:
                DrawList.search(getActivity(), MainActivityFragment.gameConfig, "jallevo.cafantasy5.db", rootView, this);
                return true;
            case R.id.actionBar_checkRemoteForNewDraw:
                // When offline the item is still consumed but does nothing.
                if (MainActivityFragment.isOnline()) {
                    ((MainActivityFragment) getActivity()).checkRemoteForNewDraw(getActivity(), DrawList.getLastDrawId(rootView), rootView, showStats);
                }
                return true;
            case R.id.actionBar_exportData:
                // Exports this game's draws from its database.
                DataExporter.exportDraws(getActivity(), MainActivityFragment.gameConfig, "jallevo.cafantasy5.db");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the draws list screen view.
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDrawslist));

    }
}
