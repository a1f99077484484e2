/*
 * Overlays the player's render view with a bottom bar of play/pause and full-screen buttons plus a
 * list of ControlComponent views, and passes on every play state and player mode it is told about.
 * The player calls setPlayer and then setPlayState or setPlayerState on each change. Each change
 * goes to the components in the order they were added, then to an in-row prepare view if one is
 * set, and a play state also swaps the play icon. The buttons and togglePlay call straight into
 * the player, so setPlayer must have run before any of them is used.
 */
package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavia.mango.video.util.DisplayUtil;
import com.milavia.mango.video.videoplayer.player.VideoPlayer;
import com.milavia.youliao.video.R;

import java.util.ArrayList;
import java.util.List;

/** Sits over the player's render view: a bottom bar (play/pause, full screen) and components. */
public class VideoController extends FrameLayout implements View.OnClickListener {
    /**
     * Components in the order added, which is also the order they are notified in.
     */
    private final List<ControlComponent> mComponents = new ArrayList<>();
    private final LinearLayout mBar;
    private final ImageView mPlayButton;
    private VideoPlayer<?> mPlayer;
    // a prepare view that stays in its row and only hears the states
    private PrepareView mPrepareView;

    public VideoController(Context context) {
        super(context);
        mBar = new LinearLayout(context);
        mBar.setBackgroundColor(0x80000000);
        mPlayButton = addButton(R.drawable.ic_player_play);
        // A zero-width spacer with weight 1 takes all spare width, which pushes the full-screen
        // button to the far right of the bar.
        mBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        addButton(R.drawable.ic_player_fullscreen);
        mBar.setVisibility(GONE);
        addView(mBar, new LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    private ImageView addButton(int icon) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setOnClickListener(this);
        int size = DisplayUtil.dp(40);
        mBar.addView(button, new LinearLayout.LayoutParams(size, size));
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == mPlayButton) {
            togglePlay();
        } else if (mPlayer.isFullScreen()) {
            mPlayer.exitFullScreen();
        } else {
            mPlayer.startFullScreen();
        }
    }

    public void setPlayer(VideoPlayer<?> player) {
        mPlayer = player;
    }

    public VideoPlayer<?> getPlayer() {
        return mPlayer;
    }

    /** Adds the component's view (a GestureComponent goes under everything else). */
    public void addComponents(ControlComponent component) {
        // Index 0 puts a gesture component first in drawing order, under the bar and every other
        // component; -1 appends it on top. A new component gets no state here, only on the next
        // setPlayState or setPlayerState.
        addView((View) component, component instanceof GestureComponent ? 0 : -1);
        component.attach(this);
        mComponents.add(component);
    }

    /** stayInRow true: the view stays in its row and only hears the states; false: addComponents. */
    public void attachPrepareView(PrepareView view, boolean stayInRow) {
        if (stayInRow) {
            mPrepareView = view;
        } else {
            addComponents(view);
        }
    }

    public void reset() {
        // Drops only the in-row prepare view; the components stay attached and keep getting
        // states.
        mPrepareView = null;
        hideBar();
    }

    public void setPlayState(int playState) {
        for (ControlComponent c : mComponents) c.onPlayStateChanged(playState);
        if (mPrepareView != null) mPrepareView.onPlayStateChanged(playState);
        // State 3 is playing, so the button shows pause then and play in every other state,
        // including preparing and error.
        mPlayButton.setImageResource(playState == 3 ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
    }

    public void setPlayerState(int playerState) {
        for (ControlComponent c : mComponents) c.onPlayerStateChanged(playerState);
        if (mPrepareView != null) mPrepareView.onPlayerStateChanged(playerState);
    }

    public boolean isBarShown() {
        return mBar.getVisibility() == VISIBLE;
    }

    public void showBar() {
        mBar.setVisibility(VISIBLE);
    }

    public void hideBar() {
        mBar.setVisibility(GONE);
    }

    public void toggleBar() {
        if (isBarShown()) {
            hideBar();
        } else {
            showBar();
        }
    }

    /** Pauses when playing; otherwise start() resumes a paused video or starts an idle one. */
    public void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }
}
