/*
 * Converts dp to pixels using the system display density, and removes a view from its parent.
 */
package com.milavia.mango.video.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class DisplayUtil {
    public static int dp(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, which
        // becomes 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Removes v from its parent, if it has one. */
    public static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
