// Stand-in for ExoPlayer r1.4 (README): a loaded HLS playlist.
package com.google.android.exoplayer.hls;

public final class HlsPlaylist {
    final String baseUri;

    HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
