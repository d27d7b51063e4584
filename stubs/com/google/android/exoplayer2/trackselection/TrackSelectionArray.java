// Stand-in for ExoPlayer 2's TrackSelectionArray: a type only.
package com.google.android.exoplayer2.trackselection;

/**
 * This is empty, while ExoPlayer's holds a selection for each renderer.
 */
public final class TrackSelectionArray {
}
