/*
 * Offers the upgrade products in a dialog and, after a completed purchase, saves the raised level
 * and restarts the activity.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import billing.BillingHelper;

/**
 * The upgrade to the full level, bought through the store's billing.
 */
public class UpgradeManager {
    /**
     * From this level on, FeatureLevels removes ads and locks.
     */
    public static final int FULL_LEVEL = 4;

    /** How many draws a search may list. */
    public static class SearchParams {
        public int maxDraws;
    }

    public static void showUpgradeDialog(Activity activity, BillingHelper billing, List<String> skuDetails, List<String> purchases, Runnable onUpgraded, int level, View rootView) {
        new AlertDialog.Builder(activity).setTitle(R.string.upgrade).setItems(skuDetails.toArray(new String[0]), (dialog, which) -> {
            String sku = skuDetails.get(which);
            if (billing.purchase(activity, sku)) {
                purchases.add(sku);
                // Math.max keeps a higher saved level, and commit writes synchronously, so the
                // recreated activity reads the new level.
                AdUtils.getPrefs(activity).edit().putInt("savedUserLevel", Math.max(level, FULL_LEVEL)).commit();
                activity.recreate();
            } else {
                Toast.makeText(activity, R.string.purchaseNotCompleted, Toast.LENGTH_LONG).show();
            }
        }).setNegativeButton(R.string.Cancel, null).show();
    }
}
