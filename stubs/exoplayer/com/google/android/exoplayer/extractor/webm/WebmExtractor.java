// Stand-in for ExoPlayer r1.4 (README): a container marker.
package com.google.android.exoplayer.extractor.webm;

import com.google.android.exoplayer.extractor.Extractor;

public final class WebmExtractor implements Extractor {
}
