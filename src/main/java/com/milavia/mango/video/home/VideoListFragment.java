/*
 * Shows one channel's videos in a refreshable list and plays them inline with a single shared
 * player that moves between rows. loadVideos fetches pages, and mLoadType decides whether the
 * results replace or extend the adapter's list. A play tap reaches startPlay, which pulls the
 * player from its previous parent, adds it to that row's container, starts it and records the row
 * in mCurPos; when playback reaches state 5, the next related video plays in the same row. The
 * player is released when its row leaves the window unless it is full screen. Any other tap opens
 * a detail activity, and on the next onResume the player fetched from PlayerManager under "video"
 * is put back into the remembered row.
 */
package com.milavia.mango.video.home;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.databinding.FragmentVideoListBinding;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.event.HomeRefreshEvent;
import com.milavia.mango.video.listener.ItemClickListener;
import com.milavia.mango.video.listener.PlayClickListener;
import com.milavia.mango.video.net.ApiClient;
import com.milavia.mango.video.net.ApiError;
import com.milavia.mango.video.net.ErrorHandler;
import com.milavia.mango.video.net.ResponseCallback;
import com.milavia.mango.video.net.VideoRepository;
import com.milavia.mango.video.videoplayer.player.PlayerManager;
import com.milavia.mango.video.videoplayer.player.VideoPlayer;
import com.milavia.mango.video.util.DisplayUtil;
import com.milavia.mango.video.util.Logger;
import com.milavia.mango.video.player.custom.ui.BackComponent;
import com.milavia.mango.video.player.custom.ui.CompletionComponent;
import com.milavia.mango.video.player.custom.ui.GestureComponent;
import com.milavia.mango.video.player.custom.ui.PrepareView;
import com.milavia.mango.video.player.custom.ui.TitleView;
import com.milavia.mango.video.player.custom.ui.VideoController;
import com.milavia.mango.video.view.ViewTransition;
import com.milavia.youliao.video.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A fragment to display videos in recycler view.
 */
public class VideoListFragment extends BaseFragment implements PlayClickListener<Video>,
        ItemClickListener<Video>, VideoPlayer.OnStateChangeListener {
    private FragmentVideoListBinding mBinding;
    private String mChannelId;
    private VideoAdapter2 mVideoAdapter;
    private LinearLayoutManager linearLayoutManager;
    // 0: first load, 1: pull to refresh, 2: load more
    private int mLoadType = 0;
    private VideoPlayer mVideoPlayer;
    /**
     * -1 means no row holds the player. startPlay and onItemClick set it; a row detaching while
     * holding the player and onDestroyView reset it.
     */
    private int mCurPos = -1;
    private VideoController mVideoController;
    /**
     * The prepare view of the row last tapped or played; it is reset when a URL turns out empty or
     * playback completes with nothing related left.
     */
    private PrepareView mPrepareView;
    private TitleView mTitleView;
    /**
     * Videos that play one after another in the same row once the current one completes. The list
     * is replaced on every startPlay, and items are taken from the front.
     */
    private List<Video> mRelatedVideos = new ArrayList<>();
    /**
     * Set by onItemClick so that onPause leaves the player running and onResume re-attaches it
     * instead of simply resuming.
     */
    private boolean mIsDetailPage;

    /**
     * The channel id travels under "extra"; onCreate reads it back, defaulting to an empty string
     * when the key is absent.
     */
    public static VideoListFragment newInstance(String channelId) {
        Bundle args = new Bundle();
        args.putString("extra", channelId);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mChannelId = getArguments().getString("extra", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lasts from onCreateView to onDestroyView, matching the life of mBinding,
        // which refreshPageEvent dereferences.
        EventBus.getDefault().register(this);
        mBinding = FragmentVideoListBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The rows are gone with the view, so no row can still be the one holding the player.
        mCurPos = -1;
        mBinding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mIsDetailPage) {
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsDetailPage) {
            mIsDetailPage = false;
            // Restores the player into the row instead of resuming, since the row must get the
            // player back first.
            restoreVideoView();
        } else {
            if (mVideoPlayer != null) {
                mVideoPlayer.resume();
            }
        }
    }

    private void restoreVideoView() {
        Logger.log("restoreVideoView");
        // If the remembered row is no longer laid out, nothing is re-attached and the player is
        // left where it is.
        View view = linearLayoutManager.findViewByPosition(mCurPos);
        if (view == null) return;
        VideoAdapter2.VideoViewHolder holder = (VideoAdapter2.VideoViewHolder) view.getTag();
        if (holder == null) return;

        // Reads back the player bound under "video" in onViewCreated and moves it out of whatever
        // parent it now has.
        mVideoPlayer = PlayerManager.getInstance().getPlayer("video");
        DisplayUtil.detach(mVideoPlayer);
        // Index 0 matters: the detach listener only recognises the player as the container's first
        // child.
        holder.playerContainer.addView(mVideoPlayer, 0,
                new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        mPrepareView = holder.prepareView;
        // After a reset, the controller is given the row's prepare view and the player's current
        // play and player states, so its UI matches where playback stands rather than starting
        // from idle.
        mVideoController.reset();
        mVideoController.attachPrepareView(mPrepareView, true);
        mVideoController.setPlayState(mVideoPlayer.getCurrentPlayState());
        mVideoController.setPlayerState(mVideoPlayer.getCurrentPlayerState());
        mVideoPlayer.setVideoController(mVideoController);
        mVideoPlayer.prepare();
        mVideoPlayer.setOnStateChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVideoAdapter = new VideoAdapter2(getActivity());
        mVideoAdapter.setPlayClickListener(this);
        mVideoAdapter.setItemClickListener(this);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mBinding.recyclerView.setLayoutManager(linearLayoutManager);
        mBinding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        mBinding.recyclerView.setAdapter(mVideoAdapter);
        // Releases the shared player when the row hosting it scrolls out of the window.
        mBinding.recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {

                    @Override
                    public void onChildViewAttachedToWindow(@NonNull View view) {

                    }

                    @Override
                    public void onChildViewDetachedFromWindow(@NonNull View view) {
                        FrameLayout playerContainer = view.findViewById(R.id.player_container);
                        // Only the first child is checked, which is where startPlay and
                        // restoreVideoView insert the player.
                        View v = playerContainer.getChildAt(0);
                        // While full screen, the player keeps playing even though its row has left
                        // the window.
                        if (v != null && v == mVideoPlayer && !mVideoPlayer.isFullScreen()) {
                            Logger.log("onChildViewDetachedFromWindow");
                            PrepareView prepareView = view.findViewById(R.id.prepare_view);
                            prepareView.reset();
                            releasePlayer();
                            mCurPos = -1;
                        }
                    }
                });
        mBinding.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mLoadType = 1;
                loadVideos();
            }
        });
        mBinding.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mLoadType = 2;
                loadVideos();
            }
        });
        mBinding.refreshLayout.setEnableLoadMore(true);

        // One player and one controller serve the whole list. Binding the player under "video" is
        // what lets restoreVideoView find it again.
        mVideoPlayer = new VideoPlayer<>(getActivity());
        PlayerManager.getInstance().bind(mVideoPlayer, "video");
        mVideoController = new VideoController(getActivity());
        mVideoController.addComponents(new BackComponent(getActivity()));
        mTitleView = new TitleView(getActivity());
        mVideoController.addComponents(mTitleView);
        mVideoController.addComponents(new CompletionComponent(getActivity()));
        mVideoController.addComponents(new GestureComponent(getActivity()));
        mVideoPlayer.setVideoController(mVideoController);
    }

    @Subscribe
    public void refreshPageEvent(HomeRefreshEvent event) {
        // Scrolls to the top before auto-refresh, so the refreshed first page is what the user
        // sees.
        mBinding.recyclerView.scrollToPosition(0);
        mBinding.refreshLayout.autoRefresh();
    }

    /**
     * Network callbacks and animation end actions can run after the view is destroyed or the
     * activity starts finishing, so they check this before touching views.
     */
    private boolean isActivityAlive() {
        return mBinding != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    @Override
    protected void loadData() {
        loadVideos();
    }

    private void loadVideos() {
        // The server code differs from mLoadType: a first load (0) sends 2, a refresh (1) sends 1,
        // and load-more (2) falls through to 0.
        Map<String, Object> params = new HashMap<>();
        params.put("channel_id", mChannelId);
        int loadType = 0;
        if (mLoadType == 0) {
            loadType = 2;
        } else if(mLoadType == 1) {
            loadType = 1;
        }
        params.put("load_type", loadType);
        Pair<Map<String, Object>, RequestBody> pair = ApiClient.buildParams(params);
        ApiClient.request(ApiClient.getService().fetchVideos(pair.first, pair.second), new ResponseCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> data) {
                // The reply can arrive after the view or activity is gone, when mBinding is null.
                if (!isActivityAlive()) return;

                if (data != null) {
                    // First load and refresh replace the list and show the count tip; load-more
                    // appends. A null reply changes no data but still ends the spinners.
                    if (mLoadType == 0 || mLoadType == 1) {
                        mVideoAdapter.setVideos(data);
                        showRefreshTip(data.size());
                    } else {
                        mVideoAdapter.appendVideos(data);
                    }
                }
                // Both are finished because only one of refresh or load-more is running, and the
                // code does not track which.
                mBinding.refreshLayout.finishRefresh();
                mBinding.refreshLayout.finishLoadMore();
                mBinding.loadingView.setVisibility(View.GONE);
                mBinding.loadingView.hide();
            }

            @Override
            public void onError(ApiError apiError) {
                ErrorHandler.handle(this, apiError);
            }

            @Override
            public void onFailure(Throwable t, boolean offline) {
                if (!isActivityAlive()) return;

                mBinding.refreshLayout.finishRefresh();
                mBinding.refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Slides the tip down from 30dp above its place, then after 1000 ms slides it back up and
     * hides it; each end action rechecks isActivityAlive because it runs after the animation.
     */
    private void showRefreshTip(int updateCount) {
        mBinding.refreshTip.setText(getString(R.string.refresh_text, updateCount + ""));
        int distance = DisplayUtil.dp(30);
        mBinding.refreshTip.setTranslationY(-distance);
        mBinding.refreshTip.animate()
                .setStartDelay(0)
                .translationY(0)
                .withStartAction(() -> mBinding.refreshTip.setVisibility(View.VISIBLE))
                .withEndAction(() -> {
                    if (!isActivityAlive()) return;

                    mBinding.refreshTip.animate()
                            .setStartDelay(1000)
                            .translationY(-distance)
                            .withEndAction(() -> {
                                if (isActivityAlive()) {
                                    mBinding.refreshTip.setVisibility(View.GONE);
                                }
                            })
                            .start();
                })
                .start();
    }

    @Override
    public void onVideoPlay(Video video, int position) {
        // The row's prepare view is shown right away, covering the wait while a URL may still be
        // fetched.
        View view = linearLayoutManager.findViewByPosition(position);
        if (view != null && view.getTag() != null) {
            VideoAdapter2.VideoViewHolder holder = (VideoAdapter2.VideoViewHolder) view.getTag();
            mPrepareView = holder.prepareView;
            mPrepareView.show();
        }

        // Play URLs are fetched lazily and then written both onto this Video and into the
        // adapter's entry, so a second tap can play without fetching again.
        if (!TextUtils.isEmpty(video.url)) {
            startPlay(video, position);
        } else {
            ApiClient.fetchPlayUrl(video.id, url -> {
                video.url = url;
                mVideoAdapter.setVideoUrl(url, position);
                startPlay(video, position);
            });
        }
    }

    protected void startPlay(Video video, int position) {
        // An empty URL, even after fetching, puts the row's prepare view back to its initial look
        // and plays nothing.
        if (TextUtils.isEmpty(video.url)) {
            if (mPrepareView != null) {
                mPrepareView.reset();
            }
            return;
        }

        // A tap on the row that is already playing is ignored; the same row while paused or
        // stopped falls through and restarts.
        if (mCurPos == position && mVideoPlayer.isPlaying()) return;

        // Whatever row held the player is released first, including this same row when it was not
        // playing.
        if (mCurPos != -1) {
            Logger.log("startPlay mCurPos != position && mCurPos != -1");
            releasePlayer();
        }

        VideoRepository.saveHistory(video);
        // Replaced before the fetch so that the previous video's related list is never played.
        // Results are added to this list whenever they arrive, so a late reply is dropped.
        List<Video> related = mRelatedVideos = new ArrayList<>();
        ApiClient.fetchRelations(video.id, results -> related.addAll(results));

        // If the row is not laid out, nothing is attached and mCurPos keeps its old value,
        // although history and the related fetch have already started.
        View view = linearLayoutManager.findViewByPosition(position);
        if (view != null && view.getTag() != null) {
            VideoAdapter2.VideoViewHolder holder = (VideoAdapter2.VideoViewHolder) view.getTag();
            mPrepareView = holder.prepareView;
            mVideoController.reset();
            mVideoController.attachPrepareView(mPrepareView, true);
            // The player must leave its old parent before addView, because Android rejects adding
            // a view that already has a parent.
            DisplayUtil.detach(mVideoPlayer);
            holder.playerContainer.addView(mVideoPlayer, 0,
                    new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            mVideoPlayer.setUrl(video.url);
            mTitleView.setTitle(video.title);
            mVideoPlayer.prepare();
            mVideoPlayer.setOnStateChangeListener(this);
            mVideoPlayer.start();
            mCurPos = position;
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Only state 5 is handled here; every other state is ignored.
        if (playState == 5) {//播放完成
            Logger.log("relations size is " + mRelatedVideos.size());
            if (!mRelatedVideos.isEmpty()) {
                // Each completion takes one video from the front, so related videos play in
                // fetched order until the list runs out.
                switchToVideo(mRelatedVideos.remove(0));
            } else {
                if (mPrepareView != null) {
                    mPrepareView.reset();
                }
            }
        }
    }

    /**
     * Plays a related video in the row at mCurPos: it overwrites that adapter entry and rebinds
     * the visible row by hand, since updateItem does not notify.
     */
    private void switchToVideo(Video video) {
        mTitleView.setTitle(video.title);
        mVideoAdapter.updateItem(mCurPos, video);
        View itemView = linearLayoutManager.findViewByPosition(mCurPos);
        if (itemView != null) {
            VideoAdapter2.VideoViewHolder viewHolder = (VideoAdapter2.VideoViewHolder) itemView.getTag();
            viewHolder.bind(video);
        }
        if (!TextUtils.isEmpty(video.url)) {
            // The player is stopped before the URL changes and the prepare view is re-attached to
            // the controller, so the next start begins a fresh playback.
            mVideoPlayer.stop();
            if (mPrepareView != null) {
                mVideoController.attachPrepareView(mPrepareView, true);
            }
            mVideoPlayer.setUrl(video.url);
            mVideoPlayer.start();
            VideoRepository.saveHistory(video);
        } else {
            // Without a URL, the stop, URL swap, start and history save all wait for the fetch
            // callback; the old video's controls stay in place until then.
            ApiClient.fetchPlayUrl(video.id, url -> {
                video.url = url;
                mVideoPlayer.stop();
                if (mPrepareView != null) {
                    mVideoController.attachPrepareView(mPrepareView, true);
                }
                mVideoPlayer.setUrl(video.url);
                mVideoPlayer.start();
                VideoRepository.saveHistory(video);
            });
        }
    }

    @Override
    public void onPlayerModeChanged(int playerState) {

    }

    /**
     * Stops playback, leaves full screen and forces portrait. The player stays inside its
     * container until the next startPlay or restoreVideoView moves it.
     */
    private void releasePlayer() {
        mVideoPlayer.stop();
        if (mVideoPlayer.isFullScreen()) {
            mVideoPlayer.exitFullScreen();
        }
        if (getActivity() != null && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onItemClick(Video video, int position) {
        // Set before launching, so that the onPause that follows keeps the player running.
        mIsDetailPage = true;
        boolean isPlaying = false;
        // If this row is already playing, the detail screen is told so; otherwise the player is
        // stopped, the controller is set to state 0, and mCurPos moves here so that
        // restoreVideoView later re-attaches the player to this row.
        if (mCurPos == position && mVideoPlayer.isPlaying()) {
            isPlaying = true;
        } else {
            mVideoPlayer.stop();
            mVideoController.setPlayState(0);
            mCurPos = position;
        }
        View view = linearLayoutManager.findViewByPosition(position);
        if (view != null) {
            VideoAdapter2.VideoViewHolder holder = (VideoAdapter2.VideoViewHolder) view.getTag();
            ViewTransition.ViewAttr viewAttr = new ViewTransition.ViewAttr();
            int[] location = new int[2];
            // The container's window position and measured size describe the row's player box;
            // they are passed to VideoDetailActivity.start as a ViewAttr.
            holder.playerContainer.getLocationInWindow(location);
            viewAttr.setX(location[0]);
            viewAttr.setY(location[1]);
            viewAttr.setWidth(holder.playerContainer.getMeasuredWidth());
            viewAttr.setHeight(holder.playerContainer.getMeasuredHeight());
            VideoDetailActivity.start(getActivity(), video, viewAttr, isPlaying, false);
        }
    }
}
