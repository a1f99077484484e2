/*
 * Drives the home screen of MainActivity against the local API server. It waits for three channel
 * tabs and checks each tab is a sixth of the screen wide. It then walks the first channel's feed
 * through its first page, a load-more, a pull-to-refresh, and a refresh made after the server is
 * stopped. Each gesture goes through SmartRefreshLayout's auto methods and is awaited with
 * waitFor. settle runs between gestures so the previous one has finished.
 */
package com.milavia.mango.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.milavia.youliao.video.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class HomeFeedTest extends Host {
    /**
     * JUnit makes a new test instance per test method, so every test gets a freshly set-up
     * activity.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets the refresh layout's delayed finish run before the next gesture. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void homeShowsTheChannelsEachAFeedThatLoadsRefreshesAndLoadsMore() {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Movies", text(tabs.getTabAt(2).getCustomView(), R.id.tab_name));
        // Integer division truncates: a 720 px wide display gives tabs 120 px wide.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 6, tabs.getTabAt(0).getCustomView().getLayoutParams().width);
        waitFor(() -> main.findViewById(R.id.recycler_view) != null);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // Counts follow the server's pages of four. The first page gives 4, a load-more appends
        // the channel's remaining 2 to make 6, and a refresh restarts at the first page so the
        // list holds 4 again.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The loading view must be gone once the first page is shown.
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
        settle();
        refresh.autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 6 && refresh.getState() == RefreshState.None);
        settle();
        refresh.autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 4 && refresh.getState() == RefreshState.None);
        // The tip reports how many videos the refresh brought, which is the 4 on the new first
        // page.
        assertEquals("4 new videos", text(main.getWindow().getDecorView(), R.id.refresh_tip));
        assertEquals("City dawn", text(list.getLayoutManager().findViewByPosition(0), R.id.title));
        settle();
        // With the server gone the refresh request fails, and the test only requires that the
        // layout still returns to RefreshState.None instead of staying in a refreshing state.
        server.stop();
        refresh.autoRefresh();
        waitFor(() -> refresh.getState() == RefreshState.None);
    }
}
