/*
 * Enumerates playback commands: single or list play, play/pause, track navigation and cycle-mode
 * switching.
 */
package com.lanlevan.musicplayer;

public enum Action {
    PlaySingle,
    PlayList,
    PlayPause,
    NextTrack,
    PreviousTrack,
    ShiftToTrack,
    SwitchCycleMode;
}
