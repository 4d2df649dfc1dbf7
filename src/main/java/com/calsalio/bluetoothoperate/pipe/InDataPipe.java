/*
 * Base for pipes that receive data: each incoming chunk goes to the current command's callback,
 * then to each registered listener, and is appended to a 2048-byte buffer that read copies out. A
 * failure empties the buffer, and subclasses supply listen to turn delivery on.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.exception.BleException;

import java.util.ArrayList;

public abstract class InDataPipe extends Pipe {

    protected final int CACHE_LENGTH = 2048;
    protected byte[] receiveBuffer = new byte[CACHE_LENGTH];
    protected int dataPosition = 0;
    /**
     * Subclasses set this to choose indications over notifications in listen.
     */
    protected boolean isIndicate = true;

    public InDataPipe(UuidPacket uuid) {
        super(uuid);
    }

    protected ArrayList<IBleCallback> callbacks = new ArrayList<>();


    /**
     * Null and already-registered callbacks are ignored. Returning this allows chained calls.
     */
    public Pipe registerListener(IBleCallback callback) {
        if (callback != null) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
        return this;
    }


    protected abstract boolean listen(CallbackWrapper key, boolean isIndicate);

    protected byte[] read() {
        // Only the dataPosition bytes received so far are copied.
        byte[] data = new byte[dataPosition];
        System.arraycopy(receiveBuffer, 0, data, 0, data.length);
        return data;
    }

    @Override
    public void onSuccess(byte[] data, int status) {
        // The base class delivers to the current command first, before the listeners.
        super.onSuccess(data, status);
        for (IBleCallback callback : callbacks) {
            callback.onSuccess(data, status);
        }
        // 缓冲区放不下时丢弃这段数据
        if (data.length + dataPosition <= receiveBuffer.length) {

            System.arraycopy(data, 0, receiveBuffer, dataPosition, data.length);
            dataPosition += data.length;
        }
    }

    @Override
    public void onFailure(BleException exception) {
        super.onFailure(exception);

        // The contents are discarded and dataPosition is reset.
        receiveBuffer = new byte[CACHE_LENGTH];
        dataPosition = 0;
    }

    protected synchronized void listenAndTimer(IBleCallback taskCallback, int what) {

        // The task callback travels as the message object, and the delay is whatever
        // operateTimeout was last set to. handler must already be created by the subclass.
        Message msg = handler.obtainMessage(what, taskCallback);
        handler.sendMessageDelayed(msg, operateTimeout);
    }

}
