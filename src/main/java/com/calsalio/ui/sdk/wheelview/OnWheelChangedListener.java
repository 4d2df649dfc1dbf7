package com.calsalio.ui.sdk.wheelview;

/**
 * Told each time a wheel's current item changes, by the user or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue the previous current item index
     * @param newValue the new current item index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
