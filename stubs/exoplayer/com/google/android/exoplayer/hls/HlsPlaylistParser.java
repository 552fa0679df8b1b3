// Stand-in for ExoPlayer r1.4 (README): reads a playlist and fails on text that is not one.
package com.google.android.exoplayer.hls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class HlsPlaylistParser {
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line = reader.readLine();
            if (line == null || !line.startsWith("#EXTM3U"))
                throw new IOException("Not an HLS playlist: " + connectionUrl);
            return new HlsPlaylist(connectionUrl);
        }
    }
}
