// Stand-in for ExoPlayer r1.4 (README): a file read through an Extractor.
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.SampleSource;

public final class ExtractorSampleSource extends SampleSource {
    public ExtractorSampleSource(Context context, Uri uri, String userAgent, Extractor extractor) {
        super(context, uri, userAgent);
    }
}
