package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.Uri;


/**
 * Sends the stored push token to the draws server, so it can announce new draws.
 */
public class UpdateRegistration {
    public static void register(Context context, String appId, String url, boolean disableMessages) {
        String token = AdUtils.getPrefs(context).getString(PushUtils.TOKEN_KEY, null);
        if (token != null)
            PushUtils.send(url, new Uri.Builder().appendQueryParameter("appId", appId), token, disableMessages);
    }
}
