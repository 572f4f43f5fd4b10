/*
 * Sends messages to Android's Log: debug messages only while the static DEBUG flag is true, error
 * messages always.
 */
package gn.com.android.theme.utils;

import android.util.Log;

public class DebugUtil {
    public static boolean DEBUG = true;

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
