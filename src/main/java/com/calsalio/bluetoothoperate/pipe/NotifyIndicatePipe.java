/*
 * Turns on notifications or indications for one characteristic and reports the result once through
 * the init callback. enable registers gattKey so incoming data reaches the inherited onSuccess,
 * then starts the descriptor write with a separate wrapper whose callback completes
 * initialization, and arms a timeout. Whichever of success, failure or timeout comes first is
 * reported, and the temporary wrapper is removed after success or failure.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;

public class NotifyIndicatePipe extends InDataPipe {


    private IBleCallback callback = new IBleCallback() {
        @Override
        public void onSuccess(Object data, int status) {
            // -1 is MSG_TIME_OUT, so removing it keeps the timeout from firing after success.
            handler.removeMessages(-1);
            onInitSuccess(NotifyIndicatePipe.this);
        }

        @Override
        public void onFailure(BleException exception) {
            onInitFail(exception.getDescription());
        }
    };
    private CallbackWrapper callbackWrapper;

    public NotifyIndicatePipe(UuidPacket uuid, boolean isIndicate) {
        super(uuid);
        this.isIndicate = isIndicate;

        // The handler runs on the constructing thread's looper, so timeouts are handled there.
        handler = new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {

                if(msg.what==MSG_TIME_OUT){
                    synchronized (handler){
                        // initCallBack is cleared once success or failure is reported, so a late
                        // timeout, including one left pending after a failure, reports nothing.
                        if(initCallBack !=null){
                            onInitFail("!!!time out!!!");
                        }

                    }

                }

            }
        };

    }

    @Override
    protected void enable() {

        gattKey.setType(DataType.IN);
        viseBluetooth.addCallBack(gattKey);
        callbackWrapper = new CallbackWrapper();
        callbackWrapper.setCallback(callback);
        callbackWrapper.setTag(descriptor);
        callbackWrapper.setType(DataType.OUT);
        // gattKey, typed IN, carries incoming data, while this wrapper, tagged with the
        // descriptor, carries only the enable result.
        boolean result=listen(callbackWrapper, isIndicate);
        if(!result){
            onInitFail("enable fail!");
        }else{
            handler.sendEmptyMessageDelayed(MSG_TIME_OUT,operateTimeout);
        }

    }

    @Override
    protected boolean listen(CallbackWrapper key, boolean isIndicate) {
        return viseBluetooth.enableCharacteristicNotification(bluetoothGatt,characteristic,descriptor,key,isIndicate);
    }



    @Override
    public void onInitSuccess(Pipe pipe) {
        super.onInitSuccess(pipe);
        // Only a successful enable unpauses the pipe.
        isPauseTask=false;
        viseBluetooth.removeCallback(callbackWrapper);
    }

    @Override
    public void onInitFail(String exception) {
        super.onInitFail(exception);
        viseBluetooth.removeCallback(callbackWrapper);
    }

    @Override
    public void release() {
        super.release();

        // This removes gattKey, which enable registered for incoming data.
        viseBluetooth.removeCallback(gattKey);
    }
}
