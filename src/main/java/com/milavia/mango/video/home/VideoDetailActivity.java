/*
 * Plays one video at the top of the screen, with its details, a collect button and a paged list of
 * videos below. With is_new true, the default, it builds its own player and starts at once. With
 * is_new false it borrows the player kept under "video" by PlayerManager, runs a 300 ms transition
 * from the source view attributes before loading the list, and reverses it on back. Tapping a list
 * row or reaching completion switches the current video in place: details are rebound and playback
 * restarts, fetching the play URL when the video has none. On completion the next video is taken
 * from relatedVideos, then from listedVideos.
 */
package com.milavia.mango.video.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavia.mango.video.base.BaseActivity;
import com.milavia.mango.video.databinding.ActivityVideoDetailBinding;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.listener.ItemClickListener;
import com.milavia.mango.video.net.ApiClient;
import com.milavia.mango.video.net.ApiError;
import com.milavia.mango.video.net.ErrorHandler;
import com.milavia.mango.video.net.ResponseCallback;
import com.milavia.mango.video.net.VideoRepository;
import com.milavia.mango.video.player.custom.ui.BackComponent;
import com.milavia.mango.video.player.custom.ui.CompletionComponent;
import com.milavia.mango.video.player.custom.ui.GestureComponent;
import com.milavia.mango.video.player.custom.ui.PrepareView;
import com.milavia.mango.video.player.custom.ui.TitleView;
import com.milavia.mango.video.player.custom.ui.VideoController;
import com.milavia.mango.video.util.DisplayUtil;
import com.milavia.mango.video.util.Logger;
import com.milavia.mango.video.util.TimeFormatter;
import com.milavia.mango.video.videoplayer.player.PlayerManager;
import com.milavia.mango.video.videoplayer.player.VideoPlayer;
import com.milavia.mango.video.view.ViewTransition;
import com.milavia.youliao.video.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 视频详情Activity
 */
public class VideoDetailActivity extends BaseActivity implements ItemClickListener<Video>, VideoPlayer.OnStateChangeListener {

    /**
     * Filled by loadRelations and drained from the front on completion. Each loadRelations call
     * puts a new list here.
     */
    private List<Video> relatedVideos = new ArrayList<>();
    /**
     * Mirrors the pages loaded so far and serves as the completion queue. The adapter keeps its
     * own copy, so taking items from here leaves the rows in place.
     */
    private List<Video> listedVideos = new ArrayList<>();

    private ActivityVideoDetailBinding binding;
    private VideoAdapter adapter;

    /**
     * The video now shown. onItemClick and completion replace it, and the collect button flips its
     * collected flag.
     */
    private Video video;

    /**
     * Either owned by this activity or borrowed from PlayerManager, depending on isNewLaunch.
     * onPause sets it to null after releasing a borrowed one.
     */
    private VideoPlayer player;
    private TitleView titleView;
    private VideoController controller;
    /**
     * Read from the "video_attr" extra and may be null. The reverse transition on back needs both
     * it and targetAttr.
     */
    private ViewTransition.ViewAttr sourceAttr;

    /**
     * 过渡属性
     */
    private ViewTransition.ViewAttr targetAttr;

    /**
     * Read from "is_new", which defaults to true when the extra is missing.
     */
    private boolean isNewLaunch = false;

    @Override
    public void onBackPressed() {

        if (player != null && player.onBackPressed()) {
            return;
        }

        // The reverse transition plays only for a borrowed player with both attributes set. The
        // content is hidden, the frame animates back over 300 ms, and the activity finishes with
        // no window animation.
        if (isNewLaunch == false && targetAttr != null && sourceAttr != null) {

            // 使用过渡动画
            binding.contentLayout.setVisibility(View.GONE);
            new ViewTransition(binding.playerFrame, targetAttr, sourceAttr, 300)
                    .start(finished -> {
                        finish();
                        overridePendingTransition(0, 0);
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 跳刷页码
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityVideoDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter(this);
        adapter.setItemClickListener(this);
        binding.recyclerView.setAdapter(adapter);
        //返回键
        binding.backButton.setOnClickListener(v -> onBackPressed());

        // Only load-more is enabled, and each load asks for the next page.
        binding.refreshLayout.setEnableRefresh(false);
        binding.refreshLayout.setEnableLoadMore(true);
        binding.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNum++;
                loadVideoList();
            }
        });

        //点击收藏
        binding.collectButton.setOnClickListener(v -> {
            // video is read at click time, so the flag flips on whichever video is current, and
            // the new state is stored.
            if (video.collected) {
                video.collected = false;
                showToast(getString(R.string.collect_cancel));
                binding.collectButton.setImageResource(R.drawable.ic_collect_small);
            } else {
                video.collected = true;
                showToast(getString(R.string.collect_success));
                binding.collectButton.setImageResource(R.drawable.ic_collect_small_yellow);
            }
            VideoRepository.updateCollect(video);
        });

        // The "extra" video must be present, because setupPlayer, bindVideo and loadRelations all
        // read it.
        video = (Video) getIntent().getSerializableExtra("extra");
        sourceAttr = getIntent().getParcelableExtra("video_attr");

        isNewLaunch = getIntent().getBooleanExtra("is_new", true);

        // 新开启
        if (isNewLaunch) {
            // 直接开始视频
            setupPlayer();
            startPlayback();
            // 内容立刻显示
            binding.contentLayout.setAlpha(1.0f);

            // 加载视频列表
            loadVideoList();
        } else {
            // 过渡动画
            binding.playerFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so setup runs once, on the first pre-draw after layout.
                    // Returning false skips that frame.
                    binding.playerFrame.getViewTreeObserver().removeOnPreDrawListener(this);

                    // 设置播放器
                    setupPlayer();
                    startPlayback();

                    targetAttr = new ViewTransition.ViewAttr();
                    targetAttr.setX(0);
                    targetAttr.setY(0);

                    new ViewTransition(binding.playerFrame, sourceAttr, targetAttr, 300)
                            .start(finished -> {
                                // The list loads only after the opening transition finishes, while
                                // the content fades in.
                                loadVideoList();
                            });

                    // 内容显示
                    binding.contentLayout.animate().alpha(1.0f).start();
                    return false;
                }
            });
        }

        // 加载有关视频
        loadRelations(video);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an owned player is reset; a borrowed one stays with PlayerManager.
        if (isNewLaunch) {
            // 只有独立启动
            if (player != null) {
                player.reset();
            }
        }
    }

    @Override
    protected void onPause() {
        // A borrowed player is released when this activity finishes. player becomes null, so the
        // pause below is skipped.
        if (isNewLaunch == false && isFinishing()) {
            // 释放
            if (player != null) {
                player.release();
                player = null;
            }
        }
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    private void playUrl(String url) {
        // Used for tapped and completed videos. startPlayback does the same steps for the first
        // video.
        player.reset();
        player.setUrl(url);
        player.start();
    }

    /**
     * 设置播放器
     */
    private void setupPlayer() {
        // 播放
        if (isNewLaunch) {
            player = new VideoPlayer<>(this);
        } else {
            // 引用
            player = PlayerManager.getInstance().getPlayer("video");
        }

        DisplayUtil.detach(player);

        binding.playerFrame.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 控制

        controller = new VideoController(this);

        // 准备
        PrepareView prepareView = new PrepareView(this);
        prepareView.show();
        ((SimpleDraweeView) prepareView.findViewById(R.id.thumb)).setImageURI(video.cover);
        controller.addComponents(prepareView);

        controller.addComponents(new BackComponent(this));

        titleView = new TitleView(this);
        titleView.setTitle(video.title);
        controller.addComponents(titleView);

        controller.addComponents(new CompletionComponent(this));

        controller.addComponents(new GestureComponent(this));

        // The controller gets its components first. The state listener set after prepare drives
        // onPlayStateChanged.
        player.setVideoController(controller);

        player.prepare();

        player.setOnStateChangeListener(this);

        // 绑定
        bindVideo(video);
    }

    /**
     * 视频播放
     */
    private void startPlayback() {
        // 共享view过渡重新播放
        if (getIntent().getBooleanExtra("share_view", false)) {
            // 恢复状态
            controller.setPlayState(player.getCurrentPlayState());
            controller.setPlayerState(player.getCurrentPlayerState());
        } else {
            // 重新开始
            if (TextUtils.isEmpty(video.url)) {
                ApiClient.fetchPlayUrl(video.id, url -> {
                    // 重置
                    player.reset();
                    player.setUrl(url);
                    player.start();
                });
            } else {
                player.reset();
                player.setUrl(video.url);
                player.start();
            }
        }
    }

    /**
     * Page 1 replaces both the adapter list and listedVideos. Later pages append to both. A null
     * result changes neither.
     */
    private void loadVideoList() {
        // Example: page 3 sends id set to the current video id and pg set to 3.
        Map<String, Object> params = new HashMap<>();
        params.put("id", video.id);
        params.put("pg", pageNum);
        Pair<Map<String, Object>, RequestBody> pair = ApiClient.buildParams(params);
        ApiClient.request(ApiClient.getService()
                .fetchVideoList(pair.first, pair.second), new ResponseCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> data) {
                if (data != null) {

                    if (pageNum == 1) {
                        listedVideos.clear();
                        adapter.setVideos(data);
                    } else {
                        adapter.addVideos(data);
                    }

                    listedVideos.addAll(data);
                }

                // Load-more is finished on success, even for a null reply.
                binding.refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(Throwable throwable, boolean isNetworkError) {
                // The failed page is asked for again by the next load.
                pageNum--;
                binding.refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(ApiError error) {
                ErrorHandler.handle(this, error);
            }
        });

    }

    /**
     * 视频详情页
     */
    public static void start(Context context, Video video, ViewTransition.ViewAttr sourceAttr, boolean sharedView, boolean isNewActivity) {
        // Extra keys match those read in onCreate: sharedView sets "share_view" and isNewActivity
        // sets "is_new". The window animation is suppressed only when context is an Activity.
        Intent intent = new Intent(context, VideoDetailActivity.class);

        intent.putExtra("extra", video);
        intent.putExtra("video_attr", sourceAttr);
        intent.putExtra("share_view", sharedView);
        intent.putExtra("is_new", isNewActivity);

        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 绑定
     */
    private void bindVideo(Video video) {
        binding.titleText.setText(video.title);
        if (video.author != null) {
            // Author details are set only while the activity is neither finishing nor destroyed.
            // Without an author, both are cleared.
            if (!isFinishing() && !isDestroyed()) {
                binding.authorAvatar.setImageURI(video.author.avatar);
                binding.authorName.setText(video.author.name);
            }
        } else {
            binding.authorAvatar.setImageURI((String) null);
            binding.authorName.setText(null);
        }
        binding.playNumText.setText(getString(R.string.play_num_and_time,
                TimeFormatter.format(video.playNum),
                TimeFormatter.format(video.publishTime)));

        // The icon and video.collected follow the stored collect state for this id.
        boolean collected = VideoRepository.isCollected(video.id);
        video.collected = collected;
        binding.collectButton.setImageResource(collected ?
                R.drawable.ic_collect_small_yellow: R.drawable.ic_collect_small);

    }

    /**
     * 加载有关视频
     */
    private void loadRelations(Video video) {
        // Replaced now and filled when the reply arrives, so a late reply for an earlier video is
        // dropped. A completion before the reply falls back to listedVideos.
        List<Video> related = relatedVideos = new ArrayList<>();
        ApiClient.fetchRelations(video.id, relations -> related.addAll(relations));
    }

    @Override
    public void onItemClick(Video video, int position) {
        this.video = video;

        // 切换视频
        titleView.setTitle(video.title);

        // A known URL plays at once; otherwise it is fetched first. History is saved only for
        // taps, not on completion.
        if (!TextUtils.isEmpty(video.url)) {
            playUrl(video.url);
        } else {
            // 加载播放链接
            ApiClient.fetchPlayUrl(video.id, url -> {
                // The fetched URL is stored on the row at position, so a later tap on that row
                // plays directly.
                adapter.setUrl(url, position);
                playUrl(url);
            });
        }
        // 记录历史
        VideoRepository.saveHistory(video);
        //绑定视频
        bindVideo(video);

        // 加载有关视频
        loadRelations(video);
        // Back to page 1, so the next load replaces the list and listedVideos.
        pageNum = 1;
        // 加载视频列表
        loadVideoList();
    }

    @Override
    public void onPlayerModeChanged(int mode) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // 5: 播放完成
        if (playState == 5) {

            Logger.log("relations size is " + relatedVideos.size());
            // 播放下一个
            Video video = null;
            // State 5 means completion. The next video comes from relatedVideos first, then
            // listedVideos. It is removed so it is not repeated, and nothing plays when both are
            // empty.
            if (!relatedVideos.isEmpty()) {
                // Example: with relatedVideos [A, B] and listedVideos [C], three completions play
                // A, B, then C, and a fourth plays nothing.
                video = relatedVideos.remove(0);
            } else if (!listedVideos.isEmpty()) {
                video = listedVideos.remove(0);
            }

            if (video == null) {
                return;
            }
            // The switch rebinds details but does not reset pageNum or reload the list or
            // relations.
            this.video = video;
            titleView.setTitle(video.title);
            bindVideo(video);
            if (!TextUtils.isEmpty(video.url)) {
                playUrl(video.url);
            } else {
                ApiClient.fetchPlayUrl(video.id, url -> {
                    playUrl(url);
                });
            }
        }
    }

    @Override
    protected boolean canSwipeBack() {
        return true;
    }
}
