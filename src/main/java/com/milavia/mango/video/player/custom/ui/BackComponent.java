/*
 * A 40dp image in the top-start corner that its VideoController feeds player states; it appears
 * for one player state only and hands taps to the player.
 */
package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milavia.mango.video.util.DisplayUtil;
import com.milavia.youliao.video.R;

/** Back button in full screen: leaves full screen. */
public class BackComponent extends ImageView implements ControlComponent {
    private VideoController mController;

    public BackComponent(Context context) {
        super(context);
        setImageResource(R.drawable.ic_player_back);
        int size = DisplayUtil.dp(40);
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        // Starts hidden until a player state arrives.
        setVisibility(GONE);
        // mController comes from attach, which must happen before the first tap.
        setOnClickListener(v -> mController.getPlayer().exitFullScreen());
    }

    @Override
    public void attach(VideoController controller) {
        mController = controller;
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Visible only for player state 11; every other state hides it.
        setVisibility(playerState == 11 ? VISIBLE : GONE);
    }
}
