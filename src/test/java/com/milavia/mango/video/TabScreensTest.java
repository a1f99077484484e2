/*
 * Checks the tiny, news and mine tabs of MainActivity and VideoAdapter's edit mode. open builds a
 * fresh MainActivity, stores it in a, clicks a tab, and returns the recycler_view inside the
 * fragment with the given tag. click and assertDetail act on that same activity. assertDetail
 * takes the next started intent and requires VideoDetailActivity with a Video extra of the given
 * id. v builds a Video holding only an id.
 */
package com.milavia.mango.video;

import static android.os.Looper.getMainLooper;
import static com.milavia.mango.video.net.VideoRepository.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.home.*;
import com.milavia.mango.video.videoplayer.player.*;
import com.milavia.youliao.video.R;
import org.junit.Test;
import org.robolectric.*;

public class TabScreensTest extends Host {
    MainActivity a;

    RecyclerView open(int tab, String tag) {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(tab);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recycler_view);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void assertDetail(String id) {
        var i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, ((Video) i.getSerializableExtra("extra")).id);
    }

    static Video v(String id) {
        var x = new Video();
        x.id = id;
        return x;
    }

    @Test
    public void tinyPlaysInRowOpensDetailReloadsOnTab() {
        var r = open(R.id.tiny_tab, "tiny");
        waitFor(() -> r.getChildCount() > 0);
        var h = (VideoAdapter2.VideoViewHolder) r.findViewHolderForAdapterPosition(0);
        h.prepareView.performClick();
        var p = PlayerManager.getInstance().getPlayer("tiny_video");
        // State 3 means the tiny list's own "tiny_video" player is playing inside the tapped row.
        waitFor(() -> p.getCurrentPlayState() == 3);
        assertSame(h.playerContainer, p.getParent());
        h.itemView.performClick();
        assertDetail("t1");
        var d = (VideoAdapter2) r.getAdapter();
        // Replacing the first item and scrolling away gives the tab tap something to undo. Tapping
        // the tab already shown must reload the list, so t1 is back first, and scroll it to the
        // top.
        d.updateItem(0, v("z"));
        r.scrollToPosition(3);
        click(R.id.tiny_tab);
        waitFor(() -> d.getItem(0).id.equals("t1") && !r.canScrollVertically(-1));
    }

    @Test
    public void newsRowOpensDetail() {
        var r = open(R.id.news_tab, "news");
        waitFor(() -> r.getChildCount() > 0);
        r.getChildAt(0).performClick();
        assertDetail("n1");
    }

    @Test
    public void mineSwitchesListsOpensDetailDeletes() {
        // History is listed newest first, so the history list shows b and then a. The collections
        // list holds only c.
        saveHistory(v("a"));
        saveHistory(v("b"));
        var c = v("c");
        c.collected = true;
        updateCollect(c);
        var r = open(R.id.mine_tab, "mine");
        click(R.id.collections);
        r.getChildAt(0).performClick();
        assertDetail("c");
        click(R.id.history);
        click(R.id.edit);
        click(R.id.select_all);
        r.getChildAt(0).performClick(); // unselect b (newest)
        // Select all followed by deselecting b leaves only a selected, so deleting keeps b alone
        // in both the adapter and the stored history.
        click(R.id.delete);
        assertEquals(1, r.getAdapter().getItemCount());
        assertEquals("b", getHistory().get(0).id);
        assertEquals(1, getHistory().size());
    }

    @Test
    public void adapterEditModeRules() {
        var d = new VideoAdapter(RuntimeEnvironment.getApplication());
        var heard = new StringBuilder();
        // The listener receives the selection's size on each change, so heard collects one digit
        // per notification.
        d.setSelectionListener(s -> heard.append(s.size()));
        var x = v("x");
        d.setVideos(asList(x, v("y")));
        d.toggleSelectAll();
        d.toggleSelectAll();
        d.getSelected().add(x);
        d.deleteSelected();
        // The digits come from these calls. setVideos gives 0, select all gives 2, and the second
        // toggle gives 0. Adding x straight to getSelected notifies nothing but is still deleted,
        // which shows the returned set is the live one. deleteSelected gives the final 0.
        assertEquals("0200", heard.toString());
        assertEquals(1, d.getItemCount());
    }
}
