/*
 * Test helpers shared by the Robolectric tests. pointAtServer starts one MusicApiServer on a free
 * port and stores its base URL in Settings. launch then builds HomeActivity and runs
 * startServices, which creates an instance for each service the app started and hands it the
 * intent. waitUntil polls a condition while idling the main looper, since results arrive from
 * background threads.
 */
package com.lanlevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.util.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app in Robolectric, its host here, the way Android starts it: the Application and
 * HomeActivity from the manifest, then PlaybackService from the INIT intent that HomeActivity
 * sends. The stand-in API server (stubs/musicapi) runs on 127.0.0.1 and the app's address
 * settings point at it.
 */
public class AppHost {
    /**
     * Created on the first pointAtServer call and reused while this field holds it.
     */
    public static MusicApiServer server;
    /**
     * Services by class name. A later start of the same class reuses the instance, and nothing
     * here clears the map.
     */
    public static final Map<String, Service> services = new HashMap<>();

    public static void pointAtServer() throws Exception {
        if (server == null)
            server = MusicApiServer.start(0);
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        settings.setApiAddress(server.baseUrl());
        // The web address is the same base with a trailing slash.
        settings.setWebAddress(server.baseUrl() + "/");
    }

    public static ActivityController<HomeActivity> launch() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        startServices();
        // Idles so that work the services posted while starting runs before the caller uses the
        // activity.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Creates and starts each service the app asked for, as Android would. */
    public static void startServices() {
        Intent intent;
        // Drains every recorded startService intent, including those that services send while
        // handling their own.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    // Built from the intent's component class and created once: onCreate runs
                    // here, and onStartCommand below for every intent.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            // Every delivery passes flags 0 and start id 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Runs the main looper until the condition holds: the app does its network work on threads. */
    public static boolean waitUntil(BooleanSupplier condition) {
        // Gives up after 15 s of wall-clock time, polling about every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
