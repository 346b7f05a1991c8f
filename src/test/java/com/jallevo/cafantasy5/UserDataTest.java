/*
 * Tests the user's own entries and the preferences screen. enter saves an entry through UserDraws
 * directly, without the form. The success screen (item 8) sorts entries into prize tiers by
 * numbers matched. The data screen (item 9) backs up, deletes and restores entries. The
 * preferences screen (item 10) saves settings that the app and a later load read back, and can
 * drop all draw data. Item 13 opens the privacy policy.
 */
package com.jallevo.cafantasy5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.StatsSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class UserDataTest extends AppTest {
    void enter(String drawId, String date, String... numbers) {
        // Map.of keys 1 to 5 give the number positions, so exactly five numbers are needed; fewer
        // throw ArrayIndexOutOfBoundsException.
        new UserDraws(activity, MainActivityFragment.DB_NAME, MainActivityFragment.gameConfig, MainActivityFragment.purchases, null, null)
                .save(Map.of(1, numbers[0], 2, numbers[1], 3, numbers[2], 4, numbers[3], 5, numbers[4]), drawId, date, "", "", false);
    }

    String row(int container, int i) {
        return ((TextView) ((LinearLayout) activity.findViewById(container)).getChildAt(i)).getText().toString();
    }

    @Test
    public void eachTierCountsTheEntriesWithItsMatches() throws Exception {
        importDraws(0, false);
        // These are draw 120's numbers in another order, so all five match and the entry counts as
        // a 1st prize.
        enter("120", "1992-03-14", "34", "11", "24", "13", "31");
        enter("119", "1992-03-13", "10", "22", "24", "1", "2");
        // Against draw 118 this entry has one match. The 3rd-tier count therefore comes from the
        // draw 119 entry.
        enter("118", "1992-03-12", "12", "1", "2", "3", "4");
        enter("121", "1992-03-15", "1", "2", "3", "4", "5");
        open(8);
        assertEquals("1st prize (5 numbers): 1 2nd (4): 0 3rd (3): 1 4th (2): 0", row(R.id.successCategories, 0) + " "
                + row(R.id.successCategories, 1) + " " + row(R.id.successCategories, 2) + " " + row(R.id.successCategories, 3));
        // Rows run newest first. Draw 121 is not in the database, so its entry shows as not drawn
        // yet.
        assertTrue(row(R.id.successByDate, 0).endsWith("1 2 3 4 5: not drawn yet"));
        // Row 3 is the draw 118 entry. It has one match and counts in no tier.
        assertTrue(row(R.id.successByDate, 3).endsWith("1 matches"));
    }

    @Test
    public void backupDeleteAndRestoreBringTheSameEntriesBack() throws Exception {
        importDraws(0, false);
        enter("120", "1992-03-14", "34", "11", "24", "13", "31");
        enter("119", "1992-03-13", "10", "22", "24", "1", "2");
        open(9);
        TextView backup = activity.findViewById(R.id.btnBackup), restore = activity.findViewById(R.id.btnRestore),
                delete = activity.findViewById(R.id.btnDeleteUserArchive);
        // Restore stays disabled until a backup exists. Update is disabled because online use was
        // left off by importDraws.
        assertTrue(backup.isEnabled() && delete.isEnabled() && !restore.isEnabled());
        assertFalse(activity.findViewById(R.id.doInternetUpdate).isEnabled());
        backup.performClick();
        assertTrue(restore.isEnabled());
        delete.performClick();
        // Delete asks for confirmation before the entries go.
        accept();
        assertEquals(0, count("userdraws"));
        assertFalse(backup.isEnabled() || delete.isEnabled());
        restore.performClick();
        // Restoring twice still leaves two entries, so a second restore adds no copies.
        restore.performClick();
        assertEquals(2, count("userdraws"));
        assertTrue(backup.isEnabled());
        open(8);
        // The restored entries feed the success screen again, including the five-match entry.
        assertEquals("1st prize (5 numbers): 1", row(R.id.successCategories, 0));
    }

    @Test
    public void savedPreferencesLoadAgainAndTheAppReadsThem() throws Exception {
        importDraws(0, false);
        open(10);
        ((CheckBox) activity.findViewById(R.id.cbShowStats)).setChecked(false);
        ((EditText) activity.findViewById(R.id.etRangeStart)).setText("111");
        // Only the start field changed. The end field is saved with the value load put there.
        activity.findViewById(R.id.btnSaveUsrPref).performClick();
        idle();
        assertEquals("Preferences saved", ShadowToast.getTextOfLatestToast());
        assertFalse(StatsSettings.isStatsEnabled(activity));
        assertEquals(111, MainActivityFragment.getStatsRangeStart());
        // Draws 111 to 120 hold number 11 once, in draw 120.
        assertTrue(text(R.id.mainStats).contains("\n11: 1 *\n"));
        open(10);
        assertEquals("111", ((EditText) activity.findViewById(R.id.etRangeStart)).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbShowStats)).isChecked());
    }

    @Test
    public void goingOnWithoutDataEmptiesTheDraws() throws Exception {
        importDraws(0, false);
        open(10);
        // The preferences screen has its own button with this id; it asks for confirmation before
        // acting.
        activity.findViewById(R.id.btnUseWithoutData).performClick();
        accept();
        // Both the draws and summary tables are emptied.
        assertEquals(0, count("draws") + count("summary"));
        assertFalse(AdUtils.getPrefs(activity).getBoolean("usrChooseStats", true));
    }

    @Test
    public void goingOnWithoutDataStaysWhenTheDatabaseCanNotBeMade() {
        // A directory created at the database path keeps the database file from being opened.
        // mkdirs returning true shows that the directory was new.
        assertTrue(launch().getDatabasePath(MainActivityFragment.DB_NAME).mkdirs());
        open(10);
        activity.findViewById(R.id.btnUseWithoutData).performClick();
        accept();
        // The setup flag stays false when the database can't be made.
        assertFalse(AdUtils.getPrefs(activity).getBoolean("dataSetupDone", false));
    }

    @Test
    public void thePolicyScreenShowsTheText() {
        launch();
        open(13);
        assertTrue(text(R.id.tvPolicy).startsWith("Privacy policy\n"));
    }
}
