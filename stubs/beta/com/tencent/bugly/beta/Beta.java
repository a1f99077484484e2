package com.tencent.bugly.beta;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent Bugly's upgrade-check SDK. The real service needs an app id issued by
 * Tencent, which this project has no key for, so no update check is made.
 */
public class Beta {

    /**
     * Both arguments are ignored and nothing is initialised.
     */
    public static void init(Context context, boolean isDebug) {
        Log.i("video", "Beta stand-in: no update check is made");
    }
}
