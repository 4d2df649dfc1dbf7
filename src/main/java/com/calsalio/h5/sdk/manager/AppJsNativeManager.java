/*
 * Process-wide holder for three host-supplied callbacks (account info, location, user location)
 * that the H5 bridge reads when it needs native data; AppJavaScriptsBridge.userLocation checks the
 * user-location slot to choose between the registered provider and an IP lookup. A setter replaces
 * its slot, and passing null clears it.
 */
package com.calsalio.h5.sdk.manager;

import com.calsalio.h5.sdk.callback.IGetAccountInfoInterface;
import com.calsalio.h5.sdk.callback.IGetLocationInterface;
import com.calsalio.h5.sdk.callback.IUserLocationInterface;

public class AppJsNativeManager {

    private static AppJsNativeManager instance = null;
    private IGetAccountInfoInterface getAccountInfoInterface;
    private IGetLocationInterface getLocationInterface;
    private IUserLocationInterface userLocationInterface;

    /**
     * Creates the single instance on first use, taking the class lock only while it is still null.
     */
    public static AppJsNativeManager getInstance() {
        if (instance == null) {
            synchronized (AppJsNativeManager.class) {
                if (instance == null) {
                    instance = new AppJsNativeManager();
                }
            }
        }
        return instance;
    }

    public IUserLocationInterface getUserLocationInterface() {
        return userLocationInterface;
    }

    public void setUserLocationInterface(IUserLocationInterface userLocationInterface) {
        this.userLocationInterface = userLocationInterface;
    }

    public IGetLocationInterface getGetLocationInterface() {
        return getLocationInterface;
    }

    public void setGetLocationInterface(IGetLocationInterface getLocationInterface) {
        this.getLocationInterface = getLocationInterface;
    }


    public IGetAccountInfoInterface getGetAccountInfoInterface() {
        return getAccountInfoInterface;
    }

    public void setGetAccountInfoInterface(IGetAccountInfoInterface getAccountInfoInterface) {
        this.getAccountInfoInterface = getAccountInfoInterface;
    }
}
