/*
 * Binds video rows for a RecyclerView and tracks a selection set. Mode 1 is the editing mode: rows
 * show a check icon, and a click toggles the row in the set. In any other mode the check is
 * hidden, and a click goes to the item listener with the video and its position. setVideos,
 * setMode, toggleSelectAll and deleteSelected rebind all rows and pass the live set to the
 * selection listener. A single toggle passes the set without rebinding.
 */
package com.milavia.mango.video.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.listener.ItemClickListener;
import com.milavia.mango.video.listener.SelectionListener;
import com.milavia.mango.video.util.TimeFormatter;
import com.milavia.youliao.video.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 视频列表适配器
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private Context context;

    private List<Video> videos = new ArrayList<>();
    /**
     * Membership uses Video equals and hashCode. Entries may refer to videos no longer in the
     * list, since setVideos leaves the set as it is.
     */
    private Set<Video> selected = new HashSet<>();
    private ItemClickListener<Video> listener;
    private SelectionListener<Set<Video>> selectionListener;
    /**
     * 1 means editing mode; any other value is normal mode.
     */
    private int mode = 0;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    public void deleteSelected() {
        //根据选中删除 清空 刷新
        videos.removeAll(selected);
        selected.clear();
        notifyDataSetChanged();

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected);
        }
    }

    /**
     * Returns the live set, so changes made by a caller reach the adapter.
     */
    public Set<Video> getSelected() {
        return selected;
    }

    public void toggleSelectAll() {
        // 全选或者全不选
        if (selected.isEmpty()) {
            selected.addAll(videos);
        } else {
            selected.clear();
        }

        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected);
        }
    }

    public void addVideos(List<Video> data) {
        if (data != null) {
            // Only the new tail is announced: 20 rows plus 10 new gives an insert of 10 at
            // position 20. A null list changes nothing.
            int oldSize = videos.size();
            videos.addAll(data);
            // 局部更新
            notifyItemRangeInserted(oldSize, data.size());
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected);
        }
    }

    public void setVideos(List<Video> videos) {
        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected);
        }
    }

    public void setSelectionListener(SelectionListener<Set<Video>> listener) {
        this.selectionListener = listener;
    }

    public void setItemClickListener(ItemClickListener<Video> listener) {
        this.listener = listener;
    }

    /**
     * Stores a fetched url on the row's video. No rebind is needed, since rows do not show the
     * url.
     */
    public void setUrl(String url, int position) {
        videos.get(position).url = url;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Video video = videos.get(position);
        holder.titleView.setText(video.title);
        holder.playNumView.setText(context.getResources().getString(R.string.play_num, TimeFormatter.format(video.playNum)));
        holder.durationView.setText(TimeFormatter.format(video.duration));
        // The author text is cleared when there is no author, so a recycled row does not keep the
        // previous one.
        if (video.author != null) {
            holder.authorView.setText(video.author.name);
        } else {
            holder.authorView.setText(null);
        }
        holder.selectView.setVisibility(mode != 1 ? View.GONE : View.VISIBLE);
        // The check icon follows the set on every bind, even when the icon itself is hidden.
        if (selected.contains(video)) {
            holder.selectView.setImageResource(R.drawable.ic_check);
        } else {
            holder.selectView.setImageResource(R.drawable.ic_check_nor);
        }
        holder.coverView.setImageURI(video.cover);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView authorView;
        TextView playNumView;
        TextView durationView;
        SimpleDraweeView coverView;
        ImageView selectView;


        public ViewHolder(View itemView) {
            super(itemView);

            selectView = itemView.findViewById(R.id.select);
            coverView = itemView.findViewById(R.id.cover);
            coverView.getHierarchy().setPlaceholderImage(R.drawable.ic_play_holder);
            titleView = itemView.findViewById(R.id.title);
            authorView = itemView.findViewById(R.id.author);
            playNumView = itemView.findViewById(R.id.play_num);
            durationView = itemView.findViewById(R.id.duration);
            // The check icon and the whole row share this holder's onClick.
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A holder without a position ignores the click.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            final Video video = VideoAdapter.this.videos.get(position);
            // A toggle updates only this holder's icon and notifies the selection listener without
            // notifying the adapter.
            if (mode == 1) {
                // 编辑模式
                if (selected.contains(video)) {
                    selected.remove(video);
                    selectView.setImageResource(R.drawable.ic_check_nor);
                } else {
                    selected.add(video);
                    selectView.setImageResource(R.drawable.ic_check);
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selected);
                }
            } else {
                if (listener != null) {
                    listener.onItemClick(video, position);
                }
            }
        }
    }
}
