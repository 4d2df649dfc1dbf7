/*
 * Runs the services the test app has started, the way Android would, by building each one from its
 * component class name and delivering its intent. The wait helper runs that queue on every check,
 * so a service started in the middle of a wait still runs. The simple name of each class run is
 * added to the shared started list, in start order.
 */
package com.calsalio.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testsupport.Cloud;

/**
 * Runs the services the app starts, as Android would: each started intent creates its service
 * and hands it the intent (an IntentService then works on its own thread).
 */
final class StartedServices {

    /**
     * Simple names of the services run so far, in order. This class never clears it, so it keeps
     * growing across every call to run.
     */
    static final List<String> started = new ArrayList<>();

    private StartedServices() {
    }

    @SuppressWarnings("unchecked")
    static void run() {
        // getNextStartedService removes the intent it returns, so each intent runs once and the
        // loop ends when the queue is empty.
        for (Intent intent; (intent = shadowOf(Cloud.app()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                started.add(type.getSimpleName());
                // The start id is the list size after adding, so ids count up from 1 across all
                // runs.
                Robolectric.buildService(type, intent).create().startCommand(0, started.size());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Cloud.until, running started services meanwhile. */
    static void until(BooleanSupplier condition) {
        Cloud.until(() -> {
            run();
            return condition.getAsBoolean();
        });
    }
}
