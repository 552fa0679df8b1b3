// Stand-in for ExoPlayer r1.4 (README): a container marker.
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.Extractor;

public final class TsExtractor implements Extractor {
    public TsExtractor(long firstSampleTimestampUs, AudioCapabilities audioCapabilities) {
    }
}
