/*
 * Every method has an empty default, so components override only the callbacks they react to.
 */
package com.milavia.mango.video.player.custom.ui;

/** A view added to a VideoController; it hears the player's states. */
public interface ControlComponent {
    default void attach(VideoController controller) {
    }

    default void onPlayStateChanged(int playState) {
    }

    default void onPlayerStateChanged(int playerState) {
    }
}
