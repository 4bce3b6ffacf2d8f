/*
 * Writes SDK info and error lines to Logcat under one tag.
 */
package com.obnorex.merge.util;

import android.util.Log;

/**
 * SDK 日志
 */
public final class LogInfo {

    private static final String TAG = "ObnorexMerge";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
