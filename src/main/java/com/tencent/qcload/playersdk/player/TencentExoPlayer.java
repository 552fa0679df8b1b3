/*
 * Wraps an ExoPlayer in a two-phase start. prepare sets a building flag and asks the
 * RendererBuilder for a sample source, and the builder ends that phase by calling onRenderers or
 * onRenderersError. While building, getPlaybackState reports STATE_PREPARING whatever the inner
 * player says. The class registers itself as the inner player's listener and forwards state, error
 * and size events to its own listeners, reading state again through getPlaybackState. The surface
 * is remembered so it can be restored after backgrounding.
 */
package com.tencent.qcload.playersdk.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.text.Cue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TencentExoPlayer implements ExoPlayer.Listener {
    /**
     * A builder ends the building phase by calling onRenderers or onRenderersError. Until one of
     * them runs, the player reports preparing.
     */
    public interface RendererBuilder {
        void buildRenderers(TencentExoPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    public interface InfoListener {
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player = new ExoPlayer();
    private final PlayerControl playerControl = new PlayerControl(player);
    /**
     * A CopyOnWriteArrayList lets listeners be added while events are being sent, without a
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * This is true from prepare until the builder answers or release is called. Builder answers
     * that arrive while it is false are dropped.
     */
    private boolean building;
    /**
     * Kept so that setBackgrounded(false) can reattach the last surface.
     */
    private Surface surface;
    private InternalErrorListener internalErrorListener;

    public TencentExoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player.addListener(this);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
    }

    public void setCaptionListener(CaptionListener listener) {
    }

    public void setMetadataListener(Id3MetadataListener listener) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void blockingClearSurface() {
        setSurface(null);
    }

    public void setBackgrounded(boolean backgrounded) {
        // The inner player loses the surface while backgrounded, but the field keeps it for when
        // the app returns.
        player.setSurface(backgrounded ? null : surface);
    }

    public void prepare() {
        building = true;
        // Listeners are told the state is preparing before building starts, because the builder
        // may answer later.
        onPlayerStateChanged(player.getPlayWhenReady(), getPlaybackState());
        // An extractor builder answers inside this call, so building may already be false when it
        // returns.
        rendererBuilder.buildRenderers(this);
    }

    void onRenderers(SampleSource source) {
        // A second answer, or an answer after release, is ignored.
        if (!building)
            return;
        building = false;
        player.prepare(source);
    }

    void onRenderersError(Exception e) {
        if (!building)
            return;
        building = false;
        if (internalErrorListener != null)
            internalErrorListener.onRendererInitializationError(e);
        // This reuses the normal error path, so Listener.onError fires too. The state is then sent
        // again with building now false, so listeners see the inner player's state instead of
        // preparing.
        onPlayerError(e);
        onPlayerStateChanged(player.getPlayWhenReady(), getPlaybackState());
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        // Clearing the flag first makes any builder answer still in flight a no-op.
        building = false;
        player.release();
    }

    public int getPlaybackState() {
        return building ? ExoPlayer.STATE_PREPARING : player.getPlaybackState();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        for (Listener listener : listeners)
            listener.onStateChanged(playWhenReady, getPlaybackState());
    }

    @Override
    public void onPlayerError(Exception e) {
        for (Listener listener : listeners)
            listener.onError(e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        for (Listener listener : listeners)
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
    }
}
