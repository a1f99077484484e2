/*
 * Animates a view as if it moved from one window rectangle to another, using only translation and
 * scale on top of its laid-out position, then restores it. start measures the view's untransformed
 * window position and turns both rectangles into translation and scale values. It applies the
 * start values and animates to the end values. ViewAttr carries a rectangle through a Parcel.
 */
package com.milavia.mango.video.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** Moves a view from one window rect to another by translation and scale (pivot 0,0). */
public class ViewTransition {

    public interface Callback {
        void onFinished(boolean finished);
    }

    private final View view;
    private final ViewAttr from, to;
    private final long duration;

    public ViewTransition(View view, ViewAttr from, ViewAttr to, long durationMs) {
        this.view = view;
        this.from = from;
        this.to = to;
        this.duration = durationMs;
    }

    public void start(Callback callback) {
        // Clearing any earlier translation and scale first makes getLocationInWindow report the
        // laid-out position, not a transformed one.
        reset();
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // translationX, translationY, scaleX, scaleY at the start and at the end
        float[] a = values(from, loc);
        float[] b = values(to, loc);
        view.setPivotX(0);
        // Pivot 0,0 anchors scaling at the top-left corner, so the translation alone places that
        // corner on the target's corner.
        view.setPivotY(0);
        view.setTranslationX(a[0]);
        view.setTranslationY(a[1]);
        view.setScaleX(a[2]);
        view.setScaleY(a[3]);
        view.animate().translationX(b[0]).translationY(b[1]).scaleX(b[2]).scaleY(b[3])
                .setDuration(duration)
                .withEndAction(() -> {
                    // After the animation the view is back at its laid-out place and size, and the
                    // callback always gets true.
                    reset();
                    callback.onFinished(true);
                })
                .start();
    }

    private void reset() {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
    }

    // A 0 width/height (or a view not laid out yet) means scale 1.
    private float[] values(ViewAttr r, int[] loc) {
        int w = view.getWidth();
        int h = view.getHeight();
        // Example: a view at (0,200) sized 1080x608 and a rect at (40,500) sized 540x304 give
        // translation (40,300) and scale 0.5 on both axes.
        return new float[]{r.x - loc[0], r.y - loc[1],
                r.width == 0 || w == 0 ? 1 : (float) r.width / w,
                r.height == 0 || h == 0 ? 1 : (float) r.height / h};
    }

    public static class ViewAttr implements Parcelable {
        private int x, y, width, height;

        public void setX(int x) { this.x = x; }
        public void setY(int y) { this.y = y; }
        public void setWidth(int width) { this.width = width; }
        public void setHeight(int height) { this.height = height; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in x, y, width, height order, and createFromParcel must read them
            // back in the same order.
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ViewAttr> CREATOR = new Creator<ViewAttr>() {
            @Override
            public ViewAttr createFromParcel(Parcel in) {
                ViewAttr attr = new ViewAttr();
                attr.x = in.readInt();
                attr.y = in.readInt();
                attr.width = in.readInt();
                attr.height = in.readInt();
                return attr;
            }

            @Override
            public ViewAttr[] newArray(int size) {
                return new ViewAttr[size];
            }
        };
    }
}
