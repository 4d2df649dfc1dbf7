/*
 * Collects a device's stored history records over BLE and hands them to the listener as one byte
 * array. onStart resets state and calls getHistoryCount, which requests the record total and then
 * re-posts itself every second through the main-thread handler. A successful count request leads
 * to getHistoryData or sureHistoryData, which acknowledges records one by one. Incoming frames
 * pass through parseByteToJson, which either stores the total (type 5) or appends record bytes to
 * the private file HISTORY_DATA (type 6). When the acknowledged index reaches the total, the file
 * is read, delivered and deleted.
 */
package com.calsalio.bluetoothoperate.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.device.HetPubBleDevice;
import com.calsalio.bluetoothoperate.listener.ISendCallback;
import com.calsalio.log.Logc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HistoryDataProxy {
    public static final String HISTORY_DATA = "HISTORY_DATA";
    /**
     * Index of the record being acknowledged; seeded by onStart and raised by one after each
     * acknowledgement in sureHistoryData.
     */
    private int historyDataCurrentCount;

    /**
     * Total record count, taken from bytes 4–5 of a type-5 frame in parseByteToJson; the count
     * callback and sureHistoryData read whatever value was last stored here.
     */
    private int historyDataAllCount;

    /**
     * Gates the count request in getHistoryCount so the one-second poll sends it once per onStart
     * or onResume rather than on every tick.
     */
    private boolean isNeedGetHistoryDataAllCount;
    //check user operate
    private boolean isStartGetHistoryData;

    private HetPubBleDevice hetPubBleDevice;

    private Context context;

    private IHistoryDataListener listener;

    /**
     * Set when a frame arrives while no session is active, and cleared by every lifecycle call.
     */
    private boolean isOperateDevice;

    /**
     * True only when onStart began at record 1, so that a count success fetches data instead of
     * going straight to acknowledgement.
     */
    private boolean isFirstFrameData;

    /**
     * The message code is ignored: any message runs getHistoryCount, which posts the next one, so
     * polling continues until onDestroy clears the queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            getHistoryCount();
        }
    };

    public HistoryDataProxy(Context context, HetPubBleDevice hetPubBleDevice, IHistoryDataListener iHistoryDataListener) {
        this.context = context.getApplicationContext();
        this.hetPubBleDevice = hetPubBleDevice;
        this.listener = iHistoryDataListener;
    }


    public void onStart(int userHistoryDataCurrentCount) {

        isOperateDevice = false;

        // Starting at record 1 deletes the old file, because frames are appended and would
        // otherwise follow records from an earlier run.
        if (1 == userHistoryDataCurrentCount) {
            isFirstFrameData = true;
            context.deleteFile(HISTORY_DATA);
        } else {
            isFirstFrameData = false;
        }

        isNeedGetHistoryDataAllCount = true;
        this.isStartGetHistoryData = true;

        historyDataCurrentCount = userHistoryDataCurrentCount;
        //iterator to get first count;
        getHistoryCount();
    }

    /**
     * Stops count requests and acknowledgements, but the handler keeps polling; onResume turns
     * both back on at the next tick.
     */
    public void onPause() {
        isOperateDevice = false;
        isFirstFrameData = false;

        isNeedGetHistoryDataAllCount = false;
        this.isStartGetHistoryData = false;
    }

    public void onResume() {
        isOperateDevice = false;
        isFirstFrameData = false;

        isNeedGetHistoryDataAllCount = true;
        this.isStartGetHistoryData = true;
    }

    public void onStop() {
        onPause();
    }


    public void onDestroy() {

        // Removing every pending message ends the self-rescheduling loop in getHistoryCount.
        handler.removeCallbacksAndMessages(null);
    }

    public void doReceiveHistoryData(String jsonStr) {
        if (!this.isStartGetHistoryData) {
            isOperateDevice = true;
        }
        if (jsonStr == null) {
            throw new NullPointerException("this json is null!");
        }
        Logc.i("HISTORY_DATA:" + jsonStr);

        FileOutputStream fileOutputStream = null;
        try {
            // MODE_APPEND makes each frame add to the file; on an IOException the frame is logged
            // and dropped.
            fileOutputStream = context.openFileOutput(HISTORY_DATA, Context.MODE_APPEND);
            fileOutputStream.write(HexUtil.decodeHex(jsonStr.toCharArray()));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public byte[] parseJsonToByte(int outDataType, String userData) {
        byte[] userDataArr = null;
        // The current index becomes two bytes; type 6 sends just those, type 7 adds a trailing
        // zero, and any other type returns null.
        byte[] userDataByte = ConvertUtil.intToBytesHigh(this.historyDataCurrentCount, 2);
        if (6 == outDataType) {
            userDataArr = new byte[]{userDataByte[0], userDataByte[1]};
        } else if (7 == outDataType) {
            userDataArr = new byte[]{userDataByte[0], userDataByte[1], 0};
        }
        return userDataArr;
    }

    public String parseByteToJson(int inDataType, byte[] data) {
        String jsonStr = "";
        if (5 == inDataType) {
            byte[] dataCountByteArr = new byte[2];
            // A type-5 frame must hold at least 6 bytes, or arraycopy throws.
            System.arraycopy(data, 4, dataCountByteArr, 0, 2);
            historyDataAllCount = ConvertUtil.bytesToIntHigh(dataCountByteArr);
            jsonStr = HexUtil.encodeHexStr(data);

        } else if (6 == inDataType) {
            jsonStr = HexUtil.encodeHexStr(data);
            doReceiveHistoryData(jsonStr);
        }
        return jsonStr;
    }


    public int getHistoryDataAllCount() {
        return historyDataAllCount;
    }

    public int getHistoryDataCurrentCount() {
        return historyDataCurrentCount;
    }

    public boolean isOperateDevice() {
        return isOperateDevice;
    }

    public HistoryDataProxy setOperateDevice(boolean operateDevice) {
        isOperateDevice = operateDevice;
        return this;
    }

    /**
     * get count
     */
    private void getHistoryCount() {
        if (hetPubBleDevice != null && isNeedGetHistoryDataAllCount) {
            // The flag is cleared before sending, so later handler ticks skip the request.
            isNeedGetHistoryDataAllCount = false;
            hetPubBleDevice.getHistoryDataCount(new ISendCallback<String>() {
                @Override
                public void onSendSuccess(String s, int code) {
                    if (isFirstFrameData) {
                        // On a first-frame run, a zero total means there is nothing to fetch, so
                        // the listener gets receiveFinish(null).
                        if (historyDataAllCount > 0) {
                            getHistoryData();
                        } else {
                            if (listener != null) listener.receiveFinish(null);
                        }
                    } else {
                        sureHistoryData();
                    }
                }

                @Override
                public void onSendFail(String errorMsg, int code) {
                    if (listener != null) {
                        listener.onFail(errorMsg, code);
                    }
                }
            });
        }
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    private void getHistoryData() {
        if (hetPubBleDevice != null) {
            hetPubBleDevice.getHistoryData(new ISendCallback<String>() {
                @Override
                public void onSendSuccess(String s, int code) {
                    sureHistoryData();
                }

                @Override
                public void onSendFail(String errorMsg, int code) {
                    if (listener != null) {
                        listener.onFail(errorMsg, code);
                    }
                }
            }, "json");
        }
    }

    private void sureHistoryData() {
        if (hetPubBleDevice != null) {
            // The file is read in one pass, sized by available(), and deleted afterwards even if
            // reading fails.
            if (historyDataCurrentCount == historyDataAllCount) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = context.openFileInput(HISTORY_DATA);
                    int length = fileInputStream.available();
                    byte[] bytes = new byte[length];
                    fileInputStream.read(bytes);
                    if (listener != null) {
                        listener.receiveFinish(bytes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != fileInputStream) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    context.deleteFile(HISTORY_DATA);
                }

            }
            // The index is acknowledged and advanced only while it is no greater than the total.
            // With a total of 3 and an index of 3, the file is delivered, record 3 is acknowledged
            // and the index becomes 4, so later calls do nothing.
            if (historyDataCurrentCount < historyDataAllCount + 1 && this.isStartGetHistoryData) {
                hetPubBleDevice.sureHistoryData("json");
                historyDataCurrentCount++;

            }
        }
    }


}
