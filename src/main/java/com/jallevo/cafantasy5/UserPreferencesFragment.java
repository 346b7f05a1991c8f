/*
 * Shows and saves user preferences and lets the user change how draw data is set up. Saved
 * choices, the version shown and which data button appears all come from shared preferences. The
 * "use without data" path asks for confirmation, then tries several times to create an empty
 * database before finishing setup.
 */
package com.jallevo.cafantasy5;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.DatabaseCreator;
import com.jallevo.educatednumbers.DeviceUtils;
import com.jallevo.educatednumbers.UserPrefsViews;
import com.jallevo.educatednumbers.AdUtils;

public class UserPreferencesFragment extends Fragment implements OnClickListener {
	private View rootView;

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnSaveUsrPref) {
			// When save returns true, the activity is recreated. The toast and the switch to
			// screen 0 still run after that call.
			if (UserPrefsViews.save(rootView, AdUtils.getPrefs(getActivity())))
				//Refresh activity
				getActivity().recreate();		
			Toast.makeText(getActivity(), getString(R.string.saveUsrPrefWasDone), Toast.LENGTH_LONG).show();
			((MainActivityFragment) getActivity()).showScreen(0);
		} else if (view.getId() == R.id.btnInsertInitialData) {
			((MainActivityFragment) getActivity()).finishDataSetup(true, true);
		} else if (view.getId() == R.id.btnUseWithoutData){
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(getString(R.string.btnUseWithoutData).replace("\n", " "));
			dialog.setMessage(getString(R.string.useWithoutDataMsg));
			dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean bSuccess = false;
					// Up to 5 tries 200 ms apart, as this runs on the UI thread; the screen
					// switches only once creation succeeds.
					int availableTries = 5;
					do {
						try {
						DatabaseCreator.createWithoutData(getActivity(), "jallevo.cafantasy5.db", MainActivityFragment.gameConfig, null);
						bSuccess = true;
						} catch (SQLiteException e){
							e.printStackTrace();
							AdUtils.pause(200, null, null);
						}
					} while (!bSuccess && --availableTries > 0);
					if (bSuccess)
						((MainActivityFragment) getActivity()).finishDataSetup(false, false);
				}
			});
			dialog.setNegativeButton(getString(R.string.Cancel), 
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			});
			dialog.create().show();
						
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivityFragment) getActivity()).selectMenuItem(10, false);

		rootView = inflater.inflate(R.layout.user_pref,
				container, false);
		GenerateHelper.setupAds(MainActivityFragment.gameConfig, MainActivityFragment.adManager, rootView, 10);
		getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Button btnUserPrefSave = (Button) rootView.findViewById(R.id.btnSaveUsrPref);
		Button btnInsertData = (Button) rootView.findViewById(R.id.btnInsertInitialData);
		Button btnNoData = (Button) rootView.findViewById(R.id.btnUseWithoutData);
		btnUserPrefSave.setOnClickListener(this);

		SharedPreferences usrPrefs = AdUtils.getPrefs(getActivity());
		UserPrefsViews.load(getActivity(), MainActivityFragment.gameConfig, rootView, usrPrefs, DeviceUtils.getAppVersionName(getActivity()));
		
		// The stored version defaults to 0 when none was saved, and is shown next to the current
		// version code.
		int vCode = usrPrefs.getInt("storedVersionNumber", 0);
		//Determine if user has opted to load data
		//or proceed without them
		if (usrPrefs.getBoolean("usrChooseStats", true)){
			btnInsertData.setVisibility(View.GONE);
			btnNoData.setOnClickListener(this);
		} else {
			btnInsertData.setOnClickListener(this);
			btnNoData.setVisibility(View.GONE);
		}
		
		UserPrefsViews.showVersion(getActivity(), rootView, vCode, MainActivityFragment.versionCode);
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(), this.getResources().getString(R.string.screenUserPreferences));
	}

}
