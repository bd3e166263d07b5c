// Stand-in for Firebase Realtime Database's DatabaseReference: writes go to the database's REST
// protocol with PUT, off the main thread.
package com.google.firebase.database;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference extends Query {
    DatabaseReference(String base, String path) {
        super(base + ("/" + path).replaceAll("/+", "/").replaceAll("/$", ""), "");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(location, path);
    }

    /**
     * Returns nothing and reports a failed write only in the log, whereas the Firebase client
     * returns a Task that completes when the write succeeds or fails.
     */
    public void setValue(Object value) {
        final byte[] body = new Gson().toJson(value).getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection =
                            (HttpURLConnection) new URL(location + ".json").openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.w("DatabaseReference", "setValue at " + location + ": HTTP " + connection.getResponseCode());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.w("DatabaseReference", "setValue at " + location + " failed", e);
                }
            }
        }).start();
    }

    /** The location's absolute URL. */
    @Override
    public String toString() {
        return location;
    }
}
