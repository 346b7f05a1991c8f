/*
 * Shows the data management screen, whose five buttons all route through one onClick that
 * dispatches by view id. onCreateView wires the listeners, prepares the update button, creates the
 * ArchiveManager and initializes its three archive buttons, then shows server info. Backup and
 * internet update use that ArchiveManager instance. Restore and delete call static ArchiveManager
 * methods with the database name, the GenerateHelper flag and both color sets, and re-inserting
 * draw data is handed to the activity.
 */
package com.jallevo.cafantasy5;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.ArchiveManager;
import com.jallevo.educatednumbers.NetworkUtils;

public class DataInfoFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Created in onCreateView; backup and internet update read it. The listeners are set earlier,
     * but the view is only shown after being returned, so taps find it set.
     */
    ArchiveManager archiveManager;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBackup) {
            // Backup receives the same three buttons that initButtons was given.
            archiveManager.backup((Button) rootView.findViewById(R.id.btnBackup), (Button) rootView.findViewById(R.id.btnRestore), (Button) rootView.findViewById(R.id.btnDeleteUserArchive));
        } else if (view.getId() == R.id.btnRestore) {
            // Restore and delete work without the instance; they take the root view and colors
            // directly.
            ArchiveManager.restore(getActivity(), MainActivityFragment.gameConfig, "jallevo.cafantasy5.db", rootView, GenerateHelper.isEnabled, MainActivityFragment.getPrimaryColors(), MainActivityFragment.getSecondaryColors());
        } else if (view.getId() == R.id.btnDeleteUserArchive) {
            ArchiveManager.deleteArchive(getActivity(), MainActivityFragment.gameConfig, "jallevo.cafantasy5.db", rootView, GenerateHelper.isEnabled, MainActivityFragment.getPrimaryColors(), MainActivityFragment.getSecondaryColors());
        } else if (view.getId() == R.id.doInternetUpdate) {
            NetworkUtils myNetUtils = new NetworkUtils(getActivity());
            // Update runs only when a connection is reported. Otherwise a long toast shows the
            // no-internet title and message on two lines.
            if (myNetUtils.isConnected()) {
                ((MainActivityFragment) getActivity()).doInternetUpdate(getActivity(), archiveManager, (Button) rootView.findViewById(R.id.btnBackup), (Button) rootView.findViewById(R.id.btnRestore), (Button) rootView.findViewById(R.id.btnDeleteUserArchive));
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle) + "\n" + getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.btnReInsertDrawData) {
            ((MainActivityFragment) getActivity()).reInsertDrawData(null, null, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).selectMenuItem(9, true);
        // The layout must contain all five buttons, since each findViewById result is used without
        // a check.
        rootView = inflater.inflate(R.layout.data_info_main, container, false);
        // Only the showAds flag of the game config is applied.
        GenerateHelper.setupAds(MainActivityFragment.gameConfig, MainActivityFragment.adManager, rootView, 9);
        Button btnArchive = (Button) rootView.findViewById(R.id.btnBackup);
        // Every button uses this fragment as its listener; onClick branches on the id.
        btnArchive.setOnClickListener(this);
        Button btnRestore = (Button) rootView.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(this);
        Button btnUpdateInternet = (Button) rootView.findViewById(R.id.doInternetUpdate);
        btnUpdateInternet.setOnClickListener(this);
        Button btnDeleteArchive = (Button) rootView.findViewById(R.id.btnDeleteUserArchive);
        btnDeleteArchive.setOnClickListener(this);

        Button btnReInsertData = (Button) rootView.findViewById(R.id.btnReInsertDrawData);
        btnReInsertData.setOnClickListener(this);

        // Called before archiveManager exists, so it relies only on the activity, the button and
        // the root view.
        ArchiveManager.setupUpdateButton(getActivity(), btnUpdateInternet, rootView);

        archiveManager = new ArchiveManager(getActivity(), "jallevo.cafantasy5.db", MainActivityFragment.gameConfig, rootView, GenerateHelper.isEnabled);
        // Backup, restore and delete are handed to the archive manager here; the same three are
        // passed again on backup and update.
        archiveManager.initButtons(btnArchive, btnRestore, btnDeleteArchive);

        // Shows the stats server address together with the running app version.
        ArchiveManager.showServerInfo(getActivity(), rootView, "https://fantasy5-stats.example", MainActivityFragment.getAppVersion());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the data info screen view.
        MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDataInfo));
    }
}
