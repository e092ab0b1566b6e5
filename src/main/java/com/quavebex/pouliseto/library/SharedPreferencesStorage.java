package com.quavebex.pouliseto.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store of the app (login, tokens, flags). It has its own preferences file,
 * because "MyPrefs" is emptied on every start.
 */
public class SharedPreferencesStorage {
    private static final String PREFERENCES_NAME = "PoulisetoStorage";

    private static SharedPreferencesStorage sInstance;
    private Context mContext;

    /**
     * One instance per process; every call swaps in the caller's application context.
     */
    public static synchronized SharedPreferencesStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesStorage();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void set(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
