/*
 * Base for the Robolectric tests. Once per test class it starts the server and publishes its
 * address. Before each test it registers every catalogue media URL with ShadowMediaPlayer so
 * players can prepare them. waitFor lets a test wait on work that completes on other threads. The
 * server is static and shared by all tests of a class, so a test that stops it leaves it stopped
 * for the rest of that class.
 */
package com.milavia.mango.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/**
 * The host's part, as a device would give it: the stub API server on a free local port with
 * api.base.url pointing at it, and every catalogue video registered with Robolectric's MediaPlayer
 * (10 s long, ready 100 ms after prepareAsync).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void registerMedia() {
        for (String url : server.mediaUrls()) {
            // DataSource.toDataSource keys the media info by the exact URL string, so a player
            // only finds it when given that same string.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 100));
        }
    }

    /** Lets the main looper's clock run in 50 ms steps until done holds; replies arrive from other threads. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is 10 s of wall time, while each pass advances the looper's clock by 50 ms.
        // A condition that needs 1 s of app time therefore takes about 20 passes. The 5 ms sleep
        // gives network threads real time to post their replies. Once wall time passes the
        // deadline, the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
