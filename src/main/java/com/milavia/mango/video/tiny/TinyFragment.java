/*
 * Lists the "tiny" channel with pull-to-refresh and load-more, and plays one video at a time
 * inside the tapped row. A single player, bound in PlayerManager as "tiny_video", carries back,
 * title, completion and gesture components. The prepareView field marks the row that owns the
 * player: onVideoPlay sets it, play checks it so a late URL fetch does nothing, and stopPlay
 * clears it and stops the player. Playback stops when the row scrolls away outside full screen, on
 * refresh, on another tap and before the detail screen opens.
 */
package com.milavia.mango.video.tiny;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.databinding.FragmentVideoListBinding;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.event.TinyRefreshEvent;
import com.milavia.mango.video.home.VideoAdapter2;
import com.milavia.mango.video.home.VideoDetailActivity;
import com.milavia.mango.video.listener.ItemClickListener;
import com.milavia.mango.video.listener.PlayClickListener;
import com.milavia.mango.video.net.ApiClient;
import com.milavia.mango.video.net.VideoRepository;
import com.milavia.mango.video.news.NewsFragment;
import com.milavia.mango.video.player.custom.ui.BackComponent;
import com.milavia.mango.video.player.custom.ui.CompletionComponent;
import com.milavia.mango.video.player.custom.ui.GestureComponent;
import com.milavia.mango.video.player.custom.ui.PrepareView;
import com.milavia.mango.video.player.custom.ui.TitleView;
import com.milavia.mango.video.player.custom.ui.VideoController;
import com.milavia.mango.video.util.DisplayUtil;
import com.milavia.mango.video.videoplayer.player.PlayerManager;
import com.milavia.mango.video.videoplayer.player.VideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Short videos of channel "tiny", played in their rows by the player bound as "tiny_video".
 */
public class TinyFragment extends BaseFragment implements PlayClickListener<Video>,
        ItemClickListener<Video> {
    private FragmentVideoListBinding binding;
    private VideoAdapter2 adapter;
    private VideoPlayer<VideoController> player;
    private VideoController controller;
    private TitleView titleView;
    // Prepare view of the row holding (or fetching for) the player, else null.
    private PrepareView prepareView;

    public static TinyFragment newInstance() {
        return new TinyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so onRefresh only arrives while
        // binding is set.
        EventBus.getDefault().register(this);
        binding = FragmentVideoListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new VideoAdapter2(getActivity());
        adapter.setPlayClickListener(this);
        adapter.setItemClickListener(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                        // The playing row scrolled away; full screen keeps playing.
                        PrepareView rowView = ((VideoAdapter2.VideoViewHolder) view.getTag()).prepareView;
                        // Only the row holding the player stops it. In full screen the player has
                        // left the row for the activity's content view, so the row leaving the
                        // screen does not matter.
                        if (rowView == prepareView && !player.isFullScreen()) {
                            stopPlay();
                        }
                    }
                });
        binding.refreshLayout.setOnRefreshListener(layout -> {
            stopPlay();
            load(1);
        });
        binding.refreshLayout.setOnLoadMoreListener(layout -> load(0));
        binding.refreshLayout.setEnableLoadMore(true);

        player = new VideoPlayer<>(getActivity());
        // Binding under the same tag again, as happens when the view is recreated, replaces the
        // earlier player in the manager's map.
        PlayerManager.getInstance().bind(player, "tiny_video");
        controller = new VideoController(getActivity());
        controller.addComponents(new BackComponent(getActivity()));
        controller.addComponents(titleView = new TitleView(getActivity()));
        controller.addComponents(new CompletionComponent(getActivity()));
        // Added last, but addComponents places it at index 0, so gestures sit under the back,
        // title and completion views.
        controller.addComponents(new GestureComponent(getActivity()));
        // Done after all components are added, so each of them gets the player's current state and
        // mode from setVideoController.
        player.setVideoController(controller);
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume only acts on a paused player, so a row that stopPlay has stopped is not restarted
        // here.
        player.resume();
    }

    @Override
    protected void loadData() {
        load(2);
    }

    private void load(int loadType) {
        NewsFragment.loadChannel(binding, "tiny", loadType, data -> {
            // Load more (0) appends; refresh (1) and the first load (2) both replace the list.
            if (loadType == 0) {
                adapter.appendVideos(data);
            } else {
                adapter.setVideos(data);
            }
        });
    }

    @Subscribe
    public void onRefresh(TinyRefreshEvent event) {
        binding.recyclerView.scrollToPosition(0);
        binding.refreshLayout.autoRefresh();
    }

    @Override
    public void onVideoPlay(Video video, int position) {
        stopPlay();
        VideoAdapter2.VideoViewHolder holder =
                (VideoAdapter2.VideoViewHolder) binding.recyclerView.findViewHolderForAdapterPosition(position);
        // Set before any fetch, so play can tell whether this tap is still the current one.
        prepareView = holder.prepareView;
        prepareView.show();
        if (TextUtils.isEmpty(video.url)) {
            // video is the adapter's item, so the URL is kept for the next tap.
            ApiClient.fetchPlayUrl(video.id, url -> {
                video.url = url;
                play(video, holder);
            });
        } else {
            play(video, holder);
        }
    }

    /**
     * Plays video in holder's row, unless a later tap, refresh or scroll reset that row meanwhile.
     */
    private void play(Video video, VideoAdapter2.VideoViewHolder holder) {
        // Example: tap row 2 while its URL is being fetched, then tap row 5. prepareView is now
        // row 5's, so row 2's late callback returns here. A refresh or a scroll-away sets
        // prepareView to null, with the same effect.
        if (holder.prepareView != prepareView) {
            return;
        }
        // The player may still sit in another row's container, and a view that has a parent cannot
        // be added elsewhere.
        DisplayUtil.detach(player);
        // Index 0 as in the feed; -1 is MATCH_PARENT.
        holder.playerContainer.addView(player, 0, new ViewGroup.LayoutParams(-1, -1));
        // reset drops the previous row's prepare view and hides the bar; stayInRow true leaves
        // this row's prepare view in place and only feeds it states.
        controller.reset();
        controller.attachPrepareView(prepareView, true);
        titleView.setTitle(video.title);
        player.setUrl(video.url);
        player.prepare();
        // The player is in state 0 here, so start does a full load of the new URL; prepare builds
        // the engine only the first time.
        player.start();
        VideoRepository.saveHistory(video);
    }

    /**
     * Stops the player and puts the row that held it back to its prepare view.
     */
    private void stopPlay() {
        // Does nothing when no row holds the player, so it can be called before every play,
        // refresh or detail open.
        if (prepareView != null) {
            prepareView.reset();
            prepareView = null;
            player.stop();
        }
    }

    @Override
    public void onItemClick(Video video, int position) {
        stopPlay();
        VideoDetailActivity.start(getActivity(), video, null, false, true);
    }
}
