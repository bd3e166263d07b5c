/*
 * Runs a database server on a port the system picks (port 0), puts its address in the
 * firebase.database.url system property for the app under test, and lets tests write and read JSON
 * by path. waitFor drives the main looper until the app has handled a reply.
 */
package com.cs.sid.caretaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import firebase.server.DatabaseServer;

/** The database stand-in on a free loopback port, the app pointed at it, and waits for replies. */
class LocalDatabase {
    final DatabaseServer server;
    private final String url;

    LocalDatabase() throws IOException {
        server = new DatabaseServer(0);
        server.start();
        url = "http://127.0.0.1:" + server.getPort();
        // This has to be set before the activity under test is built; a later instance overwrites
        // the property with its own port.
        System.setProperty("firebase.database.url", url);
    }

    void put(String path, String json) throws IOException {
        // A path maps to url/path.json, so put("History", json) writes the whole History object in
        // one request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path + ".json").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test at once, before the app reads data that was never
        // stored.
        assertTrue(connection.getResponseCode() == 200);
    }

    String get(String path) {
        try (InputStream in = new URL(url + "/" + path + ".json").openStream()) {
            // A path with no value reads back as the text null, which tests compare against to see
            // whether something was written.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 20 ms so replies can arrive on other threads, then idles the main
        // looper to run the callbacks they posted. If the condition already holds, it returns
        // without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
