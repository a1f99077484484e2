package com.milavia.mango.video.player.custom.ui;

/** A view added to a VideoController; it hears the player's states. */
public interface ControlComponent {
    void attach(VideoController controller);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);
}
