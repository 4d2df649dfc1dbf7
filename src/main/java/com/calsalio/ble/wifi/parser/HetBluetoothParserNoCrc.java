/*
 * Reassembles a framed message that arrives split across several byte chunks, then hands the whole
 * frame to the inherited command parser. A chunk starting with ':' while nothing is buffered opens
 * a frame, and its bytes 1–2 give the payload length. Later chunks are appended until the expected
 * total is reached. The inherited fields buffer, bufferIndex and bufferLength carry the partial
 * frame between calls.
 */
package com.calsalio.ble.wifi.parser;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.module.util.Logc;

public class HetBluetoothParserNoCrc extends HetOpenPlatformParser {


    @Override
    public CmdInfo parse(byte[] data) {
        if (null == data || data.length == 0) {
            return null;
        }

        // Continuation chunk: it is appended only while the existing buffer still has room for it.
        if (bufferIndex != 0 && buffer.length >= bufferIndex + data.length) {
            System.arraycopy(data, 0, buffer, bufferIndex, data.length);
        } else if (data[0] == ':' && bufferIndex == 0 && data.length >= 3) {
            // A length field of 0x0010 (16) gives bufferLength 19, which counts the ':' and the
            // two length bytes.
            bufferLength = ConvertUtil.bytesToIntHigh(new byte[]{data[1], data[2]}) + 3;//数据长度标准：data+data[1]data[2]三个字节
            buffer = new byte[Math.max(bufferLength, data.length)];
            System.arraycopy(data, 0, buffer, 0, data.length);
        }
        bufferIndex += data.length;
        // The frame is still incomplete, so this returns null and keeps the buffered bytes for the
        // next call.
        if (bufferIndex < bufferLength) {
            return null;
        }
        byte[] realData = new byte[bufferIndex];
        if (buffer != null && buffer.length >= realData.length) {
            System.arraycopy(buffer, 0, realData, 0, realData.length);
        }
        // The counters are reset before parsing, so the next chunk starts a new frame even if this
        // one is rejected below.
        bufferIndex = 0;
        bufferLength = 0;
        Logc.i("receive data:" + HexUtil.encodeHexStr(realData));
        if (realData.length < 6) {
            return null;
        }
        // Bytes 4 and 5 of the frame are passed as the command identifier.
        return parseCmd(realData, new byte[]{realData[4], realData[5]});
    }

}
