// Stand-in for ExoPlayer r1.4 (README): a source of media: what the MediaPlayer opens, with the user agent.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.Map;

public class SampleSource {
    final Context context;
    final Uri uri;
    final Map<String, String> headers;

    protected SampleSource(Context context, Uri uri, String userAgent) {
        this.context = context;
        this.uri = uri;
        headers = Collections.singletonMap("User-Agent", userAgent);
    }
}
