/*
 * Opens MainActivity after a one-second delay and finishes itself. On first run the delay starts
 * only after the privacy dialog is accepted and the agreement is stored. Declining shows an exit
 * dialog: a positive result shows the privacy dialog again, and a negative result finishes.
 */
package com.milavia.mango.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.milavia.mango.video.base.BaseActivity;
import com.milavia.mango.video.dialog.ExitDialog;
import com.milavia.mango.video.dialog.PrivacyDialog;
import com.milavia.mango.video.net.VideoRepository;
import com.milavia.youliao.video.R;

public class SplashActivity extends BaseActivity {

    private Handler handler = new Handler();

    private void showPrivacyDialog(Runnable action) {
        PrivacyDialog dialog = new PrivacyDialog(this, (result) -> {
            if (result) {
                action.run();
            } else {
                // Retrying shows the privacy dialog again with the same action, so the loop
                // repeats until the user agrees or exits.
                showExitDialog(()->{showPrivacyDialog(action);});
            }
        });
        dialog.show();

    }

    private void showExitDialog(Runnable action) {
        ExitDialog exitDialog = new ExitDialog(this, (result) -> {
            if (result) {
                action.run();
            } else {
                finish();
            }
        });
        exitDialog.show();
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // No window animation is played, and finishing keeps the splash out of the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When this activity is not the root of its task, it finishes at once without dialogs or
        // delay.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        if (VideoRepository.isPrivacyAgreed()) {
            handler.postDelayed(()->{gotoMain();}, 1000);
        } else {

            showPrivacyDialog(()->{

                VideoRepository.agreePrivacy();

                handler.postDelayed(()->{gotoMain();}, 1000);
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the delay ends must not open MainActivity.
        handler.removeCallbacksAndMessages(null);
    }
}
