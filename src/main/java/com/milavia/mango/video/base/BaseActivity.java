/*
 * Base activity with a short toast helper and optional swipe-to-go-back. Subclasses opt in by
 * overriding canSwipeBack, and the enabled flag can be set at any time: it is stored, then applied
 * once onPostCreate attaches Slidr.
 */
package com.milavia.mango.video.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

public class BaseActivity extends AppCompatActivity {

    private SlidrInterface slidr;
    private boolean swipeBackEnabled = true;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false by default, so Slidr is never attached unless a subclass overrides this.
     */
    protected boolean canSwipeBack() {
        return false;
    }

    /** May be called before Slidr is attached; the flag is applied once it is. */
    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
        if (slidr != null && enabled) {
            slidr.unlock();
        } else if (slidr != null) {
            slidr.lock();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (canSwipeBack()) {
            // Re-applying the stored flag right after attaching locks Slidr at once if swipe back
            // was turned off earlier.
            slidr = Slidr.attach(this);
            setSwipeBackEnabled(swipeBackEnabled);
        }
    }
}
