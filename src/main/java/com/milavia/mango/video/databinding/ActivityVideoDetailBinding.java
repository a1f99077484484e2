/*
 * View binding for the video detail screen. One inflate call builds the layout and caches the
 * player container, header controls, author block and the refreshable list, so the activity
 * reaches these widgets only through the final fields below.
 */
package com.milavia.mango.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.milavia.youliao.video.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityVideoDetailBinding {
    private final View root;
    public final FrameLayout playerFrame;
    public final View contentLayout;
    public final ImageView backButton, collectButton;
    public final TextView titleText, authorName, playNumText;
    public final SimpleDraweeView authorAvatar;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    /**
     * Each lookup is done once here; an id absent from the layout leaves its field null.
     */
    private ActivityVideoDetailBinding(View root) {
        this.root = root;
        playerFrame = root.findViewById(R.id.player_frame);
        contentLayout = root.findViewById(R.id.content_layout);
        backButton = root.findViewById(R.id.back_button);
        titleText = root.findViewById(R.id.title_text);
        authorAvatar = root.findViewById(R.id.author_avatar);
        authorName = root.findViewById(R.id.author_name);
        playNumText = root.findViewById(R.id.play_num_text);
        collectButton = root.findViewById(R.id.collect_button);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityVideoDetailBinding inflate(LayoutInflater inflater) {
        // No parent is given, so nothing is attached here and the caller places getRoot itself.
        return new ActivityVideoDetailBinding(inflater.inflate(R.layout.activity_video_detail, null));
    }
}
