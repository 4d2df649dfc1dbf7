/*
 * Registers VersionSDK with HService when the application is created; terminating the library does
 * nothing.
 */
package com.calsalio.version.lib;

import android.app.Application;

import com.calsalio.sdk.HService;
import com.calsalio.sdk.ILibraryLifeCycle;

public class VersionLifeCycle implements ILibraryLifeCycle {

    @Override
    public void onCreate(Application application) {
        HService.registerService(VersionSDK.class);
    }

    @Override
    public void onTerminate() {

    }
}
