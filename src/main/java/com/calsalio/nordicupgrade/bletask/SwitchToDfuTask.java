/*
 * Writes the single command byte 0x01 to the connected device up to three times. It finishes as
 * soon as the device sends any notification and fails after the third try.
 */
package com.calsalio.nordicupgrade.bletask;

import android.content.Context;

import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.log.Logc;
import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.callback.IBleResponse;

public class SwitchToDfuTask extends BaseBleTask {

    private final int RETRY_COUNT = 3;

    public SwitchToDfuTask( Context context, IBleResponse callBack) {
        super(context, callBack);
        sendDataArray = new byte[]{(byte) 0x01 };
    }

    @Override
    public void onOperationSuccess(byte[] data) {

    }

    @Override
    public void doWork() {
        onStartMessage(new BleMessage(this));
        int  reTryCounter = RETRY_COUNT;
        while(reTryCounter >0){
            // A failed write uses up a try at once, without waiting for a reply.
            if(sendCmdToBleDevice(sendDataArray)){
                waitResponse(TIME_OUT);
                if(mDeviceRespondOk){
                    onFinishMessage(new BleMessage(this));
                    return;
                }
            }
            reTryCounter--;
        }
        onFailMessage(new BleMessage(this));
    }

    @Override
    protected void parseData(byte[] value) {
        Logc.e("indicate:"+ HexUtil.encodeHexStr(value));
        // Any notified value counts as an answer, and its content is only logged.
        mDeviceRespondOk = true;
    }

}
