/*
 * Sends the upgrade image to the MCU frame by frame, each as command 0x44. A frame is a 2-byte
 * frame number starting at 1, followed by up to 128 data bytes. doWork does the whole transfer in
 * one call: after each frame it waits up to five seconds for an acknowledgement and resends the
 * same frame up to three more times. It reports percentage progress, and reports completion after
 * the last frame. parseData accepts only a 10-byte reply that carries
 * HET_COMMAND_MCU_DATA_UPGRADE_DEV and has byte 8 equal to 0.
 */
package com.calsalio.mcuota.bletask;

import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.callback.IBleResponse;
import com.calsalio.mcuota.manager.McuBluetoothDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 开始传输数据 <br>
 *
 * <p>每帧为2byte帧序号加最多128byte数据</p>
 *
 * @see com.calsalio.mcuota.callback.IBleResponse
 */
public class TransportDataTask extends BaseBleTask
{
    private final int FRAME_SIZE = 128;
    private File file;

    public TransportDataTask(McuBluetoothDevice bleDevice, IBleResponse bleResponse, String mcuPath)
    {
        super(bleDevice, bleResponse);
        File tmpFile = new File(mcuPath);
        if (tmpFile.exists() && tmpFile.isFile())
        {
            file = tmpFile;
        }
        else
        {
            onFailed(new BleMessage("No exist file!", this));
        }
    }

    @Override
    public void doWork()
    {
        try
        {
            FileInputStream fin = new FileInputStream(file);

            byte[] bin = new byte[fin.available()];
            fin.read(bin);
            byte[] fr = new byte[FRAME_SIZE + 2];
            int fp = 0;
            int c = 1, retry = 0, sub = FRAME_SIZE;
            // The rounded-up frame count is used only for progress. fp is the current frame's
            // offset in the image and c is its frame number.
            int framesize = (bin.length + FRAME_SIZE - 1) / FRAME_SIZE;
            // An empty file skips the loop, so doWork reports no progress, finish or failure.
            while (fp < bin.length)
            {
                // Full frames reuse fr, and the last frame gets an array sized to the remainder.
                // For a 300-byte image, the frames at offsets 0 and 128 carry 128 bytes each, and
                // the one at 256 carries 44 bytes in a 46-byte array.
                if (fp + sub < bin.length)
                {
                    System.arraycopy(bin, fp, fr, 2, sub);
                }
                else
                {
                    sub = bin.length - fp;
                    fr = new byte[bin.length - fp + 2];
                    System.arraycopy(bin, fp, fr, 2, sub);
                }
                System.arraycopy(ConvertUtil.intToBytesHigh(c, 2), 0, fr, 0, 2);
                sendFrame(fr);
                waitResponse(TIME_OUT);
                if (!mDeviceRespondOk)
                {
                    if (retry < DEFAULT_TIMES)
                    {
                        retry++;
                        // continue skips the advance below, so the same offset and frame number
                        // are sent again. After four unacknowledged sends the transfer stops.
                        continue;
                    }
                    else
                    {
                        onFailed(new BleMessage("No Ack", this));
                        break;
                    }
                }
                /* 传输完成 */
                if (sub + fp == bin.length)
                {
                    onProgress(new BleMessage(100, this));
                    onFinish(new BleMessage("Completed!", this));
                    break;
                }
                else
                    onProgress(new BleMessage(100 * c / framesize, this));
                // Cleared before the next frame so that waitResponse waits for that frame's own
                // acknowledgement.
                mDeviceRespondOk = false;
                retry = 0;
                c++;
                fp = fp + FRAME_SIZE;
            }

        }
        catch (IOException e)
        {
            onFailed(new BleMessage("file error", this));
        }
    }

    private void sendFrame(byte[] frame)
    {
        sendCmdToBleDevice(frame, 0x44);
    }

    @Override
    protected void parseData(byte[] data)
    {
        if (data.length == 10)
        {
            byte[] getCmd = new byte[2];
            System.arraycopy(data, 4, getCmd, 0, 2);
            if (Arrays.equals(getCmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_DEV))
            {
                /* 转发校验成功 */
                if (data[8] == 0)
                {
                    mDeviceRespondOk = true;
                }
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
        onFailed(new BleMessage(exception.getDescription(), this));
    }
}
