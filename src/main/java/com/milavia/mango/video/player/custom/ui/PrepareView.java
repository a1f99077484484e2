/*
 * Cover layer that the controller drives through play states. It shows its loading look for states
 * 1 and 2, hides entirely at 3, keeps whatever it showed at 4, and returns to the play icon for
 * any other state. show and reset are public so callers can set either look directly, and
 * setDuration fills the duration text.
 */
package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavia.youliao.video.R;

/** Cover shown before and after playback: thumb, title, duration, play icon or loading. */
public class PrepareView extends FrameLayout implements ControlComponent {
    private final View mPlayIcon;
    private final View mLoading;
    private final TextView mDuration;

    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this FrameLayout itself, so the lookups below search only this cover.
        inflate(context, R.layout.layout_prepare_view, this);
        mPlayIcon = findViewById(R.id.play_icon);
        mLoading = findViewById(R.id.loading);
        mDuration = findViewById(R.id.duration);
        SimpleDraweeView thumb = findViewById(R.id.thumb);
        // The placeholder fills the thumb until a cover image is set and loads.
        thumb.getHierarchy().setPlaceholderImage(R.drawable.ic_play_holder);
    }

    public void show() {
        mLoading.setVisibility(VISIBLE);
        mPlayIcon.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void reset() {
        mLoading.setVisibility(GONE);
        mPlayIcon.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void setDuration(String duration) {
        mDuration.setText(duration);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // States 1 and 2 both get the loading look; the cover stays up until state 3.
        if (playState == 1 || playState == 2) {
            show();
        } else if (playState == 3) {
            // State 3 hides the whole cover instead of switching its children.
            setVisibility(GONE);
        } else if (playState != 4) {
            reset();
        }
    }
}
