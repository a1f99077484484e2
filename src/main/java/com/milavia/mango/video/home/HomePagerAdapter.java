/*
 * Serves ViewPager2 pages from a fragment list built by the host: the count is the list size, and
 * position n returns the n-th fragment. The list reference is kept, not copied.
 */
package com.milavia.mango.video.home;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.milavia.mango.video.base.BaseFragment;

import java.util.List;

public class HomePagerAdapter extends FragmentStateAdapter {

    private List<BaseFragment> fragments;

    public HomePagerAdapter(Fragment fragment, List<BaseFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

}
