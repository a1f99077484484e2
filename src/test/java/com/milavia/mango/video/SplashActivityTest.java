/*
 * Checks SplashActivity's consent flow. click presses a button on the newest dialog after
 * requiring that it is showing, drains the looper, and returns that dialog.
 * assertOpensMainAfterOneSecond requires that nothing has started by 900 ms and that MainActivity
 * has started, with the splash finishing, by 1000 ms. The tests cover agreeing, refusing
 * repeatedly, and a start made after consent was already stored through VideoRepository.
 */
package com.milavia.mango.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.milavia.mango.video.net.VideoRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SplashActivityTest extends Host {

    private static AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void assertOpensMainAfterOneSecond(SplashActivity splash) {
        // Checking at 900 ms and then at 1000 ms brackets the delay, so starting early or late
        // both fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartAsksForConsentThenOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(VideoRepository.isPrivacyAgreed());
        assertOpensMainAfterOneSecond(splash);
    }

    @Test
    public void disagreeingLoopsThroughTheExitDialogUntilItsCancelFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The flow here: refusing the privacy dialog shows the exit dialog. Its positive button
        // brings back a new privacy dialog, a different object from the first. Refusing that shows
        // the exit dialog again, and only that dialog's negative button finishes without storing
        // consent.
        AlertDialog privacy = click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(privacy, click(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(splash.isFinishing());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertFalse(VideoRepository.isPrivacyAgreed());
    }

    @Test
    public void laterStartSkipsTheDialog() {
        VideoRepository.agreePrivacy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog at all was shown once consent is already stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensMainAfterOneSecond(splash);
    }
}
