/*
 * Shows one pager page per channel tab fetched from the server. onViewCreated builds a
 * TabLayoutMediator and starts the tab request. On success the tab list is replaced, one
 * VideoListFragment is built per tab in the same order, and the pager adapter is set before the
 * mediator is attached. The mediator labels each tab from tabs by position, so tabs and fragments
 * must keep the same length and order. It also offers handleBackPress, the double-press check used
 * by the activity.
 */
package com.milavia.mango.video.home;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.databinding.FragmentHomeBinding;
import com.milavia.mango.video.entity.HomeTab;
import com.milavia.mango.video.net.ApiClient;
import com.milavia.mango.video.net.ApiError;
import com.milavia.mango.video.net.ErrorHandler;
import com.milavia.mango.video.net.ResponseCallback;
import com.milavia.youliao.video.R;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class HomeFragment extends BaseFragment {
    private FragmentHomeBinding binding;

    private HomePagerAdapter adapter;

    private List<BaseFragment> fragments = new ArrayList<>();
    private List<HomeTab> tabs = new ArrayList<>();
    private TabLayoutMediator tabMediator;
    private long lastBackPressTime;

    /**
     * attach comes last because TabLayoutMediator requires the pager to have an adapter when
     * attached.
     */
    private void setupPager() {
        fragments.clear();

        for (HomeTab tab : tabs) {
            fragments.add(VideoListFragment.newInstance(tab.channelId));
        }
        adapter = new HomePagerAdapter(this, fragments);
        binding.viewPager.setAdapter(adapter);

        tabMediator.attach();
    }

    public static HomeFragment newInstance() {

        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadTabs() {
        // No extra parameters are passed; the pair carries the query map and request body for the
        // call.
        Pair<Map<String, Object>, RequestBody> pair = ApiClient.buildParams(null);
        ApiClient.request(ApiClient.getService().fetchTabs(pair.first, pair.second), new ResponseCallback<List<HomeTab>>() {
            @Override
            public void onSuccess(List<HomeTab> data) {
                // A null reply leaves the current tabs and pager untouched.
                if (data == null) {
                    return;
                }
                tabs.clear();
                tabs.addAll(data);
                // 设置viewPager
                setupPager();
            }

            @Override
            public void onError(ApiError error) {
                ErrorHandler.handle(this, error);
            }

            @Override
            public void onFailure(Throwable throwable, boolean isNetworkError) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabMediator = new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            // 展示自定义view
            tab.setCustomView(createTabView(tabs.get(position).name));
        });
        loadTabs();
    }

    /**
     * Returns true to consume the press. Example: with lastBackPressTime 0, a press at 10000 ms
     * gives 10000 > 2000, so it stores 10000, shows the toast and returns true. A press at 11500
     * gives 1500, so it returns false and back proceeds. A gap of exactly 2000 also returns false.
     */
    public boolean handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showToast(getString(R.string.click_again_to_exit));
            return true;
        }
        return false;
    }

    private View createTabView(String text) {
        // 加载视图
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab, binding.tabLayout, false);
        ((TextView) tabView.findViewById(R.id.tab_name)).setText(text);
        // item width

        int width = getResources().getDisplayMetrics().widthPixels / 6;
        // Each tab is one sixth of the screen width, so 1080 px gives 180 px. Layout params exist
        // because the view was inflated with tabLayout as parent.
        tabView.getLayoutParams().width = width;

        return tabView;
    }
}
