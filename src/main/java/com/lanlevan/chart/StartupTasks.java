/*
 * Opens a new TrackStore on the given context each run and calls trimHistory before deleteOrphans.
 */
package com.lanlevan.chart;

import android.content.Context;

import com.lanlevan.model.TrackStore;

/**
 * The store housekeeping of each start: the history is trimmed, then rows nothing refers to any
 * more are deleted.
 */
public class StartupTasks {
    private final Context context;

    public StartupTasks(Context context) {
        this.context = context;
    }

    public void run() {
        TrackStore store = new TrackStore(context);
        store.trimHistory();
        store.deleteOrphans();
    }
}
