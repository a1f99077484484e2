/*
 * Shows the news channel as a list that can be refreshed and paged. BaseFragment's loadData fires
 * the first load once per view, and pull-to-refresh and load-more fire the later ones. All of them
 * go through the static loadChannel, which posts channel_id and load_type to the videos endpoint
 * and then ends the refresh, load-more and loading indicators. The result replaces the adapter's
 * list, or for load more is appended to it.
 */
package com.milavia.mango.video.news;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.databinding.FragmentVideoListBinding;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.home.VideoAdapter;
import com.milavia.mango.video.home.VideoDetailActivity;
import com.milavia.mango.video.net.ApiClient;
import com.milavia.mango.video.net.ApiError;
import com.milavia.mango.video.net.ErrorHandler;
import com.milavia.mango.video.net.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.RequestBody;

/**
 * Videos of channel "news" in VideoAdapter rows; a tap opens the detail page.
 */
public class NewsFragment extends BaseFragment {
    /**
     * Set in onCreateView; the loadChannel callbacks use its views when a response arrives.
     */
    private FragmentVideoListBinding binding;
    private VideoAdapter adapter;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned root to container.
        binding = FragmentVideoListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new VideoAdapter(getActivity());
        adapter.setItemClickListener((video, position) ->
                VideoDetailActivity.start(getActivity(), video, null, false, true));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);
        // Refresh sends load type 1 and replaces the list, while load more sends 0 and appends.
        binding.refreshLayout.setOnRefreshListener(layout -> load(1));
        binding.refreshLayout.setOnLoadMoreListener(layout -> load(0));
        // Load more is switched on here, so reaching the list end can trigger load(0).
        binding.refreshLayout.setEnableLoadMore(true);
    }

    @Override
    protected void loadData() {
        // Type 2 for the first load after each new view.
        load(2);
    }

    private void load(int loadType) {
        loadChannel(binding, "news", loadType, data -> {
            // Only type 0 appends; 1 and 2 both replace the list, so a refresh drops pages loaded
            // earlier.
            if (loadType == 0) {
                adapter.addVideos(data);
            } else {
                adapter.setVideos(data);
            }
        });
    }

    /**
     * Loads channelId (load_type 2 first, 1 refresh, 0 next page) into onData, then ends the
     * refresh / load more and the loading view. Also used by TinyFragment.
     */
    public static void loadChannel(FragmentVideoListBinding binding, String channelId, int loadType,
                                   Consumer<List<Video>> onData) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel_id", channelId);
        params.put("load_type", loadType);
        Pair<Map<String, Object>, RequestBody> pair = ApiClient.buildParams(params);
        // Runs on the main thread through ApiClient's callback executor, so the views below can be
        // updated directly.
        ApiClient.request(ApiClient.getService().fetchVideos(pair.first, pair.second),
                new ResponseCallback<List<Video>>() {
                    @Override
                    public void onSuccess(List<Video> data) {
                        // onData runs before the indicators end, and a null list is passed on
                        // unchanged.
                        onData.accept(data);
                        done();
                    }

                    @Override
                    public void onError(ApiError error) {
                        // ErrorHandler calls this callback's onFailure, which runs done, so an API
                        // error also ends the indicators.
                        ErrorHandler.handle(this, error);
                    }

                    @Override
                    public void onFailure(Throwable throwable, boolean isNetworkError) {
                        done();
                    }

                    // Calls both finish methods because the callback cannot tell whether a refresh
                    // or a load more started the request.
                    private void done() {
                        binding.refreshLayout.finishRefresh();
                        binding.refreshLayout.finishLoadMore();
                        // The loading view is hidden after every outcome, whether or not this was
                        // the first load.
                        binding.loadingView.setVisibility(View.GONE);
                    }
                });
    }
}
