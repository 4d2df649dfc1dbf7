/*
 * Tells the MCU the size of the upgrade image before the transfer. doWork reads the whole file and
 * builds a 9-byte command: 4 bytes total length, 2 bytes frame count, type byte 0x89 and 2 bytes
 * checksum. It sends this as command 0x43. A reply with HET_COMMAND_MCU_COUNT_UPGRADE_DEV in bytes
 * 4 and 5 acknowledges it. The 128-byte frame size must match TransportDataTask, which sends the
 * frames counted here.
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
 * 比特总数设置 <br>
 *
 * @see IBleResponse
 */
public class SetTotalPackagesTask extends BaseBleTask
{
    private final int FRAME_SIZE = 128;
    private File file;

    public SetTotalPackagesTask(McuBluetoothDevice bleDevice, IBleResponse bleResponse, String mcuPath)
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
        /**根据path得到升级包文件，读取文件长度（4 Byte） + 帧包数（2 Byte）+ 信息类型 + 校验和（2 Byte）*/
        byte[] cmd = new byte[9];
        try
        {

            FileInputStream fin = new FileInputStream(file);
            // available() is taken as the file length, and the whole image is read into memory at
            // once.
            byte[] bin = new byte[fin.available()];
            fin.read(bin);
            /* 升级包文件的字节长度 */
            int length = bin.length;

            /* 比特总数 长度4 Byte*/
            System.arraycopy(ConvertUtil.intToBytesHigh(length, 4), 0, cmd, 0, 4);
            /* 数据帧总数 长度2 Byte */
            System.arraycopy(ConvertUtil.intToBytesHigh((length + FRAME_SIZE - 1) / FRAME_SIZE, 2), 0, cmd, 4, 2);
            /* 固件信息类型 */
            cmd[6] = (byte) 0x89;

            // The frame count rounds up, so a 300-byte image gives (300 + 127) / 128 = 3. The
            // checksum below adds each byte as unsigned 0 to 255, so 0xFF and 0x01 add up to 256.
            int check = 0;
            for (byte b : bin)
            {
                check = check + (b & 0xff);
            }

            /* 校验和 长度2 Byte */
            System.arraycopy(ConvertUtil.intToBytesHigh(check, 2), 0, cmd, 7, 2);

        }
        catch (IOException e)
        {
            onFailed(new BleMessage("read file error", this));
        }

        sendCmdToBleDevice(cmd, 0x43);
    }

    @Override
    protected void parseData(byte[] data)
    {
        if (data.length > 6)
        {
            byte[] getCmd = new byte[2];
            System.arraycopy(data, 4, getCmd, 0, 2);
            // If the reply has the wrong code, the flag stays false and run retries after the
            // five-second wait.
            if (Arrays.equals(getCmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_DEV))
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
        onFailed(new BleMessage(exception.getDescription(), this));
    }

}
