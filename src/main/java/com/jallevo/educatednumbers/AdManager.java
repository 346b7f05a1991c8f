package com.jallevo.educatednumbers;

import android.view.View;

/**
 * Stand-in for the ad service: no ads are fetched, each screen's placeholder banner (R.id.adBanner)
 * is shown while the user's level shows ads and hidden otherwise.
 */
public class AdManager {
    public static AdManager create(RewardCallback callback) {
        return new AdManager();
    }

    public static void applyToView(boolean showAds, AdManager adManager, View rootView) {
        rootView.findViewById(R.id.adBanner).setVisibility(showAds && adManager != null ? View.VISIBLE : View.GONE);
    }
}
