/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.milavia.mango.video.util;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("video", msg);
    }
}
