/*
 * Writes each message to the Android debug log under the given tag.
 */
package com.app.util.common;

import android.util.Log;

/**
 * 日志工具
 */
public final class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
