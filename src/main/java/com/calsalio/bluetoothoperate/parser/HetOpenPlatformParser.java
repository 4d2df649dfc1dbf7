/*
 * Turns incoming byte chunks into command objects and prepares outgoing bytes, for frames that
 * start with 0x3A, carry a two-byte count of the bytes after it, hold a command code at indexes 4
 * and 5, and end with a CRC8. parse reassembles a frame across calls in buffer, checks it with
 * isRightPacket, decrypts it through the Crypt when the device encrypts, then hands it to
 * parseCmd. parseCmd sets the encryption flag from the device's auth reply, and both parse and
 * encode read it, so that reply must be parsed first.
 */
package com.calsalio.bluetoothoperate.parser;

import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.callback.parser.Parser;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用命令解析器
 */

public class HetOpenPlatformParser implements Parser<CmdInfo> {
    private Crypt crypt;
    /**
     * The flag starts false, so nothing is encrypted or decrypted until an auth reply with a
     * nonzero byte 6 is parsed.
     */
    private boolean isCiphering = false;   // 设备是否加密

    public HetOpenPlatformParser() { }

    /**
     * 构造函数注册加密类的实例
     */
    public HetOpenPlatformParser(Crypt crypt) {
        this.crypt = crypt;
    }

    /**
     * 由于HetOpenPlatformParser 里面的加密解密方法是根据OpenPlatform 特定命令进行加密解密,有些命令是不加密的
     * 若要增加不加密的命令,在此进行指定
     * 过滤掉的指令，将直接对数据进行返回,绑定和升级命令不做加解密
     */
    public boolean filterCmd(byte[] data) {
        boolean isFilter=false;
        if (data == null || data.length < 6){
            return isFilter;
        }

        // The command code sits at indexes 4 and 5, which is why data shorter than six bytes is
        // never filtered.
        byte[] cmd = new byte[2];
        cmd[0]=data[4];
        cmd[1]=data[5];

        if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_BIND_APP)
                || Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP)
                || Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP)
                || Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP)) {
            isFilter= true;
        }
        return isFilter;
    }

    /**
     * 检[:xx  校验码] 验是否是一数据包的数据<br>
     *
     * @param data 一个准备检验的数据包[多个，半个]
     * @return true 是一个正确的数据包
     */
    private boolean isRightPacket(byte[] data) {
        // Seven bytes is the smallest frame: start byte, two length bytes, three header bytes and
        // the CRC.
        if (data == null || data.length < 7) {
            return false;
        }
        byte[] tmp = new byte[data.length - 2];
        // tmp holds everything except the start byte and the CRC. For example, a 10-byte frame
        // needs length field 7 and a CRC over indexes 1 to 8.
        System.arraycopy(data, 1, tmp, 0, data.length - 2);
        if (data[0] == 0x3A &&
                (data.length - 3) == ConvertUtil.bytesToIntHigh(new byte[]{data[1], data[2]}) &&
                data[data.length - 1] == CRCUtil.calcCrc8(tmp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析是否是多条指令的数据
     * */
    public List<CmdInfo> parseMultiple(byte[] data) {
        if (data != null && data.length > 7) {
            int index = 0;
            List<CmdInfo> temp = new ArrayList<>();
            // A tail shorter than seven bytes is ignored. Each frame's size is its big-endian
            // length field plus the three leading bytes.
            while (index + 7 <= data.length) {
                int len = ((data[index + 1] & 0xff) << 8) + (data[index + 2] & 0xff) + 3;
                int r_index = index + len - 1;
                // A single frame that reaches past the end discards the whole batch, including
                // frames already parsed.
                if (r_index >= data.length) {
                    //不合法的3A代码数据包
                    Logc.e("Illegal <multiple> 3A packets.");
                    return null;
                }
                byte[] tmpData = new byte[len];
                System.arraycopy(data, index, tmpData, 0, tmpData.length);
                // Frames go through parse and share its reassembly state. A frame that parse
                // rejects is left out of the list.
                CmdInfo cmdInfo = this.parse(tmpData);
                if (cmdInfo != null) {
                    temp.add(cmdInfo);
                }
                index += len;

            }
            return temp;
        }
        return null;
    }

    @Override
    public CmdInfo parse(byte[] partData) {
        if (partData == null || partData.length == 0) {
            return null;
        }
        byte[] data = null;
        // This branch continues a pending frame when the chunk fits. A chunk that would overflow
        // matches no branch: data then stays all zero and fails the check, and because bufferIndex
        // now exceeds bufferLength, the pending frame is discarded.
        if (bufferIndex != 0 && buffer.length >= (bufferIndex + partData.length)) {
            System.arraycopy(partData, 0, buffer, bufferIndex, partData.length);
        } else if ((partData[0] & 0xff) == 0x3A && bufferIndex == 0) { //创建长度
            if (partData.length < 3) {
                return null;
            }
            int index = 0;
            byte[] tmp = new byte[2];
            tmp[0] = partData[index + 1];
            tmp[1] = partData[index + 2];
            int len = ConvertUtil.bytesToIntHigh(tmp);
            // A first chunk longer than the frame its length field declares is rejected.
            if (partData.length > len + 3) {
                //不合法的3A代码数据包
                Logc.e("Illegal 3A packet length.");
                return null;
            }
            // For example, length field 30 gives a 33-byte buffer. A 20-byte first chunk then
            // stays pending until a 13-byte continuation completes it.
            bufferLength = len + 3;
            buffer = new byte[bufferLength];
            System.arraycopy(partData, 0, buffer, 0, partData.length);

        } else if (bufferIndex == 0) {
            // Bytes that neither start nor continue a packet are dropped.
            return null;
        }
        // bufferIndex counts the bytes of the pending packet and is reset to 0 once the packet is
        // complete.
        bufferIndex += partData.length;
        // data holds only the bytes received so far, so the check fails until the frame is
        // complete.
        data = new byte[bufferIndex];
        if (buffer.length >= data.length) {
            System.arraycopy(buffer, 0, data, 0, data.length);
        }
        if (isRightPacket(data)) {
            bufferIndex = 0; //数据包结束了

            //设备不加密时,不做解密处理
            if (null != crypt && isCiphering && !filterCmd(data)) {
                crypt.decode(data);
            }
            Logc.i("receive data:" + HexUtil.encodeHexStr(data));
            return this.parseCmd(data, new byte[]{data[4], data[5]});
        } else {
            if (bufferIndex >= bufferLength) {
                // A whole packet that fails the check (bad CRC) is dropped; the next one starts anew.
                bufferIndex = 0;
            }
            return null;
        }

    }

    /**
     * 组装命令
     */
    protected HetOpenPlatformCmdInfo parseCmd(byte[] data, byte[] cmd) {

        if (data == null || cmd == null) {
            return null;
        }

        HetOpenPlatformCmdInfo cmdInfo = new HetOpenPlatformCmdInfo();

        //接收到的原数据
        cmdInfo.setReceivePacket(data);
        //第一个消息,返回是否是加密命令
        if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)) {
            // A nonzero first body byte in the auth reply turns encryption on for later traffic in
            // both directions, and a zero turns it off. parse guarantees at least seven bytes.
            isCiphering = data.length > 0 && data[6] != 0x00;
        }
        //获取头部
        byte[] header = new byte[6];
        System.arraycopy(data, 0, header, 0, header.length);
        cmdInfo.setHeader(header);

        // The body is index 6 up to the CRC. A seven-byte frame has no body, and rawData stays
        // unset.
        if (data.length > 7) {
            byte rawData[] = new byte[data.length - 7];//去头和校验码的
            System.arraycopy(data, 6, rawData, 0, rawData.length);
            //数据包
            cmdInfo.setRawData(rawData);
        }

        cmdInfo.setCmd(ConvertUtil.bytesToIntHigh(cmd));

        return cmdInfo;
    }

    @Override
    public byte[] encode(CmdInfo cmd) {
        //如果设备加密,并且不可过滤时对发送的数据进行加密
        try {
            // The send parameter must be a byte array. Any exception, such as a failed cast or a
            // missing Crypt while encrypting, makes encode return null.
            if (isCiphering && !filterCmd((byte[]) cmd.getSendParameter())) {

                byte[] sendData = crypt.encrypt((byte[]) cmd.getSendParameter());
                // The ciphertext replaces the send parameter, so the command keeps the bytes
                // actually sent.
                cmd.setSendParameter(sendData);
                return sendData;
            }
            return (byte[]) cmd.getSendParameter();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCrypt(Crypt crypt) {
        this.crypt = crypt;
    }

    public Crypt getCrypt() {
        return crypt;
    }


    /**
     * This reassembly state is shared across parse calls: bufferIndex counts the bytes held for
     * the pending frame and bufferLength is its expected size, so calls must feed one byte stream
     * in arrival order.
     */
    protected int bufferIndex = 0;
    protected int bufferLength = 1024;
    /**
     * The initial 1024-byte buffer is replaced by an exactly sized one at each frame start.
     */
    protected byte[] buffer = new byte[bufferLength];
}
