/*
 * A single-line white title strip across the top of the player's controller that cuts long titles
 * with an ellipsis and shows itself only while the player is in full-screen mode.
 */
package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milavia.mango.video.util.DisplayUtil;

/** The video title, shown in full screen only. */
public class TitleView extends TextView implements ControlComponent {

    public TitleView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        int pad = DisplayUtil.dp(10);
        // room on the left for the back button
        setPadding(DisplayUtil.dp(48), pad, pad, pad);
        setLayoutParams(new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        // Starts hidden to match normal mode, until onPlayerStateChanged reports mode 11 (full
        // screen); any other mode hides it again.
        setVisibility(GONE);
    }

    public void setTitle(String title) {
        setText(title);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        setVisibility(playerState == 11 ? VISIBLE : GONE);
    }
}
