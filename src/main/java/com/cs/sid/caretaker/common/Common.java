/*
 * Holds the logged-in user's wallet points in a static field and answers whether the device has an
 * active, connected network.
 */
package com.cs.sid.caretaker.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {
    /** The wallet points of the user logged in. */
    public static String points;

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or a null active network both count as offline, so callers get false
        // rather than an exception.
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }
}
