/*
 * Hosts four tab fragments in one container, each kept under the tag "home", "tiny", "news" or
 * "mine". A tab click goes through selectTab, which updates the tab views and calls showFragment.
 * showFragment creates a tab's fragment on first use; after that it only shows that fragment and
 * hides the rest. Tapping the visible home or tiny tab again posts a refresh event on the default
 * EventBus instead. Back presses go to the shared player manager and then the home fragment before
 * the default, and destroying the activity releases that shared player.
 */
package com.milavia.mango.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.milavia.mango.video.base.BaseActivity;
import com.milavia.mango.video.databinding.ActivityMainBinding;
import com.milavia.mango.video.event.HomeRefreshEvent;
import com.milavia.mango.video.event.TinyRefreshEvent;
import com.milavia.mango.video.home.HomeFragment;
import com.milavia.mango.video.mine.MineFragment;
import com.milavia.mango.video.news.NewsFragment;
import com.milavia.mango.video.tiny.TinyFragment;
import com.milavia.mango.video.videoplayer.player.PlayerManager;
import com.milavia.mango.video.view.TabView;
import com.milavia.youliao.video.R;
import com.tencent.bugly.beta.Beta;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {

    private ActivityMainBinding binding;

    /**
     * Maps each tab view to its tag, and clicks from any other view are ignored. binding is read
     * only at click time, after onCreate has set it.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == binding.homeTab) {
                selectTab(view, "home");
            } else if (view == binding.tinyTab) {
                selectTab(view, "tiny");
            } else if (view == binding.newsTab) {
                selectTab(view, "news");
            } else if (view == binding.mineTab) {
                selectTab(view, "mine");
            }
        }
    };
    private TabView[] tabs;

    /**
     * An unknown tag throws IllegalArgumentException only when no fragment with that tag exists
     * yet.
     */
    private void showFragment(String name) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment found = fragmentManager.findFragmentByTag(name);
        if (found != null && found.isVisible()) {
            // 再次点击刷新
            if ("home".equals(name)) {
                EventBus.getDefault().post(new HomeRefreshEvent());
            } else if ("tiny".equals(name)) {
                EventBus.getDefault().post(new TinyRefreshEvent());
            }
            return;
        }
        // Adding a new fragment and switching visibility share one transaction and one commit.
        FragmentTransaction t = fragmentManager.beginTransaction();
        Fragment created = null;
        if (found == null) {
            switch (name) {
                case "home":
                    created = HomeFragment.newInstance();


                    break;
                case "tiny":
                    created = TinyFragment.newInstance();

                    break;
                case "news":
                    created = NewsFragment.newInstance();

                    break;
                case "mine":
                    created = MineFragment.newInstance();

                    break;
                default:
                    throw new IllegalArgumentException("no tag " + name);
            }

            t.add(R.id.fragment_container, created, name);
        }

        // Each fragment the manager already holds, other than the target, is hidden and capped at
        // STARTED so it is not resumed while hidden. The target is shown and may reach RESUMED.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment == null) {
                continue;
            }
            if (fragment == found || fragment == created) {
                t.show(fragment);
                t.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                t.hide(fragment);
                t.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        t.commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the player manager for "video", then for "tiny_video". When either
        // reports the press handled, nothing else runs.
        if (PlayerManager.getInstance().handleBackPressed("video")) {
            return;
        }
        if (PlayerManager.getInstance().handleBackPressed("tiny_video")) {
            return;
        }
        // The home fragment is found by tag, so its double-press check runs whichever tab is
        // visible. Its first press is consumed, and only a second press within two seconds falls
        // through to the default.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("home");
        if (fragment instanceof HomeFragment) {
            if (((HomeFragment)fragment).handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.homeTab.setup(R.drawable.ic_home, R.string.tab_home, true);
        binding.tinyTab.setup(R.drawable.ic_tiny_video, R.string.tab_tiny, true);
        binding.newsTab.setup(R.drawable.ic_tiny_video, R.string.tab_news, false);
        binding.mineTab.setup(R.drawable.sel_tab_mine, R.string.tab_mine, false);

        tabs = new TabView[4];
        tabs[0] = binding.homeTab;
        tabs[1] = binding.tinyTab;
        tabs[2] = binding.newsTab;
        tabs[3] = binding.mineTab;

        for (TabView tabView : tabs) {
            tabView.setOnClickListener(tabClickListener);
        }

        // Runs after tabs is filled, since selectTab iterates it, so home is the first tab shown.
        selectTab(binding.homeTab, "home");

        Beta.init(getApplicationContext(), false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PlayerManager.getInstance().release();
    }

    private void selectTab(View tab, String name) {
        for (TabView tabView : tabs) {
            if (tab == tabView) {
                tabView.select();
            } else {
                tabView.deselect();
            }
        }
        showFragment(name);

        // Swipe-back is off only while the tiny tab is selected.
        if (TextUtils.equals(name, "tiny")) {
            setSwipeBackEnabled(false);
        } else {
            setSwipeBackEnabled(true);
        }
    }

    @Override
    protected boolean canSwipeBack() {
        return true;
    }

}
