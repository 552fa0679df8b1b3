/*
 * Downloads and parses an HLS playlist on a worker thread, then builds an HLS sample source from
 * it for the player. Success and failure are both posted through a Handler made on the calling
 * thread. So onRenderers or onRenderersError runs on that thread, not on the worker, and the
 * player's building flag is only touched from one thread.
 */
package com.tencent.qcload.playersdk.player;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;

import java.io.IOException;
import java.net.URL;

public class HlsRendererBuilder implements TencentExoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;
    private final AudioCapabilities audioCapabilities;

    public HlsRendererBuilder(Context context, String userAgent, String url, AudioCapabilities audioCapabilities) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    public void buildRenderers(final TencentExoPlayer player) {
        // The Handler is created before the thread starts, so it binds to the caller's Looper.
        // buildRenderers must therefore be called on a thread that has one.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking network read, which is why it runs off the calling
                    // thread. Any open, read or parse failure thrown as IOException goes to the
                    // catch below.
                    final HlsPlaylist playlist = new HlsPlaylistParser().parse(url, new URL(url).openStream());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            player.onRenderers(new HlsSampleSource(context, userAgent, playlist, audioCapabilities));
                        }
                    });
                } catch (final IOException e) {
                    // The exception is declared final so the posted runnable can carry it back to
                    // the player.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            player.onRenderersError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
