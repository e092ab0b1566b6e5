/*
 * Holds the preference key under which the push token is stored.
 */
package com.quavebex.pouliseto.push;

public class PoulisetoInstanceIdService   {
    private static final String TAG = "PoulisetoInstanceIdService";

    public static final String TOKEN_KEY = "gcm_token";

}
