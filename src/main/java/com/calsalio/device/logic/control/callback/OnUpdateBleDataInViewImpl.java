/*
 * Implements every hook of OnUpdateBleDataInView as an empty method. It can be used where a
 * listener is required but nothing should happen, or subclassed to override only the needed hooks.
 */
package com.calsalio.device.logic.control.callback;

public class OnUpdateBleDataInViewImpl extends OnUpdateBleDataInView {
    @Override
    protected void onUpdateData(int messageId, byte[] result) {

    }

    @Override
    protected void onUpdateJson(int messageId, String result) {

    }

    @Override
    protected void onDeviceOffline() {

    }

    @Override
    protected void onDeviceReconnect() {

    }

    @Override
    protected void onDeviceOnline() {

    }

    @Override
    protected void onDeviceError(String message) {

    }

    @Override
    protected void onDeviceOk(String mac) {

    }

    @Override
    protected void onPowerChange(int power) {

    }

}
