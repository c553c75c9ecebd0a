/*
 * Static wrappers around android.util.Log that print only while isLog is true. One-argument forms
 * use the fixed tag "SensorLog", two-argument forms take the caller's tag, and the Object form
 * uses the caller's simple class name as the tag.
 */
package com.melrelix.radar.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Defaults to false, so every method here stays silent until some code sets this flag.
     */
    public static boolean isLog;
    public static void d(String msg) {
        if (isLog)
            Log.d("SensorLog", msg);
    }

    public static void e(String msg) {
        if (isLog)
            Log.e("SensorLog", msg);
    }

    public static void i(String msg) {
        if (isLog)
            Log.i("SensorLog", msg);
    }

    public static void e(Object object, String msg) {
        // The object must be non-null because getClass is called on it, but only while isLog is
        // true.
        if (isLog)
            Log.e(object.getClass().getSimpleName(), msg);
    }

    public static void d(String tag, String msg){
        if (isLog) {
            Log.d(tag, msg);
        }
    }
    public static void e(String tag, String msg){
        if (isLog) {
            Log.e(tag, msg);
        }
    }
    public static void i(String tag, String msg){
        if (isLog) {
            Log.i(tag, msg);
        }
    }

}
