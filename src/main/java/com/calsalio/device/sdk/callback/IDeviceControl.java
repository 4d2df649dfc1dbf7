/*
 * Interface of the object a device page uses to control its device. onCreate must come first, and
 * onDestroy last, after which the object must not be used.
 */
package com.calsalio.device.sdk.callback;

/**
 * Control of one device for a device page: create with the page, follow its resume/pause, send
 * commands, destroy with it.
 *
 * @param <T> command type
 * @param <K> parameters given to onCreate
 */
public interface IDeviceControl<T, K> {

    /**
     * @return true when commands can reach the device now
     */
    boolean isDeviceReady();

    /**
     * Reports the outcome through listener, unless the send is dropped by SenderRule.
     */
    void send(T data, OnSendListener listener);

    /**
     * Sends, and holds device data back from the page for a while so the page keeps showing the
     * state it just set.
     */
    void sendAndDelayUpdateUI(T data, OnSendListener listener);

    /**
     * Loads the protocol, reporting to onProtocolLoadListener, and then starts passing data to
     * onDeviceDataListener.
     */
    void onCreate(K param, OnDeviceDataListener onDeviceDataListener, OnProtocolLoadListener onProtocolLoadListener);

    void onResume();

    void onPause();

    void onDestroy();
}
