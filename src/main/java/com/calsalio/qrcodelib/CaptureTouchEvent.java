/*
 * Lets a capture component receive touch MotionEvents and return a boolean.
 */
package com.calsalio.qrcodelib;

import android.view.MotionEvent;

public interface CaptureTouchEvent {
    boolean onTouchEvent(MotionEvent event);
}
