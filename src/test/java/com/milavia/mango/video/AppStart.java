/*
 * Builds SplashActivity, prints its window and the privacy dialog, and presses the dialog's
 * positive button. It then builds MainActivity from the intent the splash started and prints that
 * screen once the feed list has rows. The texts helper flattens each window's view tree into
 * bracketed strings on standard output, and nothing is asserted.
 */
package com.milavia.mango.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.youliao.video.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start (see README): the launcher activity run under Robolectric against the stub API server,
 * agreeing to the privacy dialog as a new user would, printing what each screen shows.
 */
public class AppStart extends Host {

    /**
     * Depth-first walk. An INVISIBLE or GONE view adds nothing, and neither do its children. A
     * TextView, which includes buttons, adds " [text]" and its children are not visited. Any other
     * ViewGroup joins its children's results in child order. For example, a visible layout holding
     * TextViews "A" and "B" gives " [A] [B]".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return " [" + ((TextView) view).getText() + "]";
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private static void print(String screen, View view) {
        System.out.println(screen + ":" + texts(view));
    }

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("SplashActivity", splash.getWindow().getDecorView());
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        print("Privacy dialog", privacy.getWindow().getDecorView());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One second of main-looper time lets the splash's delayed start of the next activity run;
        // SplashActivityTest pins that delay to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Passing the intent the splash actually started means MainActivity sees the same
        // component and extras.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The feed arrives from the server on another thread, so the looper is advanced until the
        // list exists and has laid out at least one row.
        waitFor(() -> main.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() > 0);
        print("MainActivity", main.getWindow().getDecorView());
    }
}
