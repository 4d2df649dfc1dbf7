/*
 * Drives one BLE device over a fixed service on the inherited viseBluetooth connection. It selects
 * notify, write and read characteristics, and rebuilds 0x3A-framed packets from notification
 * fragments. It checks each packet's length and CRC8, then routes it by its two command bytes to
 * the caller's IReceiveCallback as JSON. Commands are built with HetCmdAssemble and share one
 * write callback. The last ISendCallback given is kept in one field and hears of write failures
 * and every valid reply. An optional HistoryDataProxy converts data first and reports history
 * transfers through receiveFinish and onFail, and setNotify must run before replies can arrive.
 */
package com.calsalio.bluetoothoperate.device;

import android.content.Context;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IBleModelParse;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.listener.ISendCallback;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.proxy.HistoryDataProxy;
import com.calsalio.bluetoothoperate.proxy.IHistoryDataListener;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.Arrays;

/**
 * Acts as the IBleModelParse and the IHistoryDataListener handed to its own proxy, wrapping the
 * externally supplied parser.
 */
public class HetPubBleDevice extends BaseBleDevice implements
        IHistoryDataListener, IBleModelParse {
    /**
     * 数据类型（回调中的 type）
     */
    public static final int DEVICE_BIND = 0x00;
    public static final int DEVICE_CONFIG_DATA = 0x01;
    public static final int DEVICE_RUN_DATA = 0x02;
    public static final int GET_DEVICE_TIME = 0x03;
    public static final int SET_DEVICE_TIME = 0x04;
    public static final int GET_HISTORY_DATA_COUNT = 0x05;
    public static final int GET_HISTORY_DATA = 0x06;
    public static final int SURE_HISTORY_DATA = 0x07;
    public static final int GET_REAL_DATA = 0x08;
    public static final int MCU_UPGRADE_DATA_COUNT = 0x09;
    public static final int MCU_UPGRADE_DATA = 0x0a;
    /**
     * Reported with the hex of the setup result when notification registration succeeds; the other
     * values double as the type passed to the parsers and to onReceive.
     */
    public static final int LISTEN_OK = 0x0b;

    /**
     * Fed to Encrypt.rc4ByMac during auth, so it must be set through a constructor or setMac
     * before the device starts the auth exchange.
     */
    protected String mac;
    /**
     * External parser; every JSON conversion method throws NullPointerException when it is null,
     * and parseCmd then drops packets silently.
     */
    private IBleModelParse bleModelParse;
    /**
     * Only created by the Context constructor; when null, getHistoryData() throws and conversions
     * go straight to bleModelParse.
     */
    private HistoryDataProxy historyDataProxy;
    private IReceiveCallback<String> receiveCallback;
    /**
     * Single slot overwritten by each command that takes a callback, so with overlapping commands
     * only the latest caller hears of write failures and incoming packets.
     */
    private ISendCallback<String> sendCallback;

    /**
     * Shared by parse and printWriteData; its Crypt is set during auth once the device asks for a
     * key.
     */
    private HetOpenPlatformParser parser = new HetOpenPlatformParser(null);

    public HetPubBleDevice(IBleModelParse bleModelParse, String mac) {
        this.bleModelParse = bleModelParse;
        this.mac = mac;
    }

    /**
     * 构造方法，同时初始化历史数据代理
     *
     * @param app
     * @param bleModelParse
     * @param mac
     */
    public HetPubBleDevice(Context app, IBleModelParse bleModelParse, String mac) {
        this(bleModelParse, mac);
        // The proxy receives this object twice, as its listener and as its model parser, so its
        // results come back through receiveFinish and onFail.
        historyDataProxy = new HistoryDataProxy(app.getApplicationContext(), this, this);
    }

    /**
     * Returns this for chaining; only auth exchanges that happen afterwards use the new value.
     */
    public HetPubBleDevice setMac(String mac) {
        this.mac = mac;
        return this;
    }

    /**
     * 配置通知的服务UUID、特征UUID和描述符UUID，并注册数据接收回调
     *
     * @param receiveCallback 指令接收回调
     */
    public void setNotify(final IReceiveCallback<String> receiveCallback) {
        this.receiveCallback = receiveCallback;
        // Without a connection only the callback is stored, nothing is registered and no LISTEN_OK
        // is ever reported.
        if (viseBluetooth != null) {
            // Same as the two-argument form with isIndicate true; the UUID selection comes first
            // because receive and getCharacteristic are called right after on the same
            // viseBluetooth.
            viseBluetooth
                    .withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff03-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
            receive(initNotifyCallback, true);
            viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), receiveBleCallback);
        }
    }

    public void setNotify(final IReceiveCallback<String> receiveCallback, boolean isIndicate) {
        this.receiveCallback = receiveCallback;
        if (viseBluetooth != null) {
            if (isIndicate) {
                viseBluetooth
                        .withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff03-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
                // isIndicate picks characteristic ff03 with true passed to receive, or ff02 with
                // false; service and descriptor UUIDs are the same in both cases.
                receive(initNotifyCallback, true);
                viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), receiveBleCallback);
            } else {
                viseBluetooth
                        .withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
                receive(initNotifyCallback, false);
                viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), receiveBleCallback);
            }
        }
    }

    /**
     * 设定数据通知的UUID服务和特征值后，调用此方法可以回调所有设备返回的数据
     */
    private final IBleCallback<byte[]> receiveBleCallback = new IBleCallback<byte[]>() {

        // Every notification fragment goes through parse, which buffers until a full frame is
        // present; fragments arriving while receiveCallback is null never reach the buffer.
        @Override
        public void onSuccess(final byte[] data, int from) {
            if (data != null && receiveCallback != null) {
                parse(data, receiveCallback);
            }
        }

        @Override
        public void onFailure(BleException exception) {
            if (receiveCallback != null && exception != null) {
                receiveCallback.onReceiveFail(exception.getDescription(), -1);
            }
        }
    };

    private IBleCallback<byte[]> writeBleCallback = new IBleCallback<byte[]>() {

        // A successful write is only logged; success is reported to sendCallback later, by parse,
        // when a valid packet comes back.
        @Override
        public void onSuccess(byte[] data, int from) {
            BleLog.i("bleCallback onSuccess");
        }

        @Override
        public void onFailure(BleException exception) {
            if (sendCallback != null && exception != null) {
                sendCallback.onSendFail(exception.getDescription(), -1);
            }
        }
    };

    private final IBleCallback<byte[]> initNotifyCallback = new IBleCallback<byte[]>() {
        // Fires when registration completes, reporting the raw result as hex with type LISTEN_OK.
        @Override
        public void onSuccess(byte[] data, int from) {
            if (data != null && receiveCallback != null) {
                receiveCallback.onReceive(HexUtil.encodeHexStr(data), LISTEN_OK);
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
     * Synchronized because buffer, bufferIndex and bufferLength are shared reassembly state
     * touched by every notification. Example: a 20-byte first fragment whose length field reads 30
     * creates a 33-byte buffer, sets bufferIndex to 20 and fails isRightPacket; a 13-byte second
     * fragment fills bytes 20..32, bufferIndex becomes 33 and the frame is checked and dispatched.
     */
    @Override
    public synchronized void parse(byte[] data, final IReceiveCallback<String> receiveCallback) {
        //如果为null不做任何操作
        if (data == null) {
            return;
        }
        // A nonzero index means a header frame is already buffered. A fragment that would
        // overflow, such as 14 bytes with 13 free, resets the index and is itself dropped, even
        // when it starts a new frame.
        if (bufferIndex != 0) {
            if (buffer == null || bufferIndex < 0 || data.length > buffer.length - bufferIndex) {
                //超出缓冲长度，丢弃当前缓冲
                bufferIndex = 0;
                return;
            }
            System.arraycopy(data, 0, buffer, bufferIndex, data.length);
        } else if (data.length >= 3 && data[0] == 0x3A) {
            //帧头为0x3A，取出长度
            byte[] lengths = new byte[]{data[1], data[2]};
            // The length field combines data[1] and data[2] and counts everything after the first
            // three bytes; a first fragment longer than len + 3 is ignored rather than truncated.
            int len = ConvertUtil.bytesToIntHigh(lengths);
            if (len < 0 || data.length > len + 3) {
                return;
            }
            //数据缓冲的长度
            bufferLength = len + 3;
            //重置buffer
            buffer = new byte[bufferLength];
            System.arraycopy(data, 0, buffer, 0, data.length);
        } else {
            // Bytes arriving with nothing buffered and without a 0x3A header are discarded.
            return;
        }
        // The check runs on every fragment, but isRightPacket passes only once the total matches
        // the length field, so partial frames wait for more. If a full-length frame fails the CRC,
        // bufferIndex stays at the buffer size and the next non-empty fragment overflows and
        // resets it.
        bufferIndex += data.length;
        byte[] buff = new byte[bufferIndex];
        System.arraycopy(buffer, 0, buff, 0, buff.length);
        if (isRightPacket(buff)) {
            if (parser != null) {
                // Everything below works on the packet the parser returns, not on the reassembled
                // bytes.
                HetOpenPlatformCmdInfo cmdInfo = (HetOpenPlatformCmdInfo) parser.parse(buff);
                buff = (byte[]) cmdInfo.getReceivePacket();
            }
            // Fewer than 7 bytes cannot hold the six leading bytes plus the trailing CRC byte, so
            // the buffer is reset and the frame dropped.
            if (buff == null || buff.length < 7) {
                bufferIndex = 0;
                return;
            }

            printReceivedData(buff);
            BleLog.i("receive data:" + HexUtil.encodeHexStr(buff));
            // A complete packet cancels any pending message 0 on the handler.
            if (handler != null) {
                handler.removeMessages(0);
            }
            //记录当前索引重置为0
            bufferIndex = 0;
            //删除HEAD,和CRC8 对传入的进行切割
            byte[] strDatas = new byte[buff.length - 7];
            // Payload runs from index 6 to length-2; for example a 10-byte packet gives a 3-byte
            // payload from indices 6..8, leaving out the CRC at index 9.
            System.arraycopy(buff, 6, strDatas, 0, strDatas.length);
            //保留CMD
            byte[] cmd = new byte[]{buff[4], buff[5]};
            parseCmd(receiveCallback, strDatas, cmd);
            // Every valid packet, whatever its command, is reported as success of the last send,
            // carrying the hex of the packet.
            if (sendCallback != null) {
                sendCallback.onSendSuccess(HexUtil.encodeHexStr(buff), 0);
            }
        }
    }

    /**
     * 是否为正确的数据包（帧头、长度和CRC8校验）
     *
     * @param packet
     * @return
     */
    private boolean isRightPacket(byte[] packet) {
        if (packet == null || packet.length < 7) {
            return false;
        } else {
            byte[] crc8 = new byte[packet.length - 2];
            System.arraycopy(packet, 1, crc8, 0, packet.length - 2);
            return packet[0] == 0x3A && packet.length - 3 == ConvertUtil.bytesToIntHigh(new byte[]{packet[1], packet[2]}) && packet[packet.length - 1] == CRCUtil.calcCrc8(crc8);
        }
    }

    /**
     * 分析接收到的数据
     *
     * @param strDatas
     * @param cmd
     */
    private void parseCmd(IReceiveCallback<String> receiveCallback, byte[] strDatas, byte[] cmd) {
        if (null == receiveCallback || bleModelParse == null || strDatas == null || cmd == null) {
            return;
        }
        if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)) {
            // A nonzero first payload byte leads to a keyed reply; an empty payload or a zero byte
            // gets an auth command with empty data.
            if (strDatas.length > 0 && strDatas[0] != 0x00) {
                try {
                    //生成密钥
                    byte[] keyStr = Encrypt.getRawByString();
                    //配置加密密钥
                    HetOpenPlatformEncrypt hetEncrypt = new HetOpenPlatformEncrypt();
                    hetEncrypt.setKey(keyStr);
                    parser.setCrypt(hetEncrypt);
                    // The device receives keyStr transformed with this device's mac by rc4ByMac,
                    // while the parser keeps keyStr itself.
                    byte[] key = Encrypt.rc4ByMac(mac, keyStr);
                    auth(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                auth(null);
            }
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_BIND_DEV)) {
            receiveCallback.onReceive(bleModelParse.parseByteToJson(DEVICE_BIND, strDatas), DEVICE_BIND);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)) {
            // Run data is acknowledged with an empty-payload command before it is delivered to the
            // callback.
            sureRunData();
            receiveCallback.onReceive(bleModelParse.parseByteToJson(DEVICE_RUN_DATA, strDatas), DEVICE_RUN_DATA);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_TIME_DEV)) {
            receiveCallback.onReceive(parseByteToJson(GET_DEVICE_TIME, strDatas), GET_DEVICE_TIME);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_DEV)) {
            receiveCallback.onReceive(parseByteToJson(GET_HISTORY_DATA_COUNT, strDatas), GET_HISTORY_DATA_COUNT);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_DEV)) {
            receiveCallback.onReceive(parseByteToJson(GET_HISTORY_DATA, strDatas), GET_HISTORY_DATA);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_DEV)) {
            receiveCallback.onReceive(bleModelParse.parseByteToJson(GET_REAL_DATA, strDatas), GET_REAL_DATA);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_DEV)) {
            receiveCallback.onReceive(bleModelParse.parseByteToJson(MCU_UPGRADE_DATA, strDatas), MCU_UPGRADE_DATA);
        }
    }

    private void auth(byte[] key) {
        // The write target is reselected on every send because setNotify, getDeviceInfo and
        // getBatteryLevel switch viseBluetooth to other characteristics.
        setWriteUUID();
        if (key != null) {
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)
                    .setData(key)
                    .assembleCommand());
        } else {
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)
                    .setData(new byte[0])
                    .assembleCommand());
        }
    }

    /**
     * 设备绑定
     *
     * @param sendCallback 设备绑定回调
     */
    public void bind(ISendCallback<String> sendCallback) {
        // The device's reply comes back through parseCmd as type DEVICE_BIND.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_BIND_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * 获取设备时间
     *
     * @param sendCallback 获取时间回调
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
     * 设置设备时间
     *
     * @param sendCallback 设置时间回调
     * @param json         带有时间信息的json
     */
    public void setDeviceTime(ISendCallback<String> sendCallback, String json) {
        // Converts with bleModelParse directly, bypassing the proxy; a null or empty json throws
        // before sendCallback is replaced.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        } else {
            this.sendCallback = sendCallback;
            setWriteUUID();
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP)
                    .setData(bleModelParse.parseJsonToByte(SET_DEVICE_TIME, json))
                    .assembleCommand());
        }
    }

    /**
     * 获取历史数据数量
     *
     * @param sendCallback 发送数据回调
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
     * 根据历史记录数，开始同步数据
     */
    public void getHistoryData() {
        // Hands the transfer to the proxy, which reports completion through receiveFinish and
        // errors through onFail.
        if (historyDataProxy == null) {
            throw new NullPointerException("historyDataProxy  must be init!");
        } else {
            historyDataProxy.onStart(1);
        }
    }

    /**
     * 获取历史数据
     *
     * @param json 历史数据请求信息
     */
    public void getHistoryData(ISendCallback<String> sendCallback, String json) {
        // Unlike setDeviceTime, the payload goes through parseJsonToByte, so the proxy may build
        // it first.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        } else {
            this.sendCallback = sendCallback;
            setWriteUUID();
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP)
                    .setData(parseJsonToByte(GET_HISTORY_DATA, json))
                    .assembleCommand());
        }
    }

    /**
     * 确认历史数据接收
     *
     * @param json 数据时间戳json
     */
    public void sureHistoryData(String json) {
        // Leaves sendCallback unchanged, so write failures go to whichever callback was set last.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        } else {
            setWriteUUID();
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_SURE_HISTORY_DATA_APP)
                    .setData(parseJsonToByte(SURE_HISTORY_DATA, json))
                    .assembleCommand());
        }
    }

    /**
     * 清除历史数据
     * <p>
     * 注意：清除历史数据，请通过sendCallback接收回调，确定是否清除成功
     *
     * @param sendCallback 发送数据回调
     */
    public void cleanHistoryData(ISendCallback<String> sendCallback) {
        // parseCmd has no case for a reply to this command, so only the send-success report from
        // parse signals the outcome.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_CLEAR_HISTORY_DATA_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * 获取实时数据
     *
     * @param sendCallback 发送数据回调
     */
    public void getRealData(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    /**
     * 发送配置数据
     *
     * @param sendCallback 发送数据回调
     * @param json         配置数据
     */
    public void sendConfigData(ISendCallback<String> sendCallback, String json) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        } else {
            this.sendCallback = sendCallback;
            setWriteUUID();
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_CONFIG_DATA_APP)
                    .setData(parseJsonToByte(DEVICE_CONFIG_DATA, json))
                    .assembleCommand());
        }
    }

    /**
     * 确认运行数据，附带指定数据
     *
     * @param data 附带数据
     */
    public void sureRunData(byte[] data) {
        // Carries any caller-supplied payload and, like sureHistoryData, keeps the current
        // sendCallback.
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)
                .setData(data)
                .assembleCommand());
    }

    /**
     * Sent automatically from parseCmd for each run-data packet received.
     */
    private void sureRunData() {
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    @Deprecated
    public void sureMcuUpgrade(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP)
                .setData(new byte[0])
                .assembleCommand());
    }

    @Deprecated
    public void sendMcuUpgradeDataCount(ISendCallback<String> sendCallback, String json) {
        // Converts with bleModelParse using type MCU_UPGRADE_DATA_COUNT; parseCmd has no matching
        // reply case for this command.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        } else {
            this.sendCallback = sendCallback;
            setWriteUUID();
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP)
                    .setData(bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA_COUNT, json))
                    .assembleCommand());
        }
    }

    @Deprecated
    public void sendMcuUpgradeData(ISendCallback<String> sendCallback, String json) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else if (json == null || json.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        } else {
            this.sendCallback = sendCallback;
            setWriteUUID();
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP)
                    .setData(bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA, json))
                    .assembleCommand());
        }
    }

    /**
     * 设置写入的服务和特征UUID
     */
    private void setWriteUUID() {
        // No descriptor is passed for writes; without a connection nothing is selected.
        if (viseBluetooth != null) {
            viseBluetooth
                    .withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", null);
        }
    }

    /**
     * 获取设备系统id
     *
     * @param sendCallback
     */
    public void getSystemId(final ISendCallback<String> sendCallback) {
        // Each of these getters reads one characteristic of service 0000180a through
        // getDeviceInfo.
        getDeviceInfo(sendCallback, "00002a23-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取Model Number
     *
     * @param sendCallback
     */
    public void getModelNumber(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a24-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取Serial Number
     *
     * @param sendCallback
     */
    public void getSerialNumber(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a25-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取固件版本号
     *
     * @param sendCallback
     */
    public void getFirmwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a26-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取硬件版本号
     *
     * @param sendCallback
     */
    public void getHardwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a27-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取软件版本号
     *
     * @param sendCallback
     */
    public void getSoftwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a28-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取制造商名字
     *
     * @param sendCallback
     */
    public void getManufactureName(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a29-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取PnP ID
     *
     * @param sendCallback
     */
    public void getPnpId(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a50-0000-1000-8000-00805f9b34fb");
    }


    /**
     * 获取蓝牙设备信息
     *
     * @param sendCallback
     */
    private void getDeviceInfo(final ISendCallback<String> sendCallback, String characteristicId) {
        // A null callback throws; with no connection nothing is read and the callback never fires.
        // Read bytes are hex-encoded and turned back into a string by convertHexToString, while
        // null data or a failure reports an empty message with -1.
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        } else {
            if (viseBluetooth != null) {
                viseBluetooth.withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", characteristicId, null);
                //设置读取UUID
                read(new IBleCallback<byte[]>() {
                    @Override
                    public void onSuccess(final byte[] data, int from) {
                        if (data != null) {
                            sendCallback.onSendSuccess(ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data)), 0);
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
    }

    /**
     * 获取系统电量
     *
     * @param sendCallback
     */
    public void getBatteryLevel(final ISendCallback<String> sendCallback) {
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        } else {
            if (viseBluetooth != null) {
                viseBluetooth.withUUIDString("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", null);
                //设置读取UUID
                read(new IBleCallback<byte[]>() {
                    @Override
                    public void onSuccess(final byte[] data, int from) {
                        if (data != null && data.length > 0) {
                            // Masking gives an unsigned value, so a byte 0xFF reports "255" rather
                            // than "-1"; empty data counts as failure.
                            sendCallback.onSendSuccess(String.valueOf(data[0] & 0xFF), 0);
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
    }

    @Override
    public byte[] parseJsonToByte(int type, String json) {
        // A proxy result wins and null falls back to bleModelParse; a null bleModelParse throws
        // even when the proxy could answer.
        byte[] data = null;
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else {
            //优先由历史数据代理解析
            if (historyDataProxy != null) {
                data = historyDataProxy.parseJsonToByte(type, json);
            }
            //若为null,执行默认操作
            if (data == null) {
                data = bleModelParse.parseJsonToByte(type, json);
            }
            return data;
        }
    }

    @Override
    public String parseByteToJson(int type, byte[] data) {
        String json = "";
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        } else {
            if (historyDataProxy != null) {
                json = historyDataProxy.parseByteToJson(type, data);
            }
            // An empty string is the signal that the proxy did not handle this type.
            if (json.equals("")) {
                //代理未解析时，执行默认操作
                json = bleModelParse.parseByteToJson(type, data);
            }
            return json;
        }
    }

    @Override
    public void receiveFinish(byte[] data) {
        // Converts the collected history bytes with bleModelParse directly and delivers them to
        // the notify callback as GET_HISTORY_DATA.
        if (bleModelParse != null) {
            String json = bleModelParse.parseByteToJson(HetPubBleDevice.GET_HISTORY_DATA, data);
            if (receiveCallback != null) {
                receiveCallback.onReceive(json, GET_HISTORY_DATA);
            }
        }
    }

    @Override
    public void onFail(String msg, int id) {
        // Proxy errors go to receiveCallback, not to sendCallback.
        if (receiveCallback != null) {
            receiveCallback.onReceiveFail(msg, id);
        }
    }

    @Override
    public void printWriteData(byte[] info, int cmd) {
        // Runs only when HookManager reports a hook; cmd 0 skips decoding, a missing crypt passes
        // the clone unchanged, and any exception is logged here instead of reaching the send path.
        if (HookManager.getInstance().isHook()) {
            try {
                //clone 当前数据后hook,避免对原数据解加密造成影响
                byte[] dataClone = info.clone();
                //cmd 为 0 时不解密
                if (cmd != 0 && parser != null) {
                    Crypt crypt = parser.getCrypt();
                    if (crypt != null) {
                        crypt.decode(dataClone);
                    }
                }
                HookManager.getInstance().onWrite(dataClone);
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e("hook data error");
            }
        }
    }
}
