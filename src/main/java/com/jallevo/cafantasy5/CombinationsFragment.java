/*
 * Shows the combinations statistics screen and mirrors the allocations screen, with combinations
 * as the only enabled query. onCreateView inflates the layout, applies ads, shows or hides the
 * upgrade banner, hides locked views, and starts an ExtendedStats LoadTask sorted ascending by
 * lastAppearDrawID. Taps pass through ExtendedStats.handleClick: a returned options object
 * replaces the current one, while null opens the number context menu, which long presses also
 * open. The helper, state, options and root view are created in onCreateView and reused by clicks
 * and the export menu item, so those handlers need onCreateView to have run first.
 */
package com.jallevo.cafantasy5;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.CloudPreferences;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.ExtendedStats;
import com.jallevo.educatednumbers.FilterUtils;
import com.jallevo.educatednumbers.GameFilter;
import com.jallevo.educatednumbers.NumberMenu;
import com.jallevo.educatednumbers.UpgradeManager;

import java.text.MessageFormat;

public class CombinationsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {


    private ExtendedStats statsHelper;

    private ExtendedStats.QueryOptions queryOptions;
    private ExtendedStats.StatsState statsState;
    private View rootView;


    private void showContextMenu(View v) {
        // Search parameters come from a new UserDraws for this game's database. The menu is keyed
        // by the tapped view's id and filtered through the cloud preferences.
        UpgradeManager.SearchParams searchParams = new UserDraws(getActivity(), "jallevo.cafantasy5.db", MainActivityFragment.gameConfig, MainActivityFragment.purchases, null, rootView).getSearchParams();
        CloudPreferences cloudPreferences = ((MainActivityFragment) getActivity()).getCloudPreferences();
        NumberMenu.show(getActivity(), MainActivityFragment.gameConfig, searchParams, v.getId(), FilterUtils.buildFilter(cloudPreferences, new GameFilter(MainActivityFragment.gameConfig), true), cloudPreferences, null);
    }

    @Override
    public boolean onLongClick(View view) {
        showContextMenu(view);
        // false leaves the long press unconsumed, so a normal click can still follow and reach
        // onClick.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Reset before each handleClick call so the options it reads refer to the live activity
        // and root view.
        queryOptions.activity = getActivity();
        queryOptions.game = MainActivityFragment.gameConfig;
        queryOptions.dbName = "jallevo.cafantasy5.db";
        queryOptions.rootView = rootView;
        ExtendedStats.QueryOptions newOptions = ExtendedStats.handleClick(view.getId(), queryOptions, statsHelper, statsState);
        // On null the current options stay in place and the number menu opens. Otherwise the
        // returned options are kept for later taps.
        if (newOptions == null) {
            showContextMenu(view);
        } else {
            queryOptions = newOptions;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ExtendedStats.createOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Required for the fragment's options menu callbacks to be invoked.
        setHasOptionsMenu(true);
        ((MainActivityFragment) getActivity()).selectMenuItem(6, true);
        rootView = inflater.inflate(R.layout.extened_statistics_screen_combinations, container, false);
        // setupAds applies only showAds and does not read screen id 6.
        GenerateHelper.setupAds(MainActivityFragment.gameConfig, MainActivityFragment.adManager, rootView, 6);
        // A positive locked count fills the upgrade message and wires the button to the upgrade
        // dialog, using saved level 1 when none is stored. A count of zero hides the banner and
        // its separator.
        if (MainActivityFragment.gameConfig.features.lockedCount > 0) {
            ((TextView) rootView.findViewById(R.id.popupWindowTvUpgrade)).setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.gameConfig.features.lockedCount));
            ((Button) rootView.findViewById(R.id.popupWindowBtnUpgrade)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpgradeManager.showUpgradeDialog(getActivity(), ((MainActivityFragment) getActivity()).getBillingHelper(), MainActivityFragment.skuDetails, MainActivityFragment.purchases, null, AdUtils.getPrefs(getActivity()).getInt("savedUserLevel", 1), rootView);
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
        }

        // Views listed as locked for the game are set to GONE.
        ExtendedStats.setVisibility(rootView, MainActivityFragment.gameConfig.features.lockedViewIds, View.GONE);
        statsHelper = new ExtendedStats(getActivity());
        statsState = new ExtendedStats.StatsState();
        queryOptions = new ExtendedStats.QueryOptions();
        // Only the combinations query is switched on, ascending by last appearance.
        queryOptions.combinationsEnabled = true;
        queryOptions.combinationsOrder = "order by lastAppearDrawID";
        queryOptions.combinationsDescending = false;
        queryOptions.activity = getActivity();
        queryOptions.game = MainActivityFragment.gameConfig;
        queryOptions.dbName = "jallevo.cafantasy5.db";
        queryOptions.rootView = rootView;
        // statsHelper and statsState are shared with handleClick and DataExporter.exportStats.
        ExtendedStats.LoadTask task = new ExtendedStats.LoadTask(statsHelper, queryOptions, statsState, null);
        // Uses the thread pool so this load runs in parallel with other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryOptions, null, null);

        // Click and long-click listeners go on after the load starts; this fragment handles both.
        ExtendedStats.setClickListeners(rootView, this);
        ExtendedStats.setLongClickListeners(rootView, this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the export item is consumed here.
        if (item.getItemId() == R.id.actionBar_exportData) {
            DataExporter.exportStats(getActivity(), statsHelper, rootView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the combinations screen by its localized name.
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenCombinations));

    }

}
