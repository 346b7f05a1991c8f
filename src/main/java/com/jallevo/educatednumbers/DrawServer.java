package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the draws server for the draws after the last stored one.
 */
public class DrawServer {
    /**
     * @return {"JsonRespDrawData":[{"drawdata":"id#date#n1#..#n5"}, ..]}, or null when the server
     * could not be asked
     */
    public static JSONObject fetchNewDraws(Context context, String url, String appId, String lastDrawId, String game, String lastDrawDate, boolean ascending) {
        Uri.Builder form = new Uri.Builder().appendQueryParameter("appId", appId).appendQueryParameter("drawId", lastDrawId)
                .appendQueryParameter("drawDate", lastDrawDate);
        try {
            return new JSONObject(NetworkUtils.post(url, "/draws", form.build().getEncodedQuery()));
        } catch (IOException | JSONException e) {
            AdUtils.log("fetchNewDraws", e.toString());
            return null;
        }
    }
}
