/*
 * Second-chance dialog built through PrivacyDialog.build, so it shares the same non-cancelable
 * two-button form and a single Boolean callback.
 */
package com.milavia.mango.video.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.milavia.youliao.video.R;

import java.util.function.Consumer;

/** Shown after declining privacy: read again -> true, exit -> false. */
public class ExitDialog {

    private final AlertDialog dialog;

    public ExitDialog(Context context, Consumer<Boolean> callback) {
        // Built once in the constructor, so show reuses this same dialog each time.
        dialog = PrivacyDialog.build(context, R.string.exit_title, R.string.exit_message,
                R.string.exit_back, R.string.exit_quit, callback);
    }

    public void show() {
        dialog.show();
    }
}
