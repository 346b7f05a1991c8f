/*
 * Tests the draw list, the allocations table and the combinations table after a full bundled
 * import of 40 draws. list imports, opens the screen through a menu item and waits until the
 * container holds exactly the expected rows. Each row is a TextView whose tag is the draw id or
 * whose view id is the number or pair, and the assertions read those. menu fills a menu dialog's
 * EditTexts in order and accepts it, leaving the result to be checked on the list or in a toast.
 */
package com.jallevo.cafantasy5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class ListsTest extends AppTest {
    LinearLayout list(int id, int rows) throws Exception {
        importDraws(0, false);
        // The row count also picks the screen: the draws list uses item 3, 38 rows means item 5,
        // and any other count item 6.
        open(id == R.id.drawsList ? 3 : rows == 38 ? 5 : 6);
        // The container is null until the screen's fragment is built. The exact count keeps a
        // partly filled list waiting.
        idleUntil(() -> activity.findViewById(id) != null && ((LinearLayout) activity.findViewById(id)).getChildCount() == rows);
        return activity.findViewById(id);
    }

    static String row(LinearLayout list, int i) {
        return ((TextView) list.getChildAt(i)).getText().toString();
    }

    static String tags(LinearLayout list) {
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            tags.append(list.getChildAt(i).getTag()).append(' ');
        return tags.toString();
    }

    void menu(int item, String... values) {
        open(item);
        View form = shadowOf(dialog()).getView();
        for (int i = 0; i < values.length; i++)
            ((EditText) (form instanceof EditText ? form : ((LinearLayout) form).getChildAt(i))).setText(values[i]);
        accept();
    }

    @Test
    public void theNewestDrawsShowFirstWithTheirStats() throws Exception {
        LinearLayout list = list(R.id.drawsList, 30);
        // Only 30 of the 40 draws are listed, newest first, from 120 down to 91.
        assertTrue(tags(list).startsWith("120 119 ") && tags(list).endsWith(" 91 "));
        // For 11 13 24 31 34, the sum is 113, the odd numbers are 11, 13 and 31 (three), and the
        // even ones are 24 and 34 (two).
        assertTrue(row(list, 0).contains("11 13 24 31 34 (3 odd/2 even, sum 113)"));
    }

    @Test
    public void anEntryMarksItsDrawAndAnEmptyFieldIsRefused() throws Exception {
        LinearLayout list = list(R.id.drawsList, 30);
        // The fifth number is left blank, so the entry is refused and nothing is stored.
        menu(R.id.actionBar_addNewDraw, "119", "1992-03-13", "10", "22", "", "29", "34");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Give the draw id"));
        assertEquals(0, count("userdraws"));
        menu(R.id.actionBar_addNewDraw, "119", "1992-03-13", "10", "22", "24", "29", "34");
        // The entry is for draw 119, which is row 1 because draw 120 is row 0. The row count stays
        // at 30.
        idleUntil(() -> list.getChildCount() == 30 && row(list, 1).endsWith("[my entry]"));
        assertEquals(1, count("userdraws"));
    }

    @Test
    public void searchShowsTheDrawsHoldingTheNumbersAndExportWritesEveryDraw() throws Exception {
        LinearLayout list = list(R.id.drawsList, 30);
        // The numbers may come in any order. Only draws holding both 11 and 13 remain, newest
        // first, and this includes draw 87 from outside the 30 shown.
        menu(R.id.actionBar_search, "13 11");
        assertEquals("120 87 ", tags(list));
        open(R.id.actionBar_exportData);
        File csv = new File(activity.getFilesDir(), "draws.csv");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(csv.getPath()));
        List<String> lines = Files.readAllLines(csv.toPath());
        // The export covers all imported draws, not only the 30 listed, in ascending order with
        // draw 120 on the last line.
        assertEquals(41, lines.size());
        assertEquals("120,1992-03-14,11,13,24,31,34", lines.get(40));
    }

    @Test
    public void allocationsGiveEachNumbersCountAndLastDrawAndAHeaderSortsThem() throws Exception {
        LinearLayout table = list(R.id.statsTable, 38);
        // The row's view id is the number itself. Its text is number, count and last draw,
        // separated by four spaces: 11 came 9 times, last in draw 120.
        assertEquals("11    9    120", ((TextView) table.findViewById(11)).getText());
        // The first row starts as number 2. The first header click sorts ascending (1 first) and
        // the second descending (39 first).
        assertEquals(2, table.getChildAt(0).getId());
        View number = activity.findViewById(R.id.hdrNumber);
        number.performClick();
        idleUntil(() -> table.getChildAt(0).getId() == 1);
        number.performClick();
        idleUntil(() -> table.getChildAt(0).getId() == 39);
    }

    @Test
    public void combinationsGiveEachPairsCountAndLastDrawTheirDrawsAndExport() throws Exception {
        LinearLayout table = list(R.id.statsTable, 304);
        // A pair's view id is the two numbers written one after the other, so 11 and 13 give 1113.
        assertEquals("11-13    2    120", ((TextView) table.findViewById(1113)).getText());
        table.findViewById(1113).performLongClick();
        // A long click lists the draws holding the pair, newest first: 120 and 87, the same two
        // that the search found.
        CharSequence[] draws = shadowOf(dialog()).getItems();
        assertEquals(2, draws.length);
        assertTrue(draws[0].toString().startsWith("120  ") && draws[1].toString().startsWith("87  "));
        open(R.id.actionBar_exportData);
        // The file has one line more than the 304 rows of the table.
        assertEquals(305, Files.readAllLines(new File(activity.getFilesDir(), "statistics.csv").toPath()).size());
    }
}
