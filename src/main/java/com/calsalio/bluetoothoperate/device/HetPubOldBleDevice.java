/*
 * Drives a BLE device that speaks a framed command protocol. Outgoing commands are built by
 * HetCmdAssemble or HetOldCmdAssemble and written through the base class's send. Incoming
 * notification packets are joined by parse, checked by isRightPacket and routed by parseCmd to the
 * receive callback as text from IBleModelParse. The characteristic being targeted is state held on
 * viseBluetooth, so each operation selects its characteristic just before it sends, reads or
 * subscribes. setNotify must be called before any frames arrive. Most send methods overwrite
 * sendCallback, so write failures and frame arrivals are reported to whichever caller sent last.
 */
package com.calsalio.bluetoothoperate.device;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.assemble.HetOldCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IBleModelParse;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.listener.ISendCallback;

import java.util.Arrays;

public class HetPubOldBleDevice extends BaseBleDevice {

    /**
     * Type codes passed both to bleModelParse.parseByteToJson or parseJsonToByte and to
     * receiveCallback.onReceive, so a listener can tell which command a result belongs to;
     * changing a value changes what the model parser receives.
     */
    public static final int DEVICE_BIND = 0;

    public static final int DEVICE_CONFIG_DATA = 1;

    /**
     * 上报设备数据
     */
    public static final int DEVICE_RUN_DATA = 2;

    public static final int GET_DEVICE_TIME = 3;

    public static final int SET_DEVICE_TIME = 4;

    public static final int GET_HISTORY_DATA_COUNT = 5;

    /**
     * 历史数据
     */
    public static final int GET_HISTORY_DATA = 6;

    /**
     * 历史数据确认
     */
    public static final int SURE_HISTORY_DATA = 7;

    public static final int GET_REAL_DATA = 8;

    public static final int MCU_UPGRADE_DATA_COUNT = 9;

    public static final int MCU_UPGRADE_DATA = 10;

    /**
     * 接收设备发送过来的数据入口
     */
    private IReceiveCallback<String> receiveCallback;


    /**
     * 要解析的协议
     */
    private IBleModelParse bleModelParse;

    /**
     * app -> device
     */
    private ISendCallback<String> sendCallback;

    /**
     * 默认app需要和device进行鉴权操作
     */
    private boolean isAuth = true;

    /**
     * The parser may be null, but then inbound frames are dropped and JSON-based commands throw.
     */
    public HetPubOldBleDevice(IBleModelParse bleModelParse) {
        this.bleModelParse = bleModelParse;
    }

    /**
     * 设置app是否需要与设备进行鉴权
     */
    public HetPubOldBleDevice setAuth(boolean isAuth) {
        this.isAuth = isAuth;
        return this;
    }

    /**
     * Subscribes to notifications: it selects the notify characteristic (ff02 under service ff12),
     * then calls receive with receiveBleCallback. If viseBluetooth is null it only stores the
     * callback and nothing is subscribed. The write methods later switch the selection to ff01, so
     * the subscription has to be set up through this method rather than after a send.
     */
    public void setNotify(final IReceiveCallback<String> receiveCallback) {
        this.receiveCallback = receiveCallback;
        if (viseBluetooth != null) {
            viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb",
                    "0000ff02-0000-1000-8000-00805f9b34fb", null);
            receive(receiveBleCallback, false);
        }
    }

    /**
     * Shared by every write; a successful write is only logged, because the real answer arrives
     * later as a notification frame handled by parse.
     */
    private IBleCallback writeBleCallback = new IBleCallback() {
        @Override
        public void onSuccess(Object o, int type) {
            BleLog.i("bleCallback onSuccess");
        }

        @Override
        public void onFailure(BleException exception) {
            // Failures are reported with code -1 to the current sendCallback, which may belong to
            // a different caller than the one whose write failed.
            if (sendCallback != null && exception != null) {
                sendCallback.onSendFail(exception.getDescription(), -1);
            }
        }
    };

    /**
     * Feeds each notified characteristic value into parse; values are dropped until setNotify has
     * stored a receive callback.
     */
    private final IBleCallback<BluetoothGattCharacteristic> receiveBleCallback = new IBleCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic receiveCharacteristic, int type) {
            if (receiveCharacteristic != null && receiveCallback != null) {
                parse(receiveCharacteristic.getValue(), receiveCallback);
            }

        }

        @Override
        public void onFailure(BleException exception) {
            if (receiveCallback != null && exception != null) {
                receiveCallback.onReceiveFail(exception.getDescription(), -1);
            }
        }
    };

    /**
     * 解析接收到的数据信息
     *
     * @param values          数据流
     * @param receiveCallback 设备 ——>。app
     */
    @Override
    public void parse(byte[] values, final IReceiveCallback<String> receiveCallback) {
        // A frame may span several notifications, so packets are joined into the base-class
        // buffer, with bufferIndex as the write position. Single-byte packets are ignored. Nothing
        // is returned; complete frames are handed to parseCmd.
        if (values == null) {
            return;
        }
        if (values.length == 1) {
            return;
        }
        BleLog.i("receive packet:" + HexUtil.encodeHexStr(values));

        // If the packet would overflow the buffer (or no buffer exists), the partial frame is
        // discarded by resetting bufferIndex and this packet is dropped too.
        if (buffer == null || bufferIndex < 0 || values.length > buffer.length - bufferIndex) {
            bufferIndex = 0;
            return;
        }

        if (bufferIndex != 0) {

            // Only for a continuation that starts exactly at offset 20: its bytes 2 and 3 are
            // overall frame bytes 22 and 23, the length field that isRightPacket also reads. For
            // example, if they decode to 10, bufferLength becomes 35.
            if (bufferIndex == 20 && values.length > 3) {
                //从第3和第4个字节取出这包数据的data部分的长度
                byte[] data_byte = new byte[2];
                data_byte[0] = values[2];
                data_byte[1] = values[3];
                int data_len = ConvertUtil.bytesToIntHigh(data_byte) + 25;
                bufferLength = data_len;
            }

            //将当前获取的数据存储到缓存中，bufferIndex用来标记buffer中的位置，相当于指针
            System.arraycopy(values, 0, buffer, bufferIndex, values.length);
        } else {
            // At the start of a frame, only a packet whose first byte is 0xF2 is accepted;
            // anything else is dropped, so a stray continuation cannot start a frame.
            if (values[0] == (byte) 0xF2) {
                //第一包数据，存入缓存中
                System.arraycopy(values, 0, buffer, 0, values.length);

            } else {
                return;
            }
        }

        //对bufferIndex进行更新，values.length为当前获取的数据长度，如果是第二包数据，则将第二包的长度加上第一包数据的长度才是真正的bufferIndex
        bufferIndex += values.length;
        // The whole buffered prefix is re-checked after every packet. Example: a 20-byte first
        // packet fails (shorter than 25), then a 15-byte second packet gives 35 bytes, which
        // passes if the length field says 10.
        byte[] receiveBuf = new byte[bufferIndex];
        System.arraycopy(buffer, 0, receiveBuf, 0, receiveBuf.length);

        if (isRightPacket(receiveBuf)) {

            BleLog.i("receive data:" + HexUtil.encodeHexStr(receiveBuf));
            if (HetPubOldBleDevice.this.handler != null) {
                // Clears pending what=0 messages on the base-class handler once a full frame has
                // arrived.
                handler.removeMessages(0);
            }
            // Reset before dispatch, so the next packet with first byte 0xF2 starts a new frame
            // even if parseCmd triggers further traffic.
            bufferIndex = 0;
            //去除前6个字节和最后1个字节
            byte[] dataCache = new byte[receiveBuf.length - 7];

            System.arraycopy(receiveBuf, 6, dataCache, 0, dataCache.length);

            //指令标识
            byte[] cmdFlag = new byte[2];
            // Bytes 4 and 5 hold the two-byte command flag that parseCmd compares against the
            // constants.
            cmdFlag[0] = receiveBuf[4];
            cmdFlag[1] = receiveBuf[5];

            parseCmd(receiveCallback, dataCache, cmdFlag);

            if (null != sendCallback) {
                // Every valid frame, of any command, is also reported as a send success carrying
                // the whole frame in hex, after parseCmd has run.
                sendCallback.onSendSuccess(HexUtil.encodeHexStr(receiveBuf), 0);
            }


        }

    }

    /**
     * 协议校验
     */
    private boolean isRightPacket(byte[] receiveBuf) {
        // A frame is valid only if it is at least 25 bytes, starts with 0xF2, ends with 0xf3 and
        // its total length equals the length field at bytes 22 and 23 plus 25. Because of the
        // exact-length rule, a buffer with extra trailing bytes never passes and stays in the
        // buffer until an overflow reset.
        if (receiveBuf == null || receiveBuf.length < 25) {
            return false;
        }
        if (receiveBuf[0] != (byte) 0xF2) {
            return false;
        }

        byte[] len = new byte[2];
        len[0] = receiveBuf[22];
        len[1] = receiveBuf[23];
        int bleVarLength = ConvertUtil.bytesToIntHigh(len) + 25;
        if (receiveBuf.length != bleVarLength) {
            return false;
        }

        if (receiveBuf[receiveBuf.length - 1] != (byte) 0xf3) {
            return false;
        }
        return true;
    }

    /**
     * 解析命令
     */
    private void parseCmd(IReceiveCallback<String> receiveCallback, byte[] dataCache, byte[] cmdFlag) {

        // Frames are dropped silently when any input or the parser is missing, and also when the
        // command flag matches none of the branches below.
        if (receiveCallback == null || bleModelParse == null || dataCache == null || cmdFlag == null) {
            return;
        } else {
            // An auth request is answered directly and not passed to the receive callback.
            if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)) {
                if (isAuth) {
                    auth();
                }
            } else if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_BIND_DEV)) {
                receiveCallback.onReceive(bleModelParse.parseByteToJson(DEVICE_BIND, dataCache), DEVICE_BIND);
            } else if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)) {
                // Run data is acknowledged to the device before it is decoded and delivered.
                sureRunData();
                receiveCallback.onReceive(
                        bleModelParse.parseByteToJson(DEVICE_RUN_DATA, dataCache), DEVICE_RUN_DATA);
            } else if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_GET_TIME_DEV)) {
                receiveCallback.onReceive(
                        bleModelParse.parseByteToJson(GET_DEVICE_TIME, dataCache), GET_DEVICE_TIME);
            } else if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_DEV)) {
                receiveCallback.onReceive(
                        bleModelParse.parseByteToJson(GET_HISTORY_DATA_COUNT, dataCache), GET_HISTORY_DATA_COUNT);
            } else if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_DEV)) {
                receiveCallback.onReceive(
                        bleModelParse.parseByteToJson(GET_HISTORY_DATA, dataCache), GET_HISTORY_DATA);
            } else if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_DEV)) {
                receiveCallback.onReceive(
                        bleModelParse.parseByteToJson(GET_REAL_DATA, dataCache), GET_REAL_DATA);
            } else if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_DEV)) {
                receiveCallback.onReceive(
                        bleModelParse.parseByteToJson(MCU_UPGRADE_DATA, dataCache), MCU_UPGRADE_DATA);
            }

        }

    }

    /**
     * Sends the app's auth reply with an empty payload; failures go to whatever sendCallback is
     * current.
     */
    private void auth() {
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 向设备发送绑定包
     */
    public void bind(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_BIND_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 向设备发送获取设备时间包
     */
    public void getDeviceTime(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_TIME_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 向设备发送设备时间包
     */
    public void setDeviceTime(ISendCallback<String> sendCallback, String json) {
        // The checks run before sendCallback is replaced, so a rejected call leaves the previous
        // callback in place.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP)
                .setData(bleModelParse.parseJsonToByte(SET_DEVICE_TIME, json))
                .assembleCommand());
    }


    /**
     * app 向设备发送获取历史数据包条数
     */
    public void getHistoryDataCount(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 向设备发送获取历史数据包
     */
    public void getHistoryData(ISendCallback<String> sendCallback, String json) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP)
                .setData(bleModelParse.parseJsonToByte(GET_HISTORY_DATA, json))
                .assembleCommand());
    }

    /**
     * app 向设备发送确认收到历史数据包
     */
    public void sureHistoryData(String json) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_SURE_HISTORY_DATA_APP)
                .setData(bleModelParse.parseJsonToByte(SURE_HISTORY_DATA, json))
                .assembleCommand());
    }

    /**
     * app 向设备发送清除历史数据包
     */
    public void cleanHistoryData(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_CLEAR_HISTORY_DATA_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 向设备获取实时数据包
     */
    public void getRealData(ISendCallback<String> sendCallback, byte[] deviceId, byte timeZone, byte[] timeGMT) {

        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetOldCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetOldCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_APP)
                .setDeviceId(deviceId)
                .setTimeZone(timeZone)
                .setTimeGMT(timeGMT)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 向设备发送清除历史数据包
     */
    public void sendConfigData(ISendCallback<String> sendCallback, byte[] deviceId, byte timeZone, byte[] timeGMT) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetOldCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetOldCmdConstant.HET_COMMAND_CLEAR_HISTORY_DATA_APP)
                .setDeviceId(deviceId)
                .setTimeZone(timeZone)
                .setTimeGMT(timeGMT)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 向设备确认收到设备发送的数据包
     */
    public void sureRunData(byte[] data) {
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)
                .setData(data)
                .assembleCommand());
    }

    /**
     * app 对设备上报运行数据的响应包
     */
    private void sureRunData() {
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * 设置app写命令的uuid
     */
    private void setWriteUUID() {
        // When viseBluetooth is null the selection is skipped, and send is still called by every
        // caller.
        if (viseBluetooth != null) {
            viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb",
                    "0000ff01-0000-1000-8000-00805f9b34fb", null);
        }

    }

    /**
     * 获取设备 系统ID
     */
    public void getSystemId(final ISendCallback<String> sendCallback) {
        // Each of these getters reads one characteristic of service 180a through getDeviceInfo,
        // differing only in the characteristic UUID.
        getDeviceInfo(sendCallback, "00002a23-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取设备型号
     */
    public void getModelNumber(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a24-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取设备 序列号
     */
    public void getSerialNumber(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a25-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取设备 固件号
     */
    public void getFirmwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a26-0000-1000-8000-00805f9b34fb");
    }


    /**
     * 获取设备硬件版本
     */
    public void getHardwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a27-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取设备软件版本
     */
    public void getSoftwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a28-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取设备生产厂商
     */
    public void getManufactureName(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a29-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取PNP ID
     */
    public void getPnpId(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a50-0000-1000-8000-00805f9b34fb");
    }


    /**
     * Overload that uses the older frame builder with device id, time zone and GMT time instead of
     * a JSON-encoded payload.
     */
    public void getHistoryData(final ISendCallback<String> sendCallback, byte[] deviceId, byte timeZone, byte[] timeGMT) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetOldCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetOldCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP)
                .setData(new byte[0])
                .setDeviceId(deviceId)
                .setTimeZone(timeZone)
                .setTimeGMT(timeGMT)
                .assembleCommand());
    }

    /**
     * 获取设备 具体信息
     */
    private void getDeviceInfo(final ISendCallback<String> sendCallback, String uuid) {
        // Throws before anything is read, so callers get an exception rather than a callback when
        // they pass null. If viseBluetooth is null nothing is read and no callback fires. The read
        // leaves service 180a selected, which is why later writes call setWriteUUID again.
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        }
        if (viseBluetooth != null) {
            viseBluetooth.withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", uuid, null);
            read(new IBleCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic data, int type) {
                    if (data != null) {
                        // The raw value is hex-encoded and converted back to text by ConvertUtil.
                        // A null characteristic, or a failed read, is reported as onSendFail with
                        // an empty message and code -1.
                        String value = ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data.getValue()));
                        sendCallback.onSendSuccess(value, 0);
                    } else {
                        sendCallback.onSendFail("", -1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    sendCallback.onSendFail("", -1);
                }
            });
        }
    }

    /**
     * 获取设备 电量
     */
    public void getBatteryLevel(final ISendCallback<String> sendCallback) {
        // Same null rules as getDeviceInfo, but reads characteristic 2a19 under service 180f.
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        }
        if (viseBluetooth != null) {
            viseBluetooth.withUUIDString("0000180f-0000-1000-8000-00805f9b34fb",
                    "00002a19-0000-1000-8000-00805f9b34fb", null);
            read(new IBleCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic data, int type) {
                    if (data != null && data.getValue() != null && data.getValue().length > 0) {
                        // Only the first byte is used, read as unsigned: byte 0x64 gives "100" and
                        // byte 0xFF gives "255" instead of -1. An empty or missing value is
                        // reported as a failure.
                        String value = String.valueOf(data.getValue()[0] & 0xFF);
                        sendCallback.onSendSuccess(value, 0);
                    } else {
                        sendCallback.onSendFail("", -1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    sendCallback.onSendFail("", -1);
                }
            });
        }
    }

    /**
     * 确认固件升级
     */
    public void sureMcuUpgrade(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * app 发送固件升级数据包数量
     */
    public void sendMcuUpgradeDataCount(ISendCallback<String> sendCallback, String json) {

        // The count payload is produced by the parser under type MCU_UPGRADE_DATA_COUNT; a null or
        // empty json throws before sendCallback changes.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP)
                .setData(bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA_COUNT, json))
                .assembleCommand());
    }

    /**
     * app 发送固件升级数据包
     */
    public void sendMcuUpgradeData(ISendCallback<String> sendCallback, String json) {

        // Each chunk is encoded by the parser under type MCU_UPGRADE_DATA, the same code parseCmd
        // uses when it reports upgrade frames from the device.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP)
                .setData(bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA, json))
                .assembleCommand());
    }

}
