// Stand-in for ExoPlayer r1.4 (README): the player. It plays a SampleSource on an android.media.MediaPlayer.
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    /**
     * This stub never enters STATE_BUFFERING; ExoPlayer reports it whenever playback waits for
     * more data.
     */
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long seekPosition = -1;

    public ExoPlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(SampleSource source) {
        setState(STATE_PREPARING);
        try {
            mediaPlayer.setDataSource(source.context, source.uri, source.headers);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            onPlayerError(e);
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            syncPlayback();
            notifyListeners();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekPosition = positionMs;
        if (prepared())
            mediaPlayer.seekTo((int) positionMs);
    }

    public void release() {
        mediaPlayer.release();
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return prepared() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        if (seekPosition >= 0)
            return seekPosition;
        return prepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (seekPosition >= 0)
            mediaPlayer.seekTo((int) seekPosition);
        else
            onSeekComplete(mp);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seekPosition = -1;
        setState(STATE_READY);
        syncPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onPlayerError(new IOException("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : listeners)
            listener.onVideoSizeChanged(width, height, 1f);
    }

    private boolean prepared() {
        return state >= STATE_READY;
    }

    private void syncPlayback() {
        if (state == STATE_READY && playWhenReady != mediaPlayer.isPlaying()) {
            if (playWhenReady)
                mediaPlayer.start();
            else
                mediaPlayer.pause();
        }
    }

    private void onPlayerError(Exception e) {
        for (Listener listener : listeners)
            listener.onPlayerError(e);
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (Listener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }
}
