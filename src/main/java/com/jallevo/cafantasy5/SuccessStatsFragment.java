/*
 * Shows success statistics by category and by date, with an upgrade prompt when some features are
 * locked. The view is inflated, then categories and ads are set up. The upgrade area is either
 * wired to the upgrade dialog or hidden. Finally, SuccessStats.loadStats fills the view from the
 * draw database.
 */
package com.jallevo.cafantasy5;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.UpgradeManager;
import com.jallevo.educatednumbers.SuccessStats;
import com.jallevo.educatednumbers.AdUtils;

import java.text.MessageFormat;

public class SuccessStatsFragment extends Fragment {
	SuccessStats.StatsListener statsCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivityFragment) getActivity()).selectMenuItem(8, false);

		final View rootView = inflater.inflate(R.layout.success_info_2, container, false);
		SuccessStats.setupCategories(MainActivityFragment.gameConfig, rootView, getString(R.string.successCat1), null, null);
		GenerateHelper.setupAds(MainActivityFragment.gameConfig, MainActivityFragment.adManager, rootView, 8);
			
		//Show upgrade message when an upgrade is offered
		if (MainActivityFragment.gameConfig.features.lockedCount > 0){
			TextView upgradeMsg = (TextView) rootView.findViewById(R.id.popupWindowTvUpgrade);
			upgradeMsg.setText(MessageFormat.format(
									getActivity().getString(R.string.purchaseMsgToUpgradeVersion), 
									MainActivityFragment.gameConfig.features.lockedCount));
	    	Button upgradeButton = (Button) rootView.findViewById(R.id.popupWindowBtnUpgrade);
	    	upgradeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user level is read from preferences when the button is pressed, with 1
					// when nothing is stored.
					UpgradeManager.showUpgradeDialog(getActivity(), 
						((MainActivityFragment) getActivity()).getBillingHelper(), 
						MainActivityFragment.skuDetails,
						MainActivityFragment.purchases, 
						null, 
						AdUtils.getPrefs(getActivity()).getInt("savedUserLevel", 1), 
						rootView);
				}
	    	});
		} else {
			//Hide upgrade button
			((ImageView) rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
			((LinearLayout) rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
		}
		
		((TextView) rootView.findViewById(R.id.tvSuccessInfoBySuccessCatTitle)).setText(Html.fromHtml(getString(R.string.successInfoBySuccessCatTitle)));
		((TextView) rootView.findViewById(R.id.tvSuccessInfoByDateTitle)).setText(Html.fromHtml(getString(R.string.successInfoByDateTitle)));

		// The locked count is also passed to loadStats, along with the callback field as it
		// stands.
		SuccessStats.loadStats(MainActivityFragment.gameConfig.features.lockedCount, this.getActivity(), MainActivityFragment.gameConfig, "jallevo.cafantasy5.db", rootView, statsCallback);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(), this.getResources().getString(R.string.screenSuccessStats));
	}
}
