/*
 * Stand-in for com.google.android.libraries.places.api.Places of the Places SDK (the served
 * versions need resources Debian's aapt cannot link). Only what the app calls: initialize,
 * isInitialized and createClient.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(apiKey);
    }
}
