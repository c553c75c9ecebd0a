// Stand-in for MMKV (com.tencent.mmkv), not the library itself.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A key-value store kept in the SharedPreferences of the context given to initialize. A missing key
 * reads as the default: 0, 0f, or the default passed in.
 */
public class MMKV {
    private static final String PREFS_NAME = "mmkv_default";
    private static Context appContext;
    private static MMKV defaultInstance;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns nothing here, unlike the library, which returns its root directory.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultInstance = null;
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("MMKV.initialize(context) has not been called");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public int decodeInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public float decodeFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Returns nothing here; in the library, remove is the SharedPreferences.Editor method and
     * returns the editor.
     */
    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
