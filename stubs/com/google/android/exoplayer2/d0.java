// Stand-in for ExoPlayer 2's PlaybackParameters (com.google.android.exoplayer2.d0): a type only.
package com.google.android.exoplayer2;

public final class d0 {
}
