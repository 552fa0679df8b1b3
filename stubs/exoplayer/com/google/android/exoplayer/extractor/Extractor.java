// Stand-in for ExoPlayer r1.4 (README): a container format; the MediaPlayer reads the container itself.
package com.google.android.exoplayer.extractor;

public interface Extractor {
}
