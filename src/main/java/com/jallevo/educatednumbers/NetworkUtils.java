/*
 * Checks connectivity and sends form-encoded POST requests. If the system property SERVER_PROPERTY
 * is set, it replaces the server address passed in.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The connection state and the requests to the servers.
 */
public class NetworkUtils {
    /** System property that, when set, takes the place of every server address the app names. */
    public static final String SERVER_PROPERTY = "educatednumbers.server";

    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        // With no active network the manager returns null, which counts as not connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String serverUrl(String url) {
        // Returns url itself when the property is unset.
        return System.getProperty(SERVER_PROPERTY, url);
    }

    public static String post(String url, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url) + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 becomes an IOException, so callers handle server errors and
        // network failures in one catch.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // The whole answer is read into memory and decoded as UTF-8.
            in.transferTo(answer);
            return answer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
