/*
 * Thin facade over an ExoPlayer for the controller view. Start and pause map to play-when-ready,
 * and long millisecond times are narrowed to int. It also holds the full-screen flag and three UI
 * callbacks (toggle, more, source), so the view can trigger them without knowing who handles them.
 */
package com.tencent.qcload.playersdk.player;

import com.google.android.exoplayer.ExoPlayer;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;

public class PlayerControl {
    private final ExoPlayer exoPlayer;
    private boolean isFullScreen;
    private UiChangeInterface toggleFullScreenHandler;
    private UiChangeInterface showMoreHandler;
    private UiChangeInterface showSrcHandler;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * This reports intent, not actual output: it stays true while play-when-ready is set, even
     * during buffering or after the end.
     */
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * The long value is cast to int, so only values up to Integer.MAX_VALUE milliseconds (about
     * 24.8 days) keep their meaning.
     */
    public int getDuration() {
        return (int) exoPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return (int) exoPlayer.getCurrentPosition();
    }

    public void seekTo(int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Sets the flag silently, without calling the toggle handler, unlike toggleFullScreen.
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void toggleFullScreen(boolean fullScreen) {
        // The flag is stored before the handler runs, so a handler that reads isFullScreen already
        // sees the new state.
        isFullScreen = fullScreen;
        if (toggleFullScreenHandler != null)
            toggleFullScreenHandler.OnChange();
    }

    public void SetToggleFullScreen(UiChangeInterface handler) {
        toggleFullScreenHandler = handler;
    }

    public void setShowMore(UiChangeInterface handler) {
        showMoreHandler = handler;
    }

    public void setShowSrc(UiChangeInterface handler) {
        showSrcHandler = handler;
    }

    /**
     * There is no null check, so setShowMore must be called before this runs; the same holds for
     * setShowSrc and showSrc.
     */
    public void showMore() {
        showMoreHandler.OnChange();
    }

    public void showSrc() {
        showSrcHandler.OnChange();
    }
}
