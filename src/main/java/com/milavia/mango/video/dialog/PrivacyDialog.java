/*
 * Privacy consent prompt built on AlertDialog; the static build method holds the setup that
 * ExitDialog reuses with its own strings, mapping both buttons onto one Boolean callback.
 */
package com.milavia.mango.video.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.milavia.youliao.video.R;

import java.util.function.Consumer;

/** Privacy consent: agree -> true, disagree -> false. Not cancelable. */
public class PrivacyDialog {

    private final AlertDialog dialog;

    public PrivacyDialog(Context context, Consumer<Boolean> callback) {
        dialog = build(context, R.string.privacy_title, R.string.privacy_message,
                R.string.privacy_agree, R.string.privacy_disagree, callback);
    }

    /**
     * Package-private and shared by both dialogs: positive reports true and negative reports
     * false. setCancelable(false) blocks the back key and outside taps, so a button press is the
     * only way to dismiss the dialog.
     */
    static AlertDialog build(Context context, int title, int message, int yes, int no, Consumer<Boolean> callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, (d, w) -> callback.accept(true))
                .setNegativeButton(no, (d, w) -> callback.accept(false))
                .setCancelable(false)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
