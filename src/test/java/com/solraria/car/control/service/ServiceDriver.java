package com.solraria.car.control.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the services the app starts, as the system would: the web service's jobs one after the
 * other, the other services created once and given each intent.
 */
public class ServiceDriver {
    private final Application app;
    /** Started services other than the web service, not yet run. */
    public final List<Intent> otherServices = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    public ServiceDriver(Application app) {
        this.app = app;
    }

    /** Runs every intent sent to SekorWSService until no job is left. */
    public void runWebService() {
        boolean ran = true;
        // Repeats because a job, or work it posts to the main looper, can start further services.
        // It stops after a pass that ran no web-service job.
        while (ran) {
            ran = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (SekorWSService.class.getName().equals(intent.getComponent().getClassName())) {
                    // Each intent gets a fresh service instance and is handled synchronously, so
                    // jobs run strictly one after another.
                    Robolectric.buildService(SekorWSService.class, intent).create().get().onHandleIntent(intent);
                    ran = true;
                } else {
                    otherServices.add(intent);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the started services and lets the given time pass, 100 ms at a time. */
    public void drive(int millis) throws Exception {
        // Because of <=, drive(0) still runs one step and drive(1000) runs eleven.
        for (int t = 0; t <= millis; t += 100) {
            runWebService();
            for (Intent intent : new ArrayList<>(otherServices)) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = running.get(type);
                // One instance per service class, created on its first intent and reused
                // afterwards, as the system would.
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    running.put(type, controller);
                }
                // Every delivery uses flags 0 and start id 1.
                controller.withIntent(intent).startCommand(0, 1);
            }
            otherServices.clear();
            // Advancing the clock lets timers the services posted within this 100 ms fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public void destroyAll() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        running.clear();
    }
}
