/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * before logging.
 */
package com.mintegral.msdk.base.utils;

import android.util.Log;

public final class LogUtil {
    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
