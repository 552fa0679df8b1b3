/*
 * Hands the player a sample source that reads the URI through the caller's extractor. The source
 * is built and delivered on the calling thread, so no worker thread or handler is involved.
 */
package com.tencent.qcload.playersdk.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class ExtractorRendererBuilder implements TencentExoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final Extractor extractor;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, Extractor extractor) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.extractor = extractor;
    }

    @Override
    public void buildRenderers(TencentExoPlayer player) {
        // This calls back into the player before buildRenderers returns. The player accepts it
        // only while it is still in its building phase.
        player.onRenderers(new ExtractorSampleSource(context, uri, userAgent, extractor));
    }
}
