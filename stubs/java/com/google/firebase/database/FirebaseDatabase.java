// Stand-in for Firebase Realtime Database's client entry point: the database URL comes from the
// system property firebase.database.url (default: the stand-in server on this machine, port 9000).
package com.google.firebase.database;

public class FirebaseDatabase {
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url.replaceAll("/+$", "");
    }

    public static FirebaseDatabase getInstance() {
        // A new instance on every call, while the library returns one shared instance.
        return new FirebaseDatabase(System.getProperty("firebase.database.url", "http://127.0.0.1:9000"));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(url, path);
    }
}
