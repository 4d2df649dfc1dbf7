/*
 * Two callbacks a library implements: onCreate receives the Application, onTerminate takes
 * nothing.
 */
package com.calsalio.sdk;

import android.app.Application;

/**
 * Life cycle of a library: the lifecycle manager creates the implementation by reflection and calls
 * onCreate when the application is created, onTerminate when it terminates.
 */
public interface ILibraryLifeCycle {

    void onCreate(Application application);

    void onTerminate();
}
