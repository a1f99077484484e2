/*
 * A process-wide singleton that maps tags to players, so several screens can reach the same
 * player, pass back presses to it and release all players at once.
 */
package com.milavia.mango.video.videoplayer.player;

import java.util.HashMap;
import java.util.Map;

/** Players shared between screens, by tag. */
public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();
    private final Map<String, VideoPlayer> mPlayers = new HashMap<>();

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public void bind(VideoPlayer player, String tag) {
        // Each tag holds one player; binding the same tag again replaces the earlier player
        // without releasing it.
        mPlayers.put(tag, player);
    }

    public VideoPlayer getPlayer(String tag) {
        return mPlayers.get(tag);
    }

    public boolean handleBackPressed(String tag) {
        VideoPlayer player = mPlayers.get(tag);
        // False when no player has the tag or the player isn't in full screen, which leaves back
        // handling to the caller.
        return player != null && player.onBackPressed();
    }

    public void release() {
        for (VideoPlayer player : mPlayers.values()) {
            player.release();
        }
        mPlayers.clear();
    }
}
