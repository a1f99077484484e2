/*
 * Hand-made view binding for the main activity layout: inflate builds the view tree and looks up
 * the four TabView tabs once, so callers read fields instead of repeating findViewById.
 */
package com.milavia.mango.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import com.milavia.mango.video.view.TabView;
import com.milavia.youliao.video.R;

public final class ActivityMainBinding {
    private final View root;
    public final TabView homeTab, tinyTab, newsTab, mineTab;

    private ActivityMainBinding(View root) {
        this.root = root;
        homeTab = root.findViewById(R.id.home_tab);
        tinyTab = root.findViewById(R.id.tiny_tab);
        newsTab = root.findViewById(R.id.news_tab);
        mineTab = root.findViewById(R.id.mine_tab);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflated with a null parent, so the root element's layout_ attributes are not applied
        // until it is placed in a container.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null));
    }
}
