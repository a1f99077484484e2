/*
 * View binding for the shared video list layout: a SmartRefreshLayout around the RecyclerView, a
 * tip text and a ContentLoadingProgressBar, all looked up once after inflation.
 * NewsFragment.loadChannel drives the refresh layout and loading view through it.
 */
package com.milavia.mango.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import com.milavia.youliao.video.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentVideoListBinding {
    private final View root;
    public final SmartRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final TextView refreshTip;
    /**
     * Hidden by NewsFragment.loadChannel once the first response or failure arrives.
     */
    public final ContentLoadingProgressBar loadingView;

    private FragmentVideoListBinding(View root) {
        this.root = root;
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        refreshTip = root.findViewById(R.id.refresh_tip);
        loadingView = root.findViewById(R.id.loading_view);
    }

    public View getRoot() {
        return root;
    }

    public static FragmentVideoListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflated against parent for its layout params but not attached, which is the form
        // onCreateView returns; attach true adds it and then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_video_list, parent, false);
        if (attach) parent.addView(root);
        return new FragmentVideoListBinding(root);
    }
}
