/*
 * Tests the first start, menu navigation and the upgrade purchase. A fresh launch shows
 * InsertDataFragment. Each MainActivityFragment.SCREENS entry then opens the fragment class at the
 * same index, and the main stats area shows only for the first. The upgrade tests click the
 * upgrade button, pick the dialog's first item, and check the stored user level together with the
 * ad and upgrade views. They use either BillingHelper's unpaid answer or a subclass that reports
 * every purchase as paid.
 */
package com.jallevo.cafantasy5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.jallevo.educatednumbers.AdUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import billing.BillingHelper;

public class StartTest extends AppTest {
    /** The README's start: prints what the first screen shows. */
    @Test
    public void firstRunShowsInsertDataAndTheMenuOpensEachScreen() {
        launch();
        assertTrue(shown() instanceof InsertDataFragment);
        // Writes the title and both button labels to the test output.
        System.out.println(activity.getTitle() + ": [" + text(R.id.btnInsertInitialData) + "] [" + text(R.id.btnUseWithoutData) + "]");

        // The classes are index-aligned with SCREENS. Index 0 expects a plain Fragment, the only
        // screen where the main stats area stays visible.
        Class<?>[] screens = {Fragment.class, DrawListFragment.class, AllocationsFragment.class, CombinationsFragment.class,
                SuccessStatsFragment.class, DataInfoFragment.class, UserPreferencesFragment.class, PrivacyPolicyFragment.class};
        for (int i = 0; i < screens.length; i++) {
            open(MainActivityFragment.SCREENS[i]);
            assertEquals(screens[i], shown().getClass());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.mainStatsScreen).getVisibility());
        }
    }

    Fragment shown() {
        // This is the fragment now placed in the container view, or null if there is none.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    void buy() {
        activity.findViewById(R.id.popupWindowBtnUpgrade).performClick();
        // Item 0 is the first product listed; BillingHelper offers only one.
        shadowOf(dialog()).clickOnItem(0);
        idle();
    }

    @Test
    public void levelOneShowsTheAdAndTheUpgradeAndAnUnpaidPurchaseKeepsIt() {
        launch();
        open(5);
        assertEquals(View.VISIBLE, visibility(R.id.adBanner));
        assertEquals(View.VISIBLE, visibility(R.id.upgradeMsgContainer));
        assertEquals(View.GONE, visibility(R.id.hdrLastDraw));
        buy();
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        // Level 1 is also the default here, so this passes whether the level stayed stored at 1 or
        // was never stored.
        assertEquals(1, AdUtils.getPrefs(activity).getInt("savedUserLevel", 1));
    }

    @Test
    public void aPaidUpgradeGivesLevelFourWithoutAds() {
        // The helper is swapped after launch and before buy, so the upgrade click uses it.
        launch().billingHelper = new BillingHelper() {
            @Override
            public boolean purchase(Activity activity, String sku) {
                return true;
            }
        };
        open(5);
        buy();
        assertEquals(4, AdUtils.getPrefs(activity).getInt("savedUserLevel", 1));
        // The field is read again from the controller before the screen is reopened, and the
        // checks below use that instance.
        activity = controller.get();
        open(5);
        assertEquals(View.GONE, visibility(R.id.adBanner));
        assertEquals(View.GONE, visibility(R.id.upgradeMsgContainer));
        // At level 4 the last-draw column shows, where at level 1 it is gone.
        assertEquals(View.VISIBLE, visibility(R.id.hdrLastDraw));
    }
}
