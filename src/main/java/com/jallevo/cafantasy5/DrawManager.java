package com.jallevo.cafantasy5;

import android.database.sqlite.SQLiteDatabase;

import com.jallevo.educatednumbers.DrawTables;

import org.json.JSONObject;

/**
 * Stores a draw that came in a push message and brings the summary up to date.
 */
public class DrawManager {
    static class InsertResult {
        int[] matchedNumbers;
    }

    private final SQLiteDatabase db;

    DrawManager(SQLiteDatabase db) {
        this.db = db;
    }

    /** payload: drawdata as the server's rows give it, "id#yyyy-MM-dd#n1#..#n5". */
    InsertResult insertDraw(JSONObject payload) {
        InsertResult result = new InsertResult();
        result.matchedNumbers = new DrawParser(db).parseDraw(payload.optString("drawdata").split("#")).numbers;
        DrawTables.updateSummary(MainActivityFragment.gameConfig, db);
        return result;
    }
}
