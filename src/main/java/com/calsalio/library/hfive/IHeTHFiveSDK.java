package com.calsalio.library.hfive;

import com.calsalio.library.hfive.callback.OnHFiveListener;

/**
 * H5 plug-in service of the H SDKs, registered with HService. T is the device type the plug-ins
 * belong to.
 */
public interface IHeTHFiveSDK<T> {

    /**
     * Loads (checks, downloads and unpacks when needed) the H5 plug-in of the device, together with
     * the common package it needs. The result reaches the listener.
     */
    void loadDevHFivePlug(T device, OnHFiveListener onHFiveListener);

    /**
     * Loads the common H5 package alone.
     */
    void loadCommHFivePlug(OnHFiveListener onHFiveListener);
}
