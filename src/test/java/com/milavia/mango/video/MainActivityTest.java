/*
 * Checks MainActivity's bottom tabs and its back-key handling. The test object registers itself on
 * the default EventBus, so the two on methods record HomeRefreshEvent and TinyRefreshEvent in
 * arrival order. tap clicks a tab, drains the main looper, and requires that the tab is selected
 * and its fragment, found by tag, is visible. The back test puts the feed's shared "video" player
 * in full screen and presses back three times.
 */
package com.milavia.mango.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavia.mango.video.event.HomeRefreshEvent;
import com.milavia.mango.video.event.TinyRefreshEvent;
import com.milavia.mango.video.videoplayer.player.VideoPlayer;
import com.milavia.mango.video.videoplayer.player.PlayerManager;
import com.milavia.youliao.video.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends Host {
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(HomeRefreshEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(TinyRefreshEvent event) {
        events.add(event);
    }

    private void tap(int tab, String tag) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(tab).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
    }

    @Test
    public void tabsShowTheirFragmentAndTheShownHomeOrTinyTabRefreshes() {
        // Registering only inside this test, and unregistering in finally, keeps a failed
        // assertion from leaving this object on the process-wide bus for later tests.
        EventBus.getDefault().register(this);
        try {
            tap(R.id.news_tab, "news");
            tap(R.id.mine_tab, "mine");
            assertFalse(main.findViewById(R.id.news_tab).isSelected());
            assertFalse(main.getSupportFragmentManager().findFragmentByTag("news").isVisible());
            tap(R.id.tiny_tab, "tiny");
            // Switching to news, mine and tiny from another tab posts neither event.
            assertTrue(events.isEmpty());
            // The second tap lands on the tab already shown. The first recorded event must be
            // TinyRefreshEvent from that tap, and the second a HomeRefreshEvent from the home
            // taps.
            tap(R.id.tiny_tab, "tiny");
            tap(R.id.home_tab, "home");
            tap(R.id.home_tab, "home");
            assertEquals(TinyRefreshEvent.class, events.get(0).getClass());
            assertEquals(HomeRefreshEvent.class, events.get(1).getClass());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void backLeavesFullScreenFirstThenClosesOnASecondPressWithinTwoSeconds() {
        // The feed list existing is taken as the sign that the home screen has created the "video"
        // player fetched next.
        waitFor(() -> main.findViewById(R.id.recycler_view) != null);
        VideoPlayer<?> player = PlayerManager.getInstance().getPlayer("video");
        player.startFullScreen();
        // The first back press only leaves full screen, with no toast and no finish. The second
        // shows the press-again toast. The third, with no clock advance in between, finishes the
        // activity.
        main.onBackPressed();
        assertFalse(player.isFullScreen());
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertEquals(main.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
