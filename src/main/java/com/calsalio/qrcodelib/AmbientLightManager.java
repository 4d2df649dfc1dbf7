/*
 * Every member has an empty body, so callers can keep the usual create, start and stop calls while
 * no sensor is registered.
 */
package com.calsalio.qrcodelib;

import android.content.Context;

import com.calsalio.qrcodelib.camera.CameraManager;

/**
 * The scan screen's light-sensor control of the torch. Nothing switches it on, so start and stop
 * leave the torch as it is.
 */
public final class AmbientLightManager {

    public AmbientLightManager(Context context) {
    }

    public void start(CameraManager cameraManager) {
    }

    public void stop() {
    }
}
