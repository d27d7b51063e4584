// Stand-in for ExoPlayer 2's TrackSelectionArray (com.google.android.exoplayer2.trackselection.j):
// a type only.
package com.google.android.exoplayer2.trackselection;

public final class j {
}
