/*
 * Exercises the player across the home feed and VideoDetailActivity. feed builds MainActivity,
 * taps the first row's prepare view and waits until the shared "video" player plays h1. detail
 * builds the detail activity from an intent and waits for the player placed in its player_frame to
 * play. newDetail makes that intent for h1 as a fresh open. The helpers fill mc, rv and d, which
 * row, fullScreen and the assertions then read, so a helper must run first. The test also listens
 * to play states, appending each to s.
 */
package com.milavia.mango.video;

import static org.junit.Assert.*;
import static com.milavia.mango.video.net.VideoRepository.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.milavia.mango.video.entity.*;
import com.milavia.mango.video.home.*;
import com.milavia.mango.video.player.custom.ui.*;
import com.milavia.mango.video.videoplayer.player.*;
import com.milavia.youliao.video.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PlayerTest extends Host implements VideoPlayer.OnStateChangeListener {
    /**
     * Each state is appended as "n,", so the expected string lists states in the order they were
     * reported.
     */
    String s = "";
    ActivityController<MainActivity> mc;
    RecyclerView rv;
    VideoDetailActivity d;

    /**
     * Each row view's tag is taken to be its VideoViewHolder. findViewByPosition gives null for a
     * position that is not laid out, so i must be on screen.
     */
    VideoAdapter2.VideoViewHolder row(int i) {
        return (VideoAdapter2.VideoViewHolder) rv.getLayoutManager().findViewByPosition(i).getTag();
    }

    public void onPlayerModeChanged(int m) {
    }

    public void onPlayStateChanged(int st) {
        s += st + ",";
    }

    <T> T of(ViewGroup g, Class<T> k) {
        // Callers must pass a group that holds a k as a direct child; the loop stops only on a
        // match and returns the first one.
        for (int i = 0; ; i++) if (k.isInstance(g.getChildAt(i))) return k.cast(g.getChildAt(i));
    }

    boolean plays(VideoPlayer p, String id) {
        return p.isPlaying() && ("http://localhost/media/" + id + ".mp4").equals(getField(p, "mUrl"));
    }

    /**
     * 0 and 1 are ACTION_DOWN and ACTION_UP, all at (50, 50). So (0, 1) is one tap and (0, 1, 0,
     * 1) a double tap, with 50 ms of clock between events keeping the two taps close enough
     * together.
     */
    void touch(View v, int... actions) {
        for (int a : actions) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 50, 50, 0));
            SystemClock.sleep(50);
        }
    }

    void fullScreen(VideoPlayer p) {
        // The third child of the controller's first LinearLayout is taken to be the full-screen
        // button.
        of(of(p, VideoController.class), LinearLayout.class).getChildAt(2).performClick();
    }

    VideoPlayer feed() {
        mc = buildActivity(MainActivity.class).setup();
        waitFor(() -> (rv = mc.get().findViewById(R.id.recycler_view)) != null && rv.getChildCount() > 0);
        row(0).prepareView.performClick();
        VideoPlayer p = PlayerManager.getInstance().getPlayer("video");
        waitFor(() -> plays(p, "h1"));
        return p;
    }

    VideoPlayer detail(Intent i) {
        d = buildActivity(VideoDetailActivity.class, i).setup().get();
        ViewGroup f = d.findViewById(R.id.player_frame);
        waitFor(() -> f.getChildCount() > 0 && ((VideoPlayer) f.getChildAt(0)).isPlaying());
        return (VideoPlayer) f.getChildAt(0);
    }

    VideoPlayer newDetail() {
        Video v = new Video();
        v.id = "h1";
        v.title = "City dawn";
        v.author = new Author();
        v.author.name = "Ann";
        return detail(new Intent().putExtra("extra", v).putExtra("is_new", true));
    }

    @Test
    public void feedRowPlaysThenRelatedAndIsReleasedWhenScrolledAway() {
        VideoPlayer p = feed();
        assertSame(row(0).playerContainer, p.getParent());
        assertEquals("h1", getHistory().get(0).id);
        // A click on the container leaves the player in state 3, playing.
        row(0).playerContainer.performClick();
        assertEquals(3, p.getCurrentPlayState());
        // After h1's 10 s of media the same player moves on to the related h2. The row retitles
        // itself and clears its author, then continues to h3.
        waitFor(() -> plays(p, "h2") && "Street food".contentEquals(row(0).titleView.getText()));
        assertEquals(0, row(0).authorView.length());
        waitFor(() -> plays(p, "h3"));
        rv.scrollToPosition(3);
        // Scrolling the row off screen must release the player back to state 0.
        waitFor(() -> p.getCurrentPlayState() == 0);
    }

    @Test
    public void playingRowLendsItsPlayerToTheDetailAndGetsItBack() {
        VideoPlayer p = feed();
        row(0).itemView.performClick();
        Intent i = shadowOf(mc.get()).getNextStartedActivity();
        // A row that is already playing opens the detail as not new and with share_view set, so
        // the detail must adopt the same player object.
        assertFalse(i.getBooleanExtra("is_new", true));
        assertTrue(i.getBooleanExtra("share_view", false));
        mc.pause();
        assertSame(p, detail(i));
        fullScreen(p);
        assertSame(d.findViewById(android.R.id.content), p.getParent());
        d.onBackPressed();
        // The first press leaves full screen. The second starts closing, but the activity only
        // reports finishing later, hence the waitFor.
        d.onBackPressed();
        assertFalse(d.isFinishing());
        waitFor(d::isFinishing);
        mc.resume();
        // Resuming the feed must put the player back into the row it came from.
        assertSame(row(0).playerContainer, p.getParent());
    }

    @Test
    public void detailPlaysCollectsPagesSwitchesThenPlaysRelated() {
        VideoPlayer p = newDetail();
        RecyclerView list = d.findViewById(R.id.recycler_view);
        // The detail's list pages four videos at a time, so one load-more brings it from 4 to 8.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        ((SmartRefreshLayout) d.findViewById(R.id.refresh_layout)).autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        list.getChildAt(0).performClick();
        assertEquals("Street food", ((TextView) d.findViewById(R.id.title_text)).getText());
        assertEquals(0, ((TextView) d.findViewById(R.id.author_name)).length());
        assertEquals("h2", getHistory().get(0).id);
        View collect = d.findViewById(R.id.collect_button);
        // Collect toggles: the first press stores the video as collected, the second removes it,
        // each with its own toast.
        collect.performClick();
        assertEquals("Collected", getTextOfLatestToast());
        assertTrue(isCollected("h2"));
        collect.performClick();
        assertEquals("Removed from collection", getTextOfLatestToast());
        assertFalse(isCollected("h2"));
        waitFor(() -> plays(p, "h2"));
        // h2 plays out and the detail moves on to the related h1, restoring its title.
        waitFor(() -> plays(p, "h1"));
        assertEquals("City dawn", ((TextView) d.findViewById(R.id.title_text)).getText());
    }

    @Test
    public void playStatesThroughPauseCompletionReplayError() {
        VideoPlayer p = newDetail();
        p.setOnStateChangeListener(this);
        p.pause();
        p.start();
        waitFor(() -> p.getCurrentPlayState() == 5);
        of(of(p, VideoController.class), CompletionComponent.class).performClick();
        waitFor(p::isPlaying);
        p.reset();
        p.setUrl("http://localhost/none");
        p.start();
        // The trace reads as follows. pause gives 4 and start gives 3. Playing to the end gives 5,
        // and the completion tap replays through 1, 2, 3. reset gives 0, and starting a URL with
        // no registered media gives -1.
        assertEquals("4,3,5,1,2,3,0,-1,", s);
    }

    @Test
    public void fullScreenLeftByBackKeyOrButtonAndTapGestures() {
        VideoPlayer p = newDetail();
        ViewGroup frame = (ViewGroup) p.getParent();
        VideoController c = of(p, VideoController.class);
        fullScreen(p);
        assertSame(d.findViewById(android.R.id.content), p.getParent());
        // 11 is the full-screen player mode and 10 the normal one.
        assertEquals(11, p.getCurrentPlayerState());
        d.onBackPressed();
        assertSame(frame, p.getParent());
        fullScreen(p);
        of(c, BackComponent.class).performClick();
        assertSame(frame, p.getParent());
        assertEquals(10, p.getCurrentPlayerState());
        touch(p, 0, 1);
        waitFor(c::isBarShown);
        // With the bars shown, a double tap pauses (state 4), and a second double tap resumes.
        touch(p, 0, 1, 0, 1);
        assertEquals(4, p.getCurrentPlayState());
        touch(p, 0, 1, 0, 1);
        assertTrue(p.isPlaying());
    }
}
