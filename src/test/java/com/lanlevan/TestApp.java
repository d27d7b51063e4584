/*
 * Helpers the Robolectric tests call before a launch. reset puts static fields back to their start
 * values, going through reflection for the singleton fields, and start chains reset with the
 * server setup and the HomeActivity launch.
 */
package com.lanlevan;

import com.lanlevan.model.MusicDbHelper;
import com.lanlevan.musicplayer.PlaybackService;
import com.util.ObjectPrefs;

import java.lang.reflect.Field;

import org.robolectric.android.controller.ActivityController;

import util.lockscreen.SettingsStore;

/**
 * Each test class runs in a JVM of its own; within a class, reset() clears the static state a
 * process keeps (store and settings singletons, the service, the stores HomeActivity opens), so
 * each test starts as a new process would.
 */
public class TestApp {
    public static void reset() throws Exception {
        set(MusicDbHelper.class, "instance", null);
        set(SettingsStore.class, "instance", null);
        set(SettingsStore.class, "preferences", null);
        PlaybackService.instance = null;
        PlaybackService.viewCallback = null;
        PlaybackService.uiListener = null;
        HomeActivity.stateManager = null;
        HomeActivity.musicLibrary = null;
        AppApplication.adsEnabled = false;
        AppApplication.selectedGenre = "";
        // prefs is reloaded instead of nulled, so code that reads it during the next launch finds
        // an object.
        AppApplication.prefs = ObjectPrefs.loadObject(AppPref.class);
        // Empties the services collection that AppHost kept from an earlier test.
        AppHost.services.clear();
    }

    /** reset(), the app's address settings pointed at the stand-in server, and the launch. */
    public static ActivityController<HomeActivity> start() throws Exception {
        reset();
        AppHost.pointAtServer();
        return AppHost.launch();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Lifts access checks so the field can be written; passing a null target to set works only
        // because the field is static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
