/*
 * Owns a MediaPlayer engine and a TextureView it draws into, and runs the play-state machine and
 * the normal/full-screen mode. Each change is reported first to the controller and then to the
 * listener. Callers set the URL and call start, which builds the engine if needed, resets it,
 * loads the source and prepares it asynchronously; the prepared callback then starts playback by
 * itself. Full screen moves this view into the activity's content view and remembers its parent,
 * index and layout params so exitFullScreen can put it back. The first surface texture is kept, so
 * moving the view between parents keeps the same drawing surface.
 */
package com.milavia.mango.video.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.milavia.mango.video.player.custom.ui.VideoController;
import com.milavia.mango.video.util.DisplayUtil;

/**
 * Player view over android.media.MediaPlayer. Play states: -1 error, 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 completed; player modes: 10 normal, 11 full screen.
 */
public class VideoPlayer<C extends VideoController> extends FrameLayout
        implements TextureView.SurfaceTextureListener {
    private final TextureView mRender;
    private MediaPlayer mPlayer;
    /**
     * Created once from the first texture that becomes available, then reused after every
     * reattach.
     */
    private SurfaceTexture mTexture;
    private Surface mSurface;
    private C mController;
    private OnStateChangeListener mListener;
    private String mUrl;
    private int mPlayState;
    private int mPlayerState = 10;
    // where the player sat before full screen
    private ViewGroup mParent;
    /**
     * The view's position and layout params inside mParent, which exitFullScreen uses to put it
     * back exactly.
     */
    private int mIndex;
    private ViewGroup.LayoutParams mParams;

    public VideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mRender = new TextureView(context);
        mRender.setSurfaceTextureListener(this);
        addView(mRender, new LayoutParams(-1, -1));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** Sets up the engine if there is none; a running engine is kept as it is. */
    public void prepare() {
        if (mPlayer != null) return;
        mPlayer = new MediaPlayer();
        // Playback begins as soon as preparation finishes, so listeners see 2 and then 3 at once,
        // without a second start call.
        mPlayer.setOnPreparedListener(mp -> {
            setPlayState(2);
            mp.start();
            setPlayState(3);
        });
        mPlayer.setOnCompletionListener(mp -> setPlayState(5));
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            setPlayState(-1);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, and the state stays -1.
            return true;
        });
    }

    public void start() {
        if (mPlayState == 4) {
            resume();
            return;
        }
        // preparing, prepared or playing: nothing to do
        if (mPlayState > 0 && mPlayState < 5) return;
        prepare();
        // from completed or error the source is loaded again, so playback starts from 0
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mUrl);
            // Before the texture exists mSurface is null; onSurfaceTextureAvailable attaches the
            // surface later, once the state is above 0.
            if (mSurface != null) mPlayer.setSurface(mSurface);
            mPlayer.prepareAsync();
            setPlayState(1);
        } catch (Exception e) {
            // Any exception from loading or preparing the source leaves the player in error state
            // -1.
            setPlayState(-1);
        }
    }

    public void pause() {
        if (mPlayState != 3) return;
        mPlayer.pause();
        setPlayState(4);
    }

    public void resume() {
        if (mPlayState != 4) return;
        mPlayer.start();
        setPlayState(3);
    }

    public void stop() {
        reset();
    }

    public void reset() {
        if (mPlayer != null) mPlayer.reset();
        setPlayState(0);
    }

    public void release() {
        // Leaving full screen first puts the view back in its parent; the engine is then freed and
        // nulled, so a later prepare builds a new one.
        exitFullScreen();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        setPlayState(0);
    }

    public boolean isPlaying() {
        return mPlayState == 3;
    }

    public boolean isFullScreen() {
        return mPlayerState == 11;
    }

    public void startFullScreen() {
        Activity activity = getActivity();
        if (isFullScreen() || activity == null) return;
        // With no parent the view is just added to the content view, and exitFullScreen later only
        // detaches it.
        mParent = (ViewGroup) getParent();
        if (mParent != null) {
            mIndex = mParent.indexOfChild(this);
            mParams = getLayoutParams();
            mParent.removeView(this);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(-1, -1));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setPlayerState(11);
    }

    public void exitFullScreen() {
        if (!isFullScreen()) return;
        DisplayUtil.detach(this);
        if (mParent != null) mParent.addView(this, mIndex, mParams);
        mParent = null;
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setPlayerState(10);
    }

    public boolean onBackPressed() {
        if (!isFullScreen()) return false;
        exitFullScreen();
        return true;
    }

    public int getCurrentPlayState() {
        return mPlayState;
    }

    public int getCurrentPlayerState() {
        return mPlayerState;
    }

    /** Replaces the controller, puts it over the render view and hands it the current states. */
    public void setVideoController(C controller) {
        if (mController != null) removeView(mController);
        mController = controller;
        // A view that already has a parent cannot be added, so the controller is first detached
        // from any earlier player.
        DisplayUtil.detach(controller);
        addView(controller, new LayoutParams(-1, -1));
        controller.setPlayer(this);
        // The controller gets the current state and mode right away, so a controller set
        // mid-playback starts in step with the player.
        controller.setPlayState(mPlayState);
        controller.setPlayerState(mPlayerState);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    // the controller hears each change before the listener
    private void setPlayState(int state) {
        mPlayState = state;
        setKeepScreenOn(state == 3);
        if (mController != null) mController.setPlayState(state);
        if (mListener != null) mListener.onPlayStateChanged(state);
    }

    private void setPlayerState(int state) {
        mPlayerState = state;
        if (mController != null) mController.setPlayerState(state);
        if (mListener != null) mListener.onPlayerModeChanged(state);
    }

    // the activity showing the player: a shared player may sit in another one than its own
    private Activity getActivity() {
        // The parent's context is tried first, so a player moved into another activity's layout
        // reports that activity. Wrappers are peeled off until an Activity or a plain context is
        // reached; a plain context gives null.
        Context c = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getContext() : getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        if (mTexture != null) {
            // reattached (row, detail, full screen): keep showing the same texture
            mRender.setSurfaceTexture(mTexture);
            return;
        }
        mTexture = st;
        mSurface = new Surface(st);
        // Only an engine that already has a source (state above 0) gets the surface now; an idle
        // one gets it in start.
        if (mPlayer != null && mPlayState > 0) mPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // kept for the next attach
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    public interface OnStateChangeListener {
        void onPlayerModeChanged(int playerState);

        void onPlayStateChanged(int playState);
    }
}
