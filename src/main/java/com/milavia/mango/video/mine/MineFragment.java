/*
 * Shows the stored watch history or collections in a single VideoAdapter list and lets the user
 * select and delete entries. showList is the one path that switches lists: it clears the
 * selection, leaves edit mode and reloads from VideoRepository. onResume calls it so the list
 * reflects changes made elsewhere. The delete button removes the selected videos from storage
 * first and then from the adapter, keeping both in step.
 */
package com.milavia.mango.video.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.home.VideoAdapter;
import com.milavia.mango.video.home.VideoDetailActivity;
import com.milavia.mango.video.net.VideoRepository;
import com.milavia.youliao.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch history or collected videos, with an edit mode to select and delete them.
 */
public class MineFragment extends BaseFragment {
    private VideoAdapter adapter;
    private TextView historyView, collectView, editView, deleteView;
    private View editBar;
    /**
     * Kept across resumes so onResume reopens the same list; starts on history.
     */
    private boolean showHistory = true;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        historyView = view.findViewById(R.id.history);
        collectView = view.findViewById(R.id.collections);
        editView = view.findViewById(R.id.edit);
        deleteView = view.findViewById(R.id.delete);
        editBar = view.findViewById(R.id.edit_bar);
        adapter = new VideoAdapter(getActivity());
        adapter.setItemClickListener((video, position) ->
                VideoDetailActivity.start(getActivity(), video, null, false, true));
        // For example, two selected videos put 2 into the delete label and enable the button,
        // while an empty selection disables it.
        adapter.setSelectionListener(selection -> {
            deleteView.setText(getString(R.string.mine_delete, selection.size()));
            deleteView.setEnabled(!selection.isEmpty());
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        historyView.setOnClickListener(v -> showList(true));
        collectView.setOnClickListener(v -> showList(false));
        // Edit mode is toggled by the edit bar's visibility, which setEditing always keeps in step
        // with the adapter mode.
        editView.setOnClickListener(v -> setEditing(editBar.getVisibility() != View.VISIBLE));
        view.findViewById(R.id.select_all).setOnClickListener(v -> adapter.toggleSelectAll());
        deleteView.setOnClickListener(v -> {
            // Copied into a new list so the repository gets its own collection, apart from the
            // adapter's selection.
            List<Video> videos = new ArrayList<>(adapter.getSelected());
            // Deletes from whichever list is on screen; the repository matches by id, so every
            // stored entry with that id is removed.
            if (showHistory) {
                VideoRepository.deleteHistory(videos);
            } else {
                VideoRepository.deleteCollections(videos);
            }
            // Removed from the adapter only after storage, so the screen matches what the next
            // showList would load.
            adapter.deleteSelected();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first one as loadData would, so changes to history
        // or collections made elsewhere appear on return; this also leaves edit mode.
        showList(showHistory);
    }

    /**
     * Shows the stored history (true) or collections, leaving edit mode with nothing selected.
     */
    private void showList(boolean history) {
        showHistory = history;
        historyView.setAlpha(history ? 1f : 0.5f);
        collectView.setAlpha(history ? 0.5f : 1f);
        // Cleared before the new list is set, so nothing selected in one list can be deleted from
        // the other.
        adapter.getSelected().clear();
        setEditing(false);
        // Each call parses fresh lists from SharedPreferences, so the adapter never shares a list
        // object with the repository.
        adapter.setVideos(history ? VideoRepository.getHistory() : VideoRepository.getCollections());
    }

    private void setEditing(boolean editing) {
        // The adapter uses mode 1 while editing and 0 otherwise; the bar visibility and the button
        // text follow the same flag.
        adapter.setMode(editing ? 1 : 0);
        editBar.setVisibility(editing ? View.VISIBLE : View.GONE);
        editView.setText(editing ? R.string.mine_done : R.string.mine_edit);
    }
}
