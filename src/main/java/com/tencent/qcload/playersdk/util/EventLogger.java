/*
 * Writes player lifecycle events to logcat. Each entry is stamped with the milliseconds since
 * startSession, taken from the elapsedRealtime clock, which keeps counting during deep sleep.
 */
package com.tencent.qcload.playersdk.util;

import android.os.SystemClock;
import android.util.Log;

import com.tencent.qcload.playersdk.player.TencentExoPlayer;

public class EventLogger implements TencentExoPlayer.Listener, TencentExoPlayer.InfoListener,
        TencentExoPlayer.InternalErrorListener {
    private static final String TAG = "EventLogger";
    /**
     * Looked up as state - 1, so only states 1 to 5 have names. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] STATES = {"idle", "preparing", "buffering", "ready", "ended"};
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + STATES[state - 1] + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTime() + ", rendererInitError]", e);
    }

    private String getSessionTime() {
        // Before startSession the start time is 0, so this gives the full time since boot.
        return String.valueOf(SystemClock.elapsedRealtime() - sessionStartTimeMs);
    }
}
