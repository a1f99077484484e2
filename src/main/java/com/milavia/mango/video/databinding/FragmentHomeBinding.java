/*
 * View binding for the home fragment: inflates the layout against the fragment's container and
 * exposes the TabLayout and ViewPager2 for the caller to connect.
 */
package com.milavia.mango.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.milavia.youliao.video.R;

public final class FragmentHomeBinding {
    private final View root;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    private FragmentHomeBinding(View root) {
        this.root = root;
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    public View getRoot() {
        return root;
    }

    public static FragmentHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Passing the parent with attach false gives the root its layout params from that parent;
        // a fragment's onCreateView must return a view that has no parent yet.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        // When attach is true, parent must be non-null.
        if (attach) parent.addView(root);
        return new FragmentHomeBinding(root);
    }
}
