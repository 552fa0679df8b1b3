// Stand-in for ExoPlayer r1.4 (README): the media of a loaded HLS playlist.
package com.google.android.exoplayer.hls;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.audio.AudioCapabilities;

public final class HlsSampleSource extends SampleSource {
    public HlsSampleSource(Context context, String userAgent, HlsPlaylist playlist, AudioCapabilities audioCapabilities) {
        super(context, Uri.parse(playlist.baseUri), userAgent);
    }
}
