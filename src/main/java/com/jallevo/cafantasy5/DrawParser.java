/*
 * Stores one draw in the draws table after turning its text fields into a DrawInfo. The draw comes
 * as {drawId, date, numbers...}, and the game config decides how many numbers are read and whether
 * they are sorted.
 */
package com.jallevo.cafantasy5;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

/**
 * Stores one draw, given as {drawId, yyyy-MM-dd, n1, .., n5}, in the draws table.
 */
public class DrawParser {
    static class DrawInfo {
        String drawId;
        String drawDate;
        int[] numbers;
    }

    private final SQLiteDatabase db;

    DrawParser(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Reads the id from index 0, the date from index 1 and the numbers from index 2 on, so the
     * array must hold at least numbersPerDraw + 2 entries; a shorter array or a non-numeric value
     * throws before anything is stored.
     */
    DrawInfo parseDraw(String[] draw) {
        DrawInfo info = new DrawInfo();
        info.drawId = draw[0];
        info.drawDate = draw[1];
        info.numbers = new int[MainActivityFragment.gameConfig.settings.numbersPerDraw];
        for (int i = 0; i < info.numbers.length; i++)
            info.numbers[i] = Integer.parseInt(draw[i + 2]);
        // Sorting puts the stored columns in ascending order, e.g. 31 4 17 9 22 is stored as 4 9
        // 17 22 31 in n1..n5.
        if (MainActivityFragment.gameConfig.settings.sortNumbers)
            Arrays.sort(info.numbers);
        ContentValues values = new ContentValues();
        values.put("drawId", Integer.parseInt(info.drawId));
        values.put("drawDate", info.drawDate);
        for (int i = 0; i < info.numbers.length; i++)
            values.put("n" + (i + 1), info.numbers[i]);
        // With CONFLICT_REPLACE, a row that clashes with a stored one on a unique constraint
        // replaces it instead of failing the insert.
        db.insertWithOnConflict("draws", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return info;
    }
}
