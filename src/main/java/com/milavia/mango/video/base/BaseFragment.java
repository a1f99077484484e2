/*
 * Base fragment with a toast helper and a deferred-load hook: onViewCreated arms a flag, and the
 * next onResume clears it and calls loadData, so each new view loads once rather than on every
 * resume.
 */
package com.milavia.mango.video.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    private boolean needLoad;

    public void showToast(String msg) {
        // requireContext throws when the fragment is not attached, so this works only while it is.
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** Runs on the first onResume after each onViewCreated. */
    protected void loadData() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        needLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            loadData();
        }
    }
}
