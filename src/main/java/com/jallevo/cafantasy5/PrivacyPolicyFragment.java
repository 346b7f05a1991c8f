/*
 * Shows the privacy policy page inside the app's menu layout, with ads, and marks menu item 13 as
 * selected. The screen is reported to tracking on start.
 */
package com.jallevo.cafantasy5;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jallevo.educatednumbers.PolicyPage;

public class PrivacyPolicyFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivityFragment) getActivity()).selectMenuItem(13, false);

		final View rootView = inflater.inflate(R.layout.privacy_policy, container, false);
		// Clears the keep-screen-on flag that the import screen may have left set.
		getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GenerateHelper.setupAds(MainActivityFragment.gameConfig, MainActivityFragment.adManager, rootView, 13);

		PolicyPage.show(rootView);
			
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(), this.getResources().getString(R.string.screenPrivacyPolicy));
	}

}
