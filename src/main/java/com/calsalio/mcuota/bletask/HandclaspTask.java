/*
 * Handshake step of an MCU upgrade. It sends command 0x42 with an empty payload and treats a reply
 * whose bytes 4 and 5 equal HET_COMMAND_MCU_SURE_UPGRADE_DEV as the acknowledgement that lets
 * BaseBleTask.run finish.
 */
package com.calsalio.mcuota.bletask;

import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.callback.IBleResponse;
import com.calsalio.mcuota.manager.McuBluetoothDevice;

import java.util.Arrays;

/**
 * 设备链接握手 <br>
 *
 * @see com.calsalio.mcuota.callback.IBleResponse
 */
public class HandclaspTask extends BaseBleTask
{
    public HandclaspTask(McuBluetoothDevice bleDevice, IBleResponse bleResponse)
    {
        super(bleDevice, bleResponse);
    }

    @Override
    public void doWork()
    {
        byte[] cmd = new byte[0];
        sendCmdToBleDevice(cmd, 0x42);
    }

    @Override
    protected void parseData(byte[] data)
    {
        // A reply of 6 bytes or fewer, or one with another code, leaves the flag unset, so the
        // attempt times out and is retried.
        if (data.length > 6)
        {
            byte[] getCmd = new byte[2];
            System.arraycopy(data, 4, getCmd, 0, 2);
            if (Arrays.equals(getCmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_DEV))
            {
                mDeviceRespondOk = true;
            }
        }
    }

    @Override
    public void onSuccess(CmdInfo cmdInfo, int code)
    {
        byte[] data = (byte[]) cmdInfo.getReceivePacket();
        parseData(data);
    }

    @Override
    public void onFailure(BleException exception)
    {
        // Goes through BaseBleTask.onFailed, which passes it on only during the last attempt.
        onFailed(new BleMessage(exception.getDescription(), this));
    }



}
