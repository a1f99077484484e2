/*
 * A vertical tab with a 24 dp icon over 12 sp text. Its colours come from a selection colour state
 * list, so select and deselect only flip the selected flag and both children follow it.
 */
package com.milavia.mango.video.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.milavia.mango.video.util.DisplayUtil;
import com.milavia.youliao.video.R;

/** Bottom tab: icon over text. Children follow this view's selected state. */
public class TabView extends LinearLayout {

    private final ImageView icon;
    private final TextView text;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        int size = DisplayUtil.dp(24);
        addView(icon, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextSize(12);
        addView(text);
    }

    /** tint true: the icon takes the selected/normal colour; false: the drawable's own states. */
    public void setup(int iconRes, int textRes, boolean tint) {
        ColorStateList colors = ContextCompat.getColorStateList(getContext(), R.color.sel_tab_color);
        icon.setImageResource(iconRes);
        // With tint false the tint list is cleared, so the drawable's own state-dependent images
        // show instead.
        ImageViewCompat.setImageTintList(icon, tint ? colors : null);
        text.setText(textRes);
        text.setTextColor(colors);
    }

    public void select() {
        // setSelected on a ViewGroup passes the flag down to the icon and the text, which switch
        // colours through their state lists.
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }
}
