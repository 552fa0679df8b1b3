// Stand-in for ExoPlayer r1.4 (README): a caption cue.
package com.google.android.exoplayer.text;

public final class Cue {
}
