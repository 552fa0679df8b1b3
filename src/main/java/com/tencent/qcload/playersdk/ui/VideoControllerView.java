/*
 * A control bar overlaid on an anchor ViewGroup. It inflates its layout by resource name and wires
 * the seek bar and buttons to a PlayerControl. While shown, it refreshes the time labels, progress
 * and button texts about once per second of playback. show attaches the bar and schedules an
 * auto-hide, and hide detaches it and cancels both scheduled runnables. setAnchorView and
 * setMediaPlayer must both be called before show or any refresh. Only the two skip methods check
 * the player for null.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qcload.playersdk.player.PlayerControl;
import com.tencent.qcload.playersdk.util.BuildUtil;

import java.util.Locale;

public class VideoControllerView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * The skip distance for goforword and gobackword, in milliseconds (5 seconds).
     */
    private static final int STEP_MS = 5000;
    private PlayerControl player;
    private ViewGroup anchor;
    private boolean showing;
    private TextView currentTime;
    private TextView endTime;
    private SeekBar progress;
    private Button pauseButton;
    private Button changeSrcButton;
    private Button fullScreenButton;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Each run reschedules itself to fire at the next whole second of playback. For example, at
     * 12340 ms the delay is 1000 - 340 = 660 ms.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            updatePausePlay();
            updateFullScreen();
            // Once hide has cleared showing, the loop stops rescheduling itself.
            if (showing)
                postDelayed(this, 1000 - position % 1000);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setAnchorView(ViewGroup view) {
        anchor = view;
        LayoutInflater.from(getContext()).inflate(BuildUtil.getResourceIdByName("layout", "qcloud_player_media_controller"), this);
        currentTime = (TextView) findView("qcloud_player_time_current");
        endTime = (TextView) findView("qcloud_player_time_end");
        progress = (SeekBar) findView("qcloud_player_progress");
        pauseButton = (Button) findView("qcloud_player_pause");
        changeSrcButton = (Button) findView("qcloud_player_change_src");
        fullScreenButton = (Button) findView("qcloud_player_fullscreen");
        progress.setOnSeekBarChangeListener(this);
        pauseButton.setOnClickListener(this);
        changeSrcButton.setOnClickListener(this);
        findView("qcloud_player_more").setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
    }

    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
    }

    public void setChangeSrcBtnText(String text) {
        changeSrcButton.setText(text);
    }

    public void show(int timeout) {
        // This refreshes at once, so the bar is up to date even when it is already showing.
        showProgress.run();
        // Only the first show adds the view to the anchor and starts the refresh loop, so the view
        // is never added twice.
        if (!showing) {
            anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
            post(showProgress);
        }
        // Restarting the timer means repeated show calls extend how long the bar stays visible,
        // instead of stacking hide tasks.
        removeCallbacks(fadeOut);
        postDelayed(fadeOut, timeout);
    }

    public void hide() {
        if (showing) {
            // Both runnables are cancelled so that neither runs against a detached view.
            removeCallbacks(showProgress);
            removeCallbacks(fadeOut);
            anchor.removeView(this);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void goforword() {
        // The target is capped at the duration. For example, 58000 ms into a 60000 ms clip, 63000
        // becomes 60000.
        if (player != null)
            seekTo(Math.min(player.getCurrentPosition() + STEP_MS, player.getDuration()));
    }

    public void gobackword() {
        // The target is floored at 0. For example, stepping back from 3000 ms gives -2000, which
        // becomes 0.
        if (player != null)
            seekTo(Math.max(player.getCurrentPosition() - STEP_MS, 0));
    }

    public String getEndTime() {
        return endTime.getText().toString();
    }

    public String getMCurrentTime() {
        return currentTime.getText().toString();
    }

    public void seekTo(int timeMs) {
        player.seekTo(timeMs);
        // The bar and labels are redrawn now, not at the next tick.
        setProgress();
    }

    public void updateFullScreen() {
        fullScreenButton.setText(getString(player.isFullScreen() ? "qcloud_player_exit_full_screen"
                : "qcloud_player_enter_full_screen"));
    }

    @Override
    public void onClick(View v) {
        if (v == pauseButton) {
            if (player.isPlaying())
                player.pause();
            else
                player.start();
            updatePausePlay();
        } else if (v == changeSrcButton) {
            player.showSrc();
        } else if (v == fullScreenButton) {
            player.toggleFullScreen(!player.isFullScreen());
            updateFullScreen();
        } else {
            // Any other clicked view is treated as the "more" button, the only other view given
            // this listener in setAnchorView.
            player.showMore();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        // Only user drags seek. The refresh loop's own setProgress calls also reach this callback,
        // and they must not trigger a seek.
        if (fromUser)
            seekTo(position);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancelling the pending hide keeps the bar on screen while the user drags.
        removeCallbacks(fadeOut);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After the drag ends, the bar shows again with a fresh 5-second timeout.
        show(5000);
    }

    private void updatePausePlay() {
        pauseButton.setText(getString(player.isPlaying() ? "qcloud_player_pause" : "qcloud_player_play"));
    }

    private int setProgress() {
        int position = player.getCurrentPosition();
        // The bar's maximum is the duration in milliseconds, so progress and seekTo use the same
        // units.
        progress.setMax(player.getDuration());
        progress.setProgress(position);
        currentTime.setText(stringForTime(position));
        endTime.setText(stringForTime(player.getDuration()));
        return position;
    }

    private View findView(String name) {
        return findViewById(BuildUtil.getResourceIdByName("id", name));
    }

    private String getString(String name) {
        return getContext().getString(BuildUtil.getResourceIdByName("string", name));
    }

    private static String stringForTime(int timeMs) {
        // Milliseconds are truncated, not rounded. For example, 3725999 ms gives 3725 s, shown as
        // 01:02:05. Locale.US keeps the digits ASCII.
        int seconds = timeMs / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
