package com.torbeRel.adapt.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the adapt layer.
 */
public class LOG {
    private static final String TAG_CC = "CC";
    /**
     * Level letters in the order of Log.VERBOSE (2) to Log.ERROR (6).
     */
    private static final String LEVELS = "vdiwe";

    public static void zz(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * level is a letter such as "i" or "e"; an unknown letter logs at debug level.
     */
    public static void zz(String tag, String msg, String level) {
        int index = LEVELS.indexOf(level);
        Log.println(index < 0 ? Log.DEBUG : Log.VERBOSE + index, tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void CC(String msg) {
        Log.d(TAG_CC, msg);
    }
}
