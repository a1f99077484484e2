/*
 * Binds a list of Video records to rows inflated from item_video_play. Each row shows a player
 * container, a prepare view carrying the title, cover and duration, play and like counts, and the
 * author's avatar and name. setVideos replaces the list and appendVideos extends it, and both tell
 * the RecyclerView so rows rebind; updateItem and setVideoUrl change entries in place without
 * notifying. Clicks on a row's player container or prepare view go to the play listener, and any
 * other click on the row goes to the item listener, each with the row's current adapter position.
 */
package com.milavia.mango.video.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavia.mango.video.entity.Author;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.listener.ItemClickListener;
import com.milavia.mango.video.listener.PlayClickListener;
import com.milavia.mango.video.util.TimeFormatter;
import com.milavia.mango.video.player.custom.ui.PrepareView;
import com.milavia.youliao.video.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter2 extends RecyclerView.Adapter<VideoAdapter2.VideoViewHolder> {
    private Context context;
    /**
     * The adapter keeps its own list and adds the callers' elements into it, so later changes to a
     * list passed in do not reach the adapter.
     */
    private List<Video> videos = new ArrayList<>();
    private ItemClickListener<Video> itemClickListener;
    private PlayClickListener<Video> playClickListener;

    public VideoAdapter2(Context context) {
        this.context = context;
    }

    /**
     * List.get semantics apply: a position outside 0..size-1 throws rather than returning null.
     */
    public Video getItem(int pos) {
        return videos.get(pos);
    }

    public void setPlayClickListener(PlayClickListener<Video> playClickListener) {
        this.playClickListener = playClickListener;
    }

    public void setItemClickListener(ItemClickListener<Video> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null list adds and notifies nothing. Otherwise only the new range is announced; for
     * example, 10 existing plus 5 new reports an insert at 10 with count 5, so existing rows are
     * not rebound.
     */
    public void appendVideos(List<Video> videos) {
        if (videos != null) {
            int startPos = this.videos.size();
            this.videos.addAll(videos);
            notifyItemRangeInserted(startPos, videos.size());
        }
    }

    /**
     * Null leaves the list empty. Any call ends in a full data-set change, because old and new
     * contents are not compared.
     */
    public void setVideos(List<Video> videos) {
        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored. No notify call is made, so the caller must rebind a
     * visible row itself, as switchToVideo does.
     */
    public void updateItem(int pos, Video video) {
        if (pos >= 0 && pos < videos.size()) {
            videos.set(pos, video);
        }
    }

    @Override
    public VideoAdapter2.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_play, parent, false));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(VideoAdapter2.VideoViewHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    /**
     * Sets the url field on the stored Video object itself, so any other holder of that same
     * object sees the change; no rebind is triggered.
     */
    public void setVideoUrl(String url, int position) {
        if (position >= 0 && position < videos.size()) {
            videos.get(position).url = url;
        }
    }

    /**
     * ViewHolder
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout playerContainer;
        public PrepareView prepareView;
        public SimpleDraweeView coverView;
        public TextView titleView;
        public TextView playNumView;
        public TextView likeNumView;
        public SimpleDraweeView avatarView;
        public TextView authorView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            playerContainer = itemView.findViewById(R.id.player_container);
            playNumView = itemView.findViewById(R.id.play_num);
            likeNumView = itemView.findViewById(R.id.like_num);
            prepareView = itemView.findViewById(R.id.prepare_view);
            // Title and thumb are looked up inside the prepare view rather than the row root.
            titleView = prepareView.findViewById(R.id.title);
            coverView = prepareView.findViewById(R.id.thumb);
            prepareView.setOnClickListener(this);
            playerContainer.setOnClickListener(this);
            avatarView = itemView.findViewById(R.id.avatar);
            authorView = itemView.findViewById(R.id.author);
            itemView.setOnClickListener(this);
            // The tag lets code that only has the row's View, such as the fragment's
            // layout-manager lookups, get back to this holder.
            itemView.setTag(this);
        }

        public void bind(Video video) {
            titleView.setText(video.title);
            playNumView.setText(TimeFormatter.format(video.playNum));
            likeNumView.setText(TimeFormatter.format(video.likeCount));
            prepareView.setDuration(TimeFormatter.format(video.duration));
            Author author = video.author;
            // Author is optional; without one the avatar and name are cleared, so a recycled row
            // keeps none from its last video.
            if (author != null) {
                avatarView.setImageURI(author.avatar);
                authorView.setText(video.author.name);
            } else {
                avatarView.setImageURI((String) null);
                authorView.setText(null);
            }
            coverView.setImageURI(video.cover);
        }

        @Override
        public void onClick(View v) {
            if (v == playerContainer || v == prepareView) {
                if (playClickListener != null) {
                    // The position can be NO_POSITION while the row is pending removal or a layout
                    // pass; the click is then dropped instead of indexing with -1.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        playClickListener.onVideoPlay(getItem(pos), pos);
                    }
                }
            } else {
                if (itemClickListener != null) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(getItem(pos), pos);
                    }
                }
            }
        }
    }
}
