/*
 * Gives one point of access to the camera, inactivity timer, beep and ambient light managers.
 */
package com.calsalio.qrcodelib;

import com.calsalio.qrcodelib.camera.CameraManager;

public interface CaptureManager {

    CameraManager getCameraManager();

    InactivityTimer getInactivityTimer();

    BeepManager getBeepManager();


    AmbientLightManager getAmbientLightManager();
}
