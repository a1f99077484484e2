/*
 * A centered 48dp replay image driven by play states from its VideoController; it hides itself in
 * every state but one, and a tap calls start on the controller's player.
 */
package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milavia.mango.video.util.DisplayUtil;
import com.milavia.youliao.video.R;

/** Replay button shown when the video has completed. */
public class CompletionComponent extends ImageView implements ControlComponent {
    private VideoController mController;

    public CompletionComponent(Context context) {
        super(context);
        setImageResource(R.drawable.ic_player_replay);
        int size = DisplayUtil.dp(48);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        // Hidden until the controller reports play state 5.
        setVisibility(GONE);
        // start() from completed loads the source again, so it plays from the start
        setOnClickListener(v -> mController.getPlayer().start());
    }

    @Override
    public void attach(VideoController controller) {
        // Must run before any tap, because the click handler dereferences mController.
        mController = controller;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        setVisibility(playState == 5 ? VISIBLE : GONE);
    }
}
