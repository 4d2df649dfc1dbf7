/*
 * Fetches a device's stored history records in numbered packets and hands them back as one byte
 * array. start deletes the cache file and asks for the record count. The 0xA030 reply gives the
 * packet total and the byte length, and then packet 1 is requested. Each 0xA031 reply has its
 * payload appended to the private file HISTORY_CACHE, reports progress and is acknowledged with
 * its index; the next packet is expected from the device after that acknowledgement. When the
 * acknowledged index reaches the total, the file is read back and passed to receiveFinish. A
 * 20-second timer, rearmed with each request, fails and stops the transfer if a reply is late.
 */
package com.calsalio.bluetoothoperate.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 专门处理历史数据的类
 */
public class HetHistoryProxy implements IReceiveCallback<HetOpenPlatformCmdInfo> {

    private HetOpenPlatformBluetoothDevice hetPubBleDevice;
    public static final String HISTORY_CACHE = "HISTORY_DATA";

    /**
     * Command code of the reply that carries the packet count and the total byte length.
     */
    private static final int HISTORY_COUNT = 0xA030;

    /**
     * Command code of each history data packet.
     */
    private static final int HISTORY_DATA = 0xA031;

    /**
     * In milliseconds: 20 s without a reply ends the transfer.
     */
    private static final int TIME_DELAY = 20*1000;
    private static final int TIMEOUT = 0x01;

    private IHetHistoryListener listener;
    /**
     * Index of the next packet to store and acknowledge, counted from 1. historyDataAllCount holds
     * the packet total, and allDataInByte caps how many cached bytes are returned.
     */
    private int historyDataCurrentCount;
    private int historyDataAllCount;
    private int allDataInByte;
    private boolean isNeedGetHistoryDataAllCount;
    private Context context;

    /**
     * Cleared by pause and stop. While it is false, incoming replies are dropped without
     * acknowledgement.
     */
    private boolean operatingDevice;


    /**
     * Every message delivered here is handled as the timeout; TIMEOUT is the only message this
     * class sends.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onFail("timeout");
            }
            stop();
        }
    };

    public HetHistoryProxy(Context context, HetOpenPlatformBluetoothDevice hetPubBleDevice, IHetHistoryListener listener) {
        this.context = context.getApplicationContext();
        this.hetPubBleDevice = hetPubBleDevice;
        this.listener = listener;
    }

    private void postDelayMessage() {
        // Removing the pending message first leaves a single timeout, so each request restarts the
        // 20 s window.
        handler.removeMessages(TIMEOUT);
        handler.sendEmptyMessageDelayed(TIMEOUT, TIME_DELAY);
    }


    private void removeDelayMessage() {
        handler.removeMessages(TIMEOUT);
    }


    /**
     * 开始请求历史数据
     */
    public void start() {
        //这里设置历史数据回调
        hetPubBleDevice.setHistoryDataProxy(this);
        //先删除以前的缓存数据
        context.deleteFile(HISTORY_CACHE);
        operatingDevice = true;
        isNeedGetHistoryDataAllCount = true;
        // Packets are numbered from 1. The count request goes out only because the flag was set
        // just above.
        historyDataCurrentCount=1;
        getHistoryCount();
    }


    /**
     * 停止请求历史数据
     */
    public void pause() {
        operatingDevice = false;
    }


    /**
     * resume history data
     */
    public void resume() {
        operatingDevice = true;
        // historyDataCurrentCount already points past the last acknowledged packet, so this
        // requests the next one. After stop the total is 0 and nothing is sent.
        if (historyDataAllCount > 0) {
            getHistoryData();
        }
    }
    /**
     * 停止请求历史数据
     */
    public void stop() {
        operatingDevice = false;
        isNeedGetHistoryDataAllCount = true;
        historyDataAllCount = 0;
        allDataInByte = 0;
        historyDataCurrentCount = 0;
        context.deleteFile(HISTORY_CACHE);
        hetPubBleDevice.removeHistoryDataProxy(this);
    }


    @Override
    public void onReceive(HetOpenPlatformCmdInfo hetPubCmdInfo, int raw) {
        if (!isOperatingDevice()) {
            // A reply that arrives while paused is neither stored nor acknowledged; a
            // "pause_history" event is posted instead.
            PermissionCheck.getInstance().mRxManage.post((String)"pause_history",null);
            return;
        }
        if (hetPubCmdInfo == null) {
            listener.onFail("receive error!");
            return;
        }
        switch (hetPubCmdInfo.getCmd()) {
            case HISTORY_COUNT:
                removeDelayMessage();
                // 收数据
                byte[] data = (byte[]) hetPubCmdInfo.getReceivePacket();
                // Needs at least 12 bytes, because the packet count is read from offsets 10–11 and
                // the total byte length from offsets 6–9.
                if (data == null || data.length < 12) {
                    if (listener != null) {
                        listener.onFail("receive error!");
                    }
                    break;
                }
                byte[] historyCountInByte = new byte[2];
                System.arraycopy(data, 10, historyCountInByte, 0, 2);
                historyDataAllCount = ConvertUtil.bytesToIntHigh(historyCountInByte);

                byte[] dataInByte = new byte[4];
                System.arraycopy(data, 6, dataInByte, 0, 4);
                allDataInByte = ConvertUtil.bytesToIntHigh(dataInByte);

                isNeedGetHistoryDataAllCount = false;
                // A count of zero finishes at once with null data.
                if (historyDataAllCount > 0) {
                    getHistoryData();
                } else {
                    if (listener != null) {
                        listener.receiveFinish(null);
                    }
                }
                break;
            case HISTORY_DATA:
                removeDelayMessage();
                byte[] analysisValue = (byte[]) hetPubCmdInfo.getReceivePacket();
                // Strips 8 header bytes and 1 trailing byte, so a 29-byte packet leaves 20 payload
                // bytes from offsets 8 to 27. A packet of 9 bytes or fewer stores nothing but is
                // still acknowledged.
                if (analysisValue != null && analysisValue.length > 9) {
                    //去除包头以及校验值
                    byte[] value = new byte[analysisValue.length - 9];
                    System.arraycopy(analysisValue, 8, value, 0, value.length);
                    String jsonStr = HexUtil.encodeHexStr(value);
                    doReceiveHistoryData(jsonStr);
                }
                if (historyDataAllCount > 0) {
                    // Uses the index before sureHistoryData increments it: packet 3 of 12 gives
                    // 25.
                    listener.onProgress((historyDataCurrentCount * 100) / historyDataAllCount);
                }
                //收完数据后回包
                sureHistoryData();
                break;
        }
    }

    @Override
    public void onReceiveFail(String s, int raw) {

    }

    /**
     * 存储历史数据
     *
     * @param data 十六进制字符串
     */
    public void doReceiveHistoryData(String data) {
        // The payload arrives as a hex string and is decoded back to bytes before it is appended.
        if (data == null || data.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        FileOutputStream outputStream = null;
        try {
            // MODE_APPEND adds to what earlier packets wrote; start and stop delete the file so
            // each transfer begins empty.
            outputStream = context.openFileOutput(HISTORY_CACHE, Context.MODE_APPEND);
            outputStream.write(HexUtil.decodeHex(data.toCharArray()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void getHistoryCount() {
        if (isNeedGetHistoryDataAllCount) {
            postDelayMessage();
            hetPubBleDevice.getHistoryDataCount(sendCallback);
        }
    }

    private void getHistoryData() {
        //请求历史数据
        byte[] indexInBytes = ConvertUtil.intToBytesHigh(historyDataCurrentCount, 2);
        // Requests the packet at the current index, sent as a two-byte value.
        byte[] sendData = new byte[2];
        sendData[0] = indexInBytes[0];
        sendData[1] = indexInBytes[1];
        hetPubBleDevice.getHistoryData(sendCallback, sendData);
        postDelayMessage();
    }

    private void sureHistoryData() {
        // After the last packet is stored, the file is read back, up to allDataInByte bytes; for
        // example, 500 cached bytes with allDataInByte 480 give 480. receiveFinish is called only
        // when something was read, and the file and the proxy registration are removed either way.
        if (historyDataCurrentCount == historyDataAllCount) {
            FileInputStream inputStream = null;
            try {
                inputStream = context.openFileInput(HISTORY_CACHE);
                int available = Math.max(0, inputStream.available() > allDataInByte ? allDataInByte : inputStream.available());
                byte[] readData = new byte[available];
                int readCount = inputStream.read(readData);
                if (readCount > 0) {
                    if (listener != null) {
                        listener.receiveFinish(readData);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    context.deleteFile(HISTORY_CACHE);
                    hetPubBleDevice.removeHistoryDataProxy(this);
                }
            }
        }

        // Acknowledges only while the index is at most historyDataAllCount and the transfer is not
        // paused, so the final packet is still acknowledged once.
        if (!(historyDataCurrentCount < historyDataAllCount + 1 && isOperatingDevice()))
            return;//结束历史数据流程

        // 回包: 当前包序号加一个标记字节
        byte[] indexInBytes = ConvertUtil.intToBytesHigh(historyDataCurrentCount, 2);
        byte[] sendData = new byte[3];
        sendData[0] = indexInBytes[0];
        sendData[1] = indexInBytes[1];
        sendData[2] = 0x00;
        hetPubBleDevice.sureHistoryData(sendCallback, sendData);
        // Every acknowledgement but the last rearms the timeout for the next packet; the last one
        // cancels it.
        if (historyDataCurrentCount != historyDataAllCount) {
            postDelayMessage();
        } else {
            removeDelayMessage();
        }
        // After the last packet the index becomes total + 1, so a further reply is neither
        // acknowledged nor read back again.
        historyDataCurrentCount++;

    }

    /**
     * Replies come through onReceive, so this callback handles only send failures, which it
     * forwards as the exception's description.
     */
    private IBleCallback<CmdInfo> sendCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo cmdInfo, int raw) {
        }
        @Override
        public void onFailure(BleException e) {
            listener.onFail(e.getDescription());
        }
    };


    public boolean isOperatingDevice() {
        return operatingDevice;
    }
}
