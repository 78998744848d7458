/*
 * Static debug and error logging over android.util.Log, gated by one flag.
 */
package com.mivolor.util;

import android.util.Log;

/**
 * Writes to the Android log only while Constant.Config.DEVELOPER_MODE is true.
 */
public class Logger {

    private static final String TAG = "PIPClock";

    public static void logger(String message) {
        logger(TAG, message);
    }

    public static void logger(String tag, String message) {
        if (Constant.Config.DEVELOPER_MODE) {
            // String.valueOf lets a null message be logged as the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void printStackTrace(Exception e) {
        if (Constant.Config.DEVELOPER_MODE) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
