// Stand-in for Firebase Realtime Database's Query: a location with the REST protocol's
// orderBy/equalTo parameters.
package com.google.firebase.database;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Query {
    final String location;
    private final String parameters;

    Query(String location, String parameters) {
        this.location = location;
        this.parameters = parameters;
    }

    public Query orderByChild(String child) {
        // Replaces any earlier parameters here, while the library throws on a second orderBy call.
        return new Query(location, "orderBy=" + encode("\"" + child + "\""));
    }

    public Query equalTo(String value) {
        return new Query(location, parameters + "&equalTo=" + encode("\"" + value + "\""));
    }

    /** The REST URL that reads this query's data. */
    public String getRestUrl() {
        return location + ".json" + (parameters.isEmpty() ? "" : "?" + parameters);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
