package com.milavia.mango.video.util;

import android.content.res.Resources;

public class DisplayUtil {
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
