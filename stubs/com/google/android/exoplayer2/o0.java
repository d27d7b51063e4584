// Stand-in for ExoPlayer 2's Timeline (com.google.android.exoplayer2.o0): a type only.
package com.google.android.exoplayer2;

public final class o0 {
}
