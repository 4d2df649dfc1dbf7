/*
 * Drives one Bluetooth LE device that speaks a framed command protocol over a serial-data GATT
 * service, and also uses the standard battery and device-information services. When services are
 * discovered, getAvailableServices maps short UUIDs to named read, write and notify pipes in
 * devicePipes, then reads the software and firmware revisions in sequence. Outgoing commands go
 * through write(CmdInfo, byte[]), which frames, encodes and sends them. It keeps a CmdPacket in
 * tasks until writeCallback arms a timeout on the handler and parseCmd matches a reply whose code
 * is 0xA000 above the request's. Incoming notify/indicate bytes arrive in onSuccess, are parsed,
 * answered for auth and run-data frames, and fanned out to data callbacks, subscribers, the
 * history proxy and pending tasks. Commands issued while disconnected wait in writeCache/readCache
 * until init replays them or onInitFail fails them.
 */
package com.calsalio.bluetoothoperate.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.CmdPacket;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.pipe.NotifyIndicatePipe;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.ReadPipe;
import com.calsalio.bluetoothoperate.pipe.UuidPacket;
import com.calsalio.bluetoothoperate.pipe.WritePipe;
import com.calsalio.bluetoothoperate.proxy.HetHistoryProxy;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

/**
 * Acts as its own IBleCallback, so the data-notify and data-indicate pipes deliver raw frames to
 * onSuccess(byte[], int); battery notifications go to the separate powerCallback field instead.
 */
public class HetOpenPlatformBluetoothDevice extends BaseBluetoothDevice implements IBleCallback<byte[]> {
    /**
     * Keys under which registerPipe stores each pipe in devicePipes; send, read and the history
     * methods look pipes up by these same strings, so a key whose characteristic was not
     * discovered has no pipe behind it.
     */
    public static final String KEY_POWER_NOTIFY   = "powerNotify";
    public static final String KEY_DATA_OUT       = "dataOut";
    public static final String KEY_DATA_NOTIFY    = "dataNotify";
    public static final String KEY_DATA_INDICATE  = "dataIndicate";
    public static final String KEY_BATTERY        = "battery";
    public static final String KEY_SYSTEM_ID      = "systemId";
    public static final String KEY_MODEL_NUMBER = "modelNumber";
    public static final String KEY_SERIAL_NUMBER = "serialNumber";
    public static final String KEY_FIRMWARE_REVISION = "firmwareRevision";
    public static final String KEY_HARDWARE_REVISION = "hardwareRevision" ;
    public static final String KEY_SOFTWARE_REVISION = "softwareRevision";
    public static final String KEY_MANUFACTURE_NAME = "manufactureName";
    public static final String KEY_CERTIFICATION = "certification";
    public static final String KEY_PNP_ID = "pnpId";

    /**
     * Listeners added through addDataCallback; parseCmd hands each one its own clone of every
     * parsed frame.
     */
    private ArrayList<IReceiveCallback<HetOpenPlatformCmdInfo>> dataCallbacks;
    private HetHistoryProxy historyDataProxy;
    /**
     * Commands awaiting a device reply. Entries are added in write(CmdPacket) only when a callback
     * and a positive time limit exist. They leave on a matching reply, a write failure or the
     * timeout message. Copy-on-write lets parseCmd, the handler and writeCallback remove entries
     * while another loop iterates.
     */
    private CopyOnWriteArrayList<CmdPacket> tasks = new CopyOnWriteArrayList<>();
    /**
     * Packets created while disconnected; init replays cached writes before cached reads, and
     * cleanTask fails whatever is left with InitiatedException.
     */
    private ArrayList<CmdPacket> writeCache = new ArrayList<>();
    private ArrayList<CmdPacket> readCache = new ArrayList<>();

    /**
     * The parser starts without an encryptor; parseCmd installs one through setCrypt when the
     * device's auth frame requests it.
     */
    public HetOpenPlatformBluetoothDevice(String mac){
        super(mac);
        dataCallbacks = new ArrayList<>();
        parser = new HetOpenPlatformParser(null);
    }

    //建立所有的pipe
    @Override
    protected void getAvailableServices(BluetoothGatt gatt){
        List<BluetoothGattService> gattServices = gatt.getServices();
        if (gattServices == null) {
            return;
        }
        int size = gattServices.size();
        for (int i = 0; i < size; i++) {
            BluetoothGattService gattService = gattServices.get(i);
            // Reduces a 128-bit UUID string to its 16-bit short form, characters 4 to 8:
            // "0000ff12-0000-1000-8000-00805f9b34fb" gives "ff12". Shorter strings are matched
            // unchanged and so fall through the switch.
            String serviceUuid = gattService.getUuid().toString();
            String sortUuid = serviceUuid;
            if (sortUuid != null && sortUuid.length() >= 32) {
                sortUuid = sortUuid.substring(4,8).toLowerCase();
            }
            // Services other than these three are ignored.
            switch (sortUuid){
                case "ff12":{
                    getAvailableCharacteristicSerialData(gattService);
                    break;
                }
                case "180f":{
                    getAvailableCharacteristicBattery(gattService);
                    break;
                }
                case "180a":{
                    getAvailableCharacteristicDeviceInfo(gattService);
                    break;
                }
            }
        }

        //获取软件版本
        CmdInfo cmdInfo = new CmdInfo();
        // The revision reads are chained: firmware (1015) is requested only inside the successful
        // software-revision (1017) callback, so a failed or non-byte software reply stops the
        // chain. Both results reach onDataCallback under their read code.
        cmdInfo.setCmd(1017);
        cmdInfo.setBleTaskCallback(new IBleCallback() {
            @Override
            public void onSuccess(Object data, int requestCode) {
                Logc.d("Software revision: " + data + requestCode);
                if (data instanceof CmdInfo) {
                    CmdInfo info = (CmdInfo) data;
                    if (info.getReceivePacket() instanceof byte[]) {
                        if (onDataCallback != null) {
                            onDataCallback.onData(1017,
                                    (byte[]) info.getReceivePacket());
                        }

                        //获取固件版本
                        CmdInfo cmdInfo = new CmdInfo();
                        cmdInfo.setCmd(1015);
                        cmdInfo.setBleTaskCallback(new IBleCallback() {
                            @Override
                            public void onSuccess(Object data, int requestCode) {
                                Logc.d("Firmware revision: " + data + requestCode);
                                if (data instanceof CmdInfo) {
                                    CmdInfo info = (CmdInfo) data;
                                    if (info.getReceivePacket() instanceof byte[]) {
                                        if (onDataCallback != null) {
                                            onDataCallback.onData(1015,
                                                    (byte[]) info.getReceivePacket());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(BleException exception) {

                            }
                        });

                        // Issued from the first read's success callback, so the two
                        // device-information reads never overlap.
                        getFirmwareRevision(cmdInfo);

                    }
                }
            }

            @Override
            public void onFailure(BleException exception) {
                Logc.d("Software revision: " + exception);
            }
        });

        // Runs right after pipe registration, so KEY_SOFTWARE_REVISION is already in devicePipes
        // if the device exposes it; read(CmdInfo, String) caches the request instead when not
        // connected.
        getSoftwareRevision(cmdInfo);
    }

    /**
     * Registers one read-only pipe per known device-information characteristic; read() reaches
     * them through codes 1012 to 1020, and unknown characteristics are skipped.
     */
    private void getAvailableCharacteristicDeviceInfo(BluetoothGattService gattService) {
        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
        if (gattCharacteristics == null){
            return;
        }
        String serviceUuid = gattService.getUuid().toString();
        int size = gattCharacteristics.size();
        for (int j = 0; j < size; j++){
            BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(j);
            String characteristUuid = gattCharacteristic.getUuid().toString();

            String sortUuid = characteristUuid;
            if (sortUuid != null && sortUuid.length() >= 32) {
                sortUuid = sortUuid.substring(4,8).toLowerCase();
            }

            switch (sortUuid) {
                case "2a23": {
                    Pipe systemId = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_SYSTEM_ID, systemId);
                    break;
                }
                case "2a24": {
                    Pipe modelNumber = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_MODEL_NUMBER, modelNumber);
                    break;
                }
                case "2a25": {
                    Pipe serialNumber = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_SERIAL_NUMBER, serialNumber);
                    break;
                }
                case "2a26": {
                    Pipe firmwareRevision = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_FIRMWARE_REVISION, firmwareRevision);
                    break;
                }
                case "2a27": {
                    Pipe hardwareRevision = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_HARDWARE_REVISION, hardwareRevision);
                    break;
                }
                case "2a28": {
                    Pipe softwareRevision = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_SOFTWARE_REVISION, softwareRevision);
                    break;
                }
                case "2a29": {
                    Pipe manufactureName = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_MANUFACTURE_NAME, manufactureName);
                    break;
                }
                case "2a2a": {
                    Pipe certification = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_CERTIFICATION, certification);
                    break;
                }
                case "2a50": {
                    Pipe pnpId = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_PNP_ID, pnpId);
                    break;
                }
            }
        }
    }

    /**
     * Only characteristic 2a19 is used; it gets both a read pipe and a notify pipe.
     */
    private void getAvailableCharacteristicBattery(BluetoothGattService gattService) {
        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
        if (gattCharacteristics == null){
            return;
        }
        String serviceUuid = gattService.getUuid().toString();
        int size = gattCharacteristics.size();
        for (int j = 0; j < size; j++){
            BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(j);
            String characteristUuid = gattCharacteristic.getUuid().toString();

            String sortUuid = characteristUuid;
            if (sortUuid != null && sortUuid.length() >= 32) {
                sortUuid = sortUuid.substring(4,8).toLowerCase();
            }

            switch (sortUuid) {
                case "2a19":{
                    Pipe battery = new ReadPipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_BATTERY , battery);

                    // The same battery characteristic also gets a notify pipe through the standard
                    // client configuration descriptor 0x2902. Its frames go to powerCallback
                    // rather than to onSuccess, so battery levels never pass through the protocol
                    // parser.
                    NotifyIndicatePipe powerNotify = new NotifyIndicatePipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid).setDescriptor("00002902-0000-1000-8000-00805f9b34fb"), false);
                    powerNotify.registerListener(powerCallback);
                    registerPipe(KEY_POWER_NOTIFY,powerNotify);
                    break;
                }
            }
        }
    }

    /**
     * Registers the three pipes the command protocol needs; without ff01 no write path has a pipe
     * to use.
     */
    private void getAvailableCharacteristicSerialData(BluetoothGattService gattService) {
        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
        if (gattCharacteristics == null) {
            return;
        }

        String serviceUuid = gattService.getUuid().toString();
        int size = gattCharacteristics.size();
        for (int j = 0; j < size; j++) {
            BluetoothGattCharacteristic gattCharacteristic = gattCharacteristics.get(j);
            String characteristUuid = gattCharacteristic.getUuid().toString();

            String sortUuid = characteristUuid;
            if (sortUuid != null && sortUuid.length() >= 32) {
                sortUuid = sortUuid.substring(4,8).toLowerCase();
            }

            switch (sortUuid) {
                // ff01 is the single outgoing channel; every write path fetches it with
                // KEY_DATA_OUT.
                case "ff01": {
                    Pipe dataOut = new WritePipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid));
                    registerPipe(KEY_DATA_OUT, dataOut);
                    break;
                }
                // Both ff02 (notify) and ff03 (indicate) feed this object's onSuccess, so replies
                // are handled the same whichever channel carries them.
                case "ff02":{
                    NotifyIndicatePipe dataNotify = new NotifyIndicatePipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid).setDescriptor("00002902-0000-1000-8000-00805f9b34fb"),false);
                    dataNotify.registerListener(this);
                    registerPipe(KEY_DATA_NOTIFY, dataNotify);
                    break;
                }
                case "ff03":{
                    NotifyIndicatePipe dataIndicate = new NotifyIndicatePipe(new UuidPacket().setService(serviceUuid).setCharacteristic(characteristUuid).setDescriptor("00002902-0000-1000-8000-00805f9b34fb"),true);
                    dataIndicate.registerListener(this);
                    registerPipe(KEY_DATA_INDICATE, dataIndicate);
                    break;
                }
            }
        }
    }

    @Override
    public void send(CmdInfo cmdInfo) {
        // Dispatches on the caller-chosen numeric code; codes not listed are ignored and no
        // callback fires. Most branches end in write(CmdInfo, byte[]), which replaces cmdInfo's
        // code with the protocol flag's value.
        switch (cmdInfo.getCmd()){
            case 53:{
                cleanHistoryData(cmdInfo);
                break;
            }

            case 50: {
                bind(cmdInfo);
                break;
            }
            case 34:{
                getDeviceTime(cmdInfo);
                break;
            }
            case 35:{
                setDeviceTime(cmdInfo);
                break;
            }
            case 55:{
                getRealData(cmdInfo);
                break;
            }
            case 64:{
                sendConfigData(cmdInfo);
                break;
            }
            case 87:
                write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_GET_BLE_DATA_APP);
                break;
            case 80:
                write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_SET_BLE_DATA_APP);
                break;
            case 81:
                write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_V5X_APP);
                break;
            case 49:{
                // For code 49 the receive-packet slot carries the history listener; any other
                // object there makes the call a no-op.
                if (cmdInfo.getReceivePacket() instanceof IHetHistoryListener) {
                    getHistoryData(BluetoothDeviceManager.getInstance().getContext(),
                            (IHetHistoryListener) cmdInfo.getReceivePacket());
                }
                break;
            }

        }
    }

    @Override
    public void read(CmdInfo cmdInfo) {
        // Device-information reads are selected by codes 1011 to 1020; any other code is dropped
        // without calling the callback.
        switch (cmdInfo.getCmd()) {
            case 1011: {
                cmdInfo.setCmd(1011);
                getBatteryLevel(cmdInfo);
                break;
            }
            case 1012: {
                cmdInfo.setCmd(1012);
                getSystemId(cmdInfo);
                break;
            }
            case 1013: {
                cmdInfo.setCmd(1013);
                getModelNumber(cmdInfo);
                break;
            }
            case 1014: {
                cmdInfo.setCmd(1014);
                getSerialNumber(cmdInfo);
                break;
            }
            case 1015: {
                cmdInfo.setCmd(1015);
                getFirmwareRevision(cmdInfo);
                break;
            }
            case 1016: {
                cmdInfo.setCmd(1016);
                getHardwareRevision(cmdInfo);
                break;
            }
            case 1017: {
                cmdInfo.setCmd(1017);
                getSoftwareRevision(cmdInfo);
                break;
            }
            case 1018: {
                cmdInfo.setCmd(1018);
                getManufactureName(cmdInfo);
                break;
            }
            case 1019: {
                cmdInfo.setCmd(1019);
                getCertification(cmdInfo);
                break;
            }
            case 1020: {
                cmdInfo.setCmd(1020);
                getPnpId(cmdInfo);
                break;
            }
        }
    }

    /**
     * Each getter only names the pipe key; read(CmdInfo, String) requires a callback on cmdInfo
     * and handles the connection state.
     */
    public void getBatteryLevel(CmdInfo cmdInfo){read(cmdInfo, KEY_BATTERY);}
    public void getSystemId(CmdInfo cmdInfo){read(cmdInfo, KEY_SYSTEM_ID);}
    public void getModelNumber(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_MODEL_NUMBER);
    }
    public void getSerialNumber(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_SERIAL_NUMBER);
    }
    public void getFirmwareRevision(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_FIRMWARE_REVISION);
    }
    public void getHardwareRevision(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_HARDWARE_REVISION);
    }
    public void getSoftwareRevision(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_SOFTWARE_REVISION);
    }
    public void getManufactureName(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_MANUFACTURE_NAME);
    }
    public void getCertification(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_CERTIFICATION);
    }
    public void getPnpId(CmdInfo cmdInfo)
    {
        read(cmdInfo, KEY_PNP_ID);
    }

    /**
     * Starts a history proxy bound to this device and listener; a null context is logged and
     * nothing starts.
     */
    public void getHistoryData(Context context, IHetHistoryListener listener ){
        if(context == null) {
            Logc.e("this context  must not be null!");
            return;
        }

        HetHistoryProxy proxy = new HetHistoryProxy(context, this, listener);
        proxy.start();
    }

    /**
     * Unlike write(CmdInfo, byte[]), this path is not added to tasks, arms no timeout and does not
     * check the connection: the frame is encoded and written straight to the data-out pipe with
     * sendCallback attached to the sent CmdInfo.
     */
    public void getHistoryDataCount(final IBleCallback<CmdInfo> sendCallback) {
        if (sendCallback == null){
            Logc.e("this sendCallback is null!");
            return;
        }

        WritePipe pipe = (WritePipe)devicePipes.get(KEY_DATA_OUT);
        // An empty payload is framed with the history-count command flag.
        byte[] rawData = new HetCmdAssemble
                .Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_APP)
                .setData(new byte[]{})
                .assembleCommand();

        CmdInfo sendCmdInfo = new HetOpenPlatformCmdInfo();
        sendCmdInfo.setBleTaskCallback(sendCallback);
        sendCmdInfo.setSendParameter(rawData);
        HetOpenPlatformParser protocolParser = (HetOpenPlatformParser)parser;
        protocolParser.encode(sendCmdInfo);

        printWriteData(sendCmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_APP);
        pipe.write(sendCmdInfo);
    }

    /**
     * idBytes becomes the payload of the history-data command; as with the count request, no reply
     * matching through tasks takes place.
     */
    public void getHistoryData(final IBleCallback<CmdInfo> sendCallback, byte[] idBytes) {

        if (sendCallback == null) {
            Logc.e("this writeCallback is null!");
            return;
        }

        WritePipe pipe = (WritePipe) devicePipes.get(KEY_DATA_OUT);
        byte[] rawData = new HetCmdAssemble
                .Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP)
                .setData(idBytes)
                .assembleCommand();

        CmdInfo sendCmdInfo = new HetOpenPlatformCmdInfo();
        sendCmdInfo.setBleTaskCallback(sendCallback);
        sendCmdInfo.setSendParameter(rawData);
        HetOpenPlatformParser protocolParser = (HetOpenPlatformParser) parser;
        protocolParser.encode(sendCmdInfo);

        printWriteData(sendCmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP);
        pipe.write(sendCmdInfo);
    }

    /**
     * 确认历史数据操作
     * @param writeCallback
     * @param idBytes
     */
    public void sureHistoryData(final IBleCallback<CmdInfo> writeCallback
            , byte[] idBytes) {
        if(writeCallback == null){
            Logc.e("this writeCallback is null!");
            return;
        }
        // Sends the confirmation frame with idBytes as payload over the same direct, untracked
        // path as the other history requests.
        WritePipe pipe = (WritePipe)devicePipes.get(KEY_DATA_OUT);
        byte[] rawData = new HetCmdAssemble
                .Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_SURE_HISTORY_DATA_APP)
                .setData(idBytes)
                .assembleCommand();

        CmdInfo sendCmdInfo = new HetOpenPlatformCmdInfo();
        sendCmdInfo.setSendParameter(rawData);
        HetOpenPlatformParser protocolParser = (HetOpenPlatformParser) parser;
        protocolParser.encode(sendCmdInfo);
        printWriteData(sendCmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_SURE_HISTORY_DATA_APP);
        pipe.write(sendCmdInfo);
    }

    public void cleanHistoryData(CmdInfo cmdInfo){
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_CLEAR_HISTORY_DATA_APP);
    }

    public void bind(CmdInfo cmdInfo){
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_BIND_APP);
    }

    public void getDeviceTime(CmdInfo cmdInfo){
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_GET_TIME_APP);
    }

    /**
     * Returns the whole-hour offset from GMT for the calendar's zone, read from its short display
     * name.
     */
    private byte getGmtTimeZone(GregorianCalendar cal) {
        String Time_Zone = cal.getTimeZone().getDisplayName(false,
            TimeZone.SHORT);
        // A named zone such as "EST" (or "AEST", through the catch) has no offset in its name, so
        // its standard offset is used.
        if (Time_Zone.length() == 3) {
            return (byte) (cal.getTimeZone().getRawOffset() / 3600000);
        }
        // For names like "GMT+08:00", characters 4 and 5 give the hours: "08" yields 8, and
        // "GMT-05:00" yields -5 through the minus branch. Minutes are dropped, so "GMT+05:30"
        // gives 5. A name that fails to parse falls back to the raw offset below.
        try {
            if (Time_Zone.contains("-")) {
                return (byte) -Integer.parseInt(cal.getTimeZone()
                    .getDisplayName(false, TimeZone.SHORT)
                    .substring(4, 6));
            } else {
                return Byte.parseByte(cal.getTimeZone().getDisplayName(false,
                    TimeZone.SHORT).substring(4, 6));
            }
        } catch (Exception e) {
            Logc.e(e.getMessage());
        }
        // Integer division by 3600000 ms truncates toward zero, so a raw offset of +5:30 (19800000
        // ms) also gives 5.
        return (byte) (cal.getTimeZone().getRawOffset() / 3600000);
    }

    /** 设置为GMT时间（格林威治时间） **/
    public void setGmtTime(CmdInfo cmd) {
        // The offset is taken before the calendar switches to GMT, so the last byte still reports
        // the local zone while the other fields are GMT.
        GregorianCalendar cal = new GregorianCalendar();
        byte time_zone = getGmtTimeZone(cal);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Year is sent as an offset from 2000 and month is shifted from Calendar's 0-based MONTH,
        // so both fit one byte; the signed byte holds years only up to 2127.
        byte year = (byte) (cal.get(Calendar.YEAR) - 2000);
        byte month = (byte) (cal.get(Calendar.MONTH) + 1);
        byte date = (byte) cal.get(Calendar.DATE);
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        byte weekday = (byte) cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7; this shifts to Monday 1 through Sunday 7:
        // Sunday 1 becomes 0 and is replaced by 7, Monday 2 becomes 1.
        weekday = (byte) (weekday - 1 == 0 ? 7 : weekday - 1);
        // Payload layout: mode byte (0x00 here, 0x01 in setLocalTime), year, month, day, hour,
        // minute, second, weekday, zone offset in hours.
        byte[] setTime = new byte[] { 0x00, year, month, date, hour, minute,
                second, weekday, time_zone};
        cmd.setSendParameter(setTime);
        write(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP);
    }

    /** 设置系统时间，参数为是否同步为本地时间，如果为false,同步为GMT时间 **/
    public void setDeviceTime(CmdInfo cmdInfo) {
        // A one-byte send parameter is a mode switch: 1 builds local time, 0 builds GMT time, and
        // any other single byte sends nothing. Longer arrays are written as a ready payload. A
        // null or non-byte[] parameter throws inside the try and is only printed, so no callback
        // fires.
        try {
            byte[] bytes = (byte[]) cmdInfo.getSendParameter();
            if (bytes.length == 1) {
                if (bytes[0] == 1) {
                    setLocalTime(cmdInfo);
                } else if (bytes[0] == 0) {
                    setGmtTime(cmdInfo);
                }
            } else {
                write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步本地时间
     */
    public void setLocalTime(CmdInfo cmdInfo) {
        // Same layout as setGmtTime, but the fields stay in the default zone and the mode byte is
        // 0x01.
        GregorianCalendar cal = new GregorianCalendar();
        byte time_zone = getGmtTimeZone(cal);
        byte year = (byte) (cal.get(Calendar.YEAR) - 2000);
        byte month = (byte) (cal.get(Calendar.MONTH) + 1);
        byte date = (byte) cal.get(Calendar.DATE);
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        byte weekday = (byte) cal.get(Calendar.DAY_OF_WEEK);
        weekday = (byte) (weekday - 1 == 0 ? 7 : weekday - 1);
        byte[] setTime = new byte[] { 0x01, year, month, date, hour, minute,
                second, weekday, time_zone};
        cmdInfo.setSendParameter(setTime);
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP);
    }

    public void getRealData(CmdInfo cmdInfo){
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_APP);
    }

    public void sendConfigData(CmdInfo cmdInfo){
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_CONFIG_DATA_APP);
    }

    /**
     * Acknowledges a device run-data frame; when this write completes, writeCallback sees the
     * RUN_DATA_APP flag and calls resumeHistory.
     */
    private void sureStatusData(CmdInfo cmdInfo){
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP);
    }

    /**
     * Answers the device's auth frame. The CmdInfo has no callback, so write(CmdPacket) does not
     * track it, and write(CmdInfo, byte[]) skips encoding for this flag. The completed write is
     * what makes writeCallback call onReady.
     */
    private void auth(byte[] fcode){
        CmdInfo cmdInfo = new CmdInfo();
        cmdInfo.setSendParameter(fcode);
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP);
    }

    @Override
    public void onSuccess(final byte[] rawData, int requestCode){
        try {
            HetOpenPlatformCmdInfo cmdInfo = (HetOpenPlatformCmdInfo)(parser.parse(rawData));
            parseCmd(cmdInfo);
        }catch (Exception e){
            e.printStackTrace();
            Logc.e("can't convert to CmdInfo. Checking if multiple packet");
            try {
                List<CmdInfo> cmdInfos = ((HetOpenPlatformParser)parser).parseMultiple(rawData);
                if (cmdInfos != null && cmdInfos.size() > 0) {
                    for (CmdInfo cmd:cmdInfos) {
                        parseCmd((HetOpenPlatformCmdInfo) cmd);
                    }
                } else {
                    Logc.e("Unable to parse multiple 3A packet.");
                }
            } catch(Exception exp) {
                exp.printStackTrace();
            }
        }

    }

    private static final int MSG_TIME_OUT = 1;

    /**
     * Created with the looper of the thread that constructs the device, so timeouts, reply
     * callbacks and subscriber callbacks all run on that thread.
     */
    private Handler handlerOpenPlatform = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Posted by writeCallback after a write completes. If no reply arrives within the
                // packet's limit, the caller gets a TimeoutException tagged with its CmdInfo and
                // the task is dropped.
                case MSG_TIME_OUT:{
                    CmdPacket taskPacket = (CmdPacket) msg.obj;
                    taskPacket.getBleTaskCallback().onFailure((new TimeoutException()).setTag(taskPacket.getCmdInfo()));
                    tasks.remove(taskPacket);
                    break;
                }
            }
        }
    };

    /**
     * Handles one parsed frame in a fixed order: protocol answers (auth, run-data
     * acknowledgement), data callbacks, subscribers, the history proxy, then matching pending
     * tasks.
     */
    private void parseCmd(final HetOpenPlatformCmdInfo cmdInfo) {
        if(cmdInfo == null) {
            return;
        }
        // Frames are stamped with this device's address before any listener sees them.
        cmdInfo.setMac(mac);

        byte[] data = (byte[])cmdInfo.getReceivePacket();
        // The hook gets a copy, so nothing it does can change the bytes the listeners receive.
        printReceivedData(data.clone());
        if (cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)){
            // Byte 6 of the auth frame selects the mode. A nonzero value in a frame longer than 7
            // bytes installs a key on the parser and answers with Encrypt.rc4ByMac(mac, key). Zero
            // or a short frame answers with a null payload. The parser gets the encryptor before
            // auth is sent, so every later encoded frame uses it.
            if (data.length > 7 && data[6] != 0 ){
                try {
                    byte[] rawString = Encrypt.getRawByString();
                    HetOpenPlatformEncrypt encryptor = new HetOpenPlatformEncrypt();
                    encryptor.setKey(rawString);
                    ((HetOpenPlatformParser)parser).setCrypt(encryptor);
                    byte[] fcode = Encrypt.rc4ByMac(mac, rawString);
                    auth(fcode);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                auth(null);
            }
        }else if (cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)){
            // Every run-data report from the device is acknowledged automatically; write()
            // replaces the code 65 with the RUN_DATA_APP flag's value.
            sureStatusData(cmdInfo.clone().setCmd(65));
        }

        for(IReceiveCallback<HetOpenPlatformCmdInfo> callBack : dataCallbacks) {
            //每个监听收到各自的副本，互不影响
            final HetOpenPlatformCmdInfo inCmdInfo = cmdInfo.clone();
            callBack.onReceive(inCmdInfo, 0);
        }

        pushCustomer(cmdInfo);

        // The history proxy only sees frames while no command waits for a reply, so replies to
        // pending commands are not also passed to it.
        if(historyDataProxy != null && tasks.isEmpty()) {
            final HetOpenPlatformCmdInfo inCmdInfo = cmdInfo.clone();
            historyDataProxy.onReceive(inCmdInfo, 0);
        }

        Logc.i("trace:size" + tasks.size() + "----");
        Logc.i("trace:-tag-"+cmdInfo.getCmd());

        try{
            Logc.d("list size= "+ tasks.size());
            for (final CmdPacket cmdPacket : tasks){

                Logc.i("trace:-list-"+cmdPacket.getCmdInfo().getCmd());

                // A reply's code is its request's flag value plus 0xA000, so a task stored as
                // 0x0010 is answered by a frame coded 0xA010. One reply completes every pending
                // task with that code, except that code 41047 stops after the first match.
                if (cmdInfo.getCmd()-cmdPacket.getCmdInfo().getCmd() == 0xA000){
                    // Each matched task gets its own clone, and success is posted to the handler
                    // thread rather than called inline.
                    final CmdInfo inCmdInfo = cmdInfo.clone();
                    // Cancels this packet's pending timeout message before success is posted.
                    handlerOpenPlatform.removeMessages(MSG_TIME_OUT, cmdPacket.getMessage().obj);
                    handlerOpenPlatform.post(new Runnable() {
                        @Override
                        public void run() {
                            Logc.d("callback to " + cmdInfo + ", " + inCmdInfo + ", " + cmdPacket);
                            cmdPacket.getBleTaskCallback().onSuccess(inCmdInfo, inCmdInfo.getCmd());
                        }
                    });
                    Logc.i("trace:remove"+inCmdInfo.getCmd());
                    tasks.remove(cmdPacket);
                    if (inCmdInfo.getCmd() == 41047) {
                        Logc.d("Break for " + inCmdInfo.getCmd() + ", size="+ tasks.size());
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //没有待响应的指令则恢复获取历史数据
    private void resumeHistory() {
        // Resumes the paused history proxy only once no tasks are pending and the proxy is not
        // already working the device; it runs when the run-data acknowledgement write completes.
        if(historyDataProxy != null ) {
            if(tasks.isEmpty()) {
                if ( !historyDataProxy.isOperatingDevice()) {
                    historyDataProxy.resume();
                    Logc.i("trace:history resume");

                }
            }
        }
    }

    @Override
    public void onFailure(BleException exception){
        Logc.e("onFailure:" + exception.getDescription());
    }

    /**
     * Null and duplicates are ignored, so a listener registered twice still receives each frame
     * once.
     */
    public void addDataCallback(IReceiveCallback callback){
        if(callback == null){
            return;
        }

        if(!dataCallbacks.contains(callback)){
            dataCallbacks.add(callback);
        }
    }

    /**
     * Frames the payload with the command flag, moves the caller's callback into a CmdPacket and
     * puts writeCallback on cmdInfo. The pipe's write result therefore reaches writeCallback
     * first, and the caller hears only of replies, timeouts or write failures.
     */
    private void write(CmdInfo cmdInfo, byte[] cmd){
        WritePipe pipe = (WritePipe)devicePipes.get(KEY_DATA_OUT);
        byte[] sourceData = (byte[])cmdInfo.getSendParameter();
        byte[] rawData = (new HetCmdAssemble.Builder()).setCommandFlag(cmd).setData(sourceData).assembleCommand();

        CmdPacket cmdPacket = new CmdPacket();

        // A limit of 0 means the default of 5000 ms: the time allowed between write completion and
        // the device's reply.
        if (cmdInfo.getLimitTime() == 0){
            cmdPacket.setLimitTime(5000);
        }else{
            cmdPacket.setLimitTime(cmdInfo.getLimitTime());
        }

        cmdPacket.setBleTaskCallback(cmdInfo.getBleTaskCallback());
        cmdPacket.setCmdInfo(cmdInfo);
        cmdPacket.setPipe(pipe);

        cmdInfo.setBleTaskCallback(writeCallback);
        // From here the code is the flag's value, which is what writeCallback and parseCmd compare
        // against.
        cmdInfo.setCmd(ConvertUtil.bytesToIntHigh(cmd));
        cmdInfo.setSendParameter(rawData);
        // Only the auth frame goes out unencoded.
        if (!Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)) {
            HetOpenPlatformParser protocolParser = (HetOpenPlatformParser)parser;
            protocolParser.encode(cmdInfo);
        }
        printWriteData(cmdInfo, cmd);

        // While disconnected, the packet waits in writeCache and a reconnect starts; init replays
        // it.
        if (!BluetoothDeviceManager.getInstance().isConnected(mac)){
            writeCache.add(cmdPacket);
            reConnect();
        }else{
            write(cmdPacket);
        }
    }


    private void write(CmdPacket cmdPacket){
        final WritePipe pipe = (WritePipe)cmdPacket.getPipe();
        if (pipe == null){
            Logc.e("write pipe can't be null!" + cmdPacket.getCmdInfo().getCmd());
            return;
        }
        Logc.e("write pipe !" + cmdPacket.getCmdInfo().getCmd());

        // If the history proxy is using the device, it is paused first, and the command is queued
        // and written only when the "pause_history" event fires. That listener unregisters itself
        // as soon as it runs.
        if (historyDataProxy!=null && historyDataProxy.isOperatingDevice()){
            historyDataProxy.pause();

            PermissionCheck.getInstance().mRxManage.register("pause_history", new Action1<Object>() {
                @Override
                public void call(Object o) {

                    PermissionCheck.getInstance().mRxManage.unregister("pause_history");
                    if (cmdPacket.getBleTaskCallback() != null && cmdPacket.getLimitTime() > 0){
                        tasks.add(cmdPacket);
                    }
                    pipe.write(cmdPacket.getCmdInfo());
                }
            });
        }else{

            // Commands with no callback or no positive limit are written without tracking, so no
            // timeout or reply is delivered for them.
            if (cmdPacket.getBleTaskCallback() != null && cmdPacket.getLimitTime() > 0){
                tasks.add(cmdPacket);
            }
            pipe.write(cmdPacket.getCmdInfo());

        }
    }
    private void read(CmdInfo cmdInfo, String key){
        // A read has no result path other than its callback, so without one the read is dropped.
        if(cmdInfo.getBleTaskCallback() == null){
            Logc.e("this sendCallback is null!");
            return;
        }

        ReadPipe pipe = (ReadPipe)devicePipes.get(key);
        CmdPacket cmdPacket = new CmdPacket(cmdInfo);

        cmdPacket.setPipe(pipe);
        // Offline reads wait in readCache and are replayed by init after the cached writes.
        if (!isConnected()){
            readCache.add(cmdPacket);
            reConnect();
        }else{
            read(cmdPacket);
        }
    }

    private void read(CmdPacket cmdPacket){
        ReadPipe pipe = (ReadPipe)cmdPacket.getPipe();
        if (pipe != null){
            Logc.d("Start reading for " + cmdPacket.getCmdInfo());
            pipe.read(cmdPacket.getCmdInfo());
        }else{
            Logc.e("readPipe is null for " + cmdPacket);
        }
    }

    @Override
    protected void init(BluetoothGatt gatt){
        // The caches are replayed only when pipeCacheQueue is empty, and before super.init runs;
        // writes go first, then reads, each removed once handed on.
        if (pipeCacheQueue.isEmpty()){
            Iterator<CmdPacket> it = writeCache.iterator();
            while (it.hasNext()) {
                CmdPacket cp = it.next();
                write(cp);
                it.remove();
            }
            it = readCache.iterator();
            while (it.hasNext()) {
                CmdPacket cp = it.next();
                read(cp);
                it.remove();
            }
        }

        super.init(gatt);
    }

    @Override
    public void onInitFail(String msg){
        super.onInitFail(msg);
        //清除所有任务队列
        cleanTask();
    }

    private void cleanTask(){
        //优先清除底层通信
        for(Pipe pipe : pipeQueue){
            pipe.cleanTask();
        }

        //其次清除待执行的写
        Iterator<CmdPacket> it = writeCache.iterator();
        while(it.hasNext())
        {
            // Each cached packet's callback is failed with its own CmdInfo as tag, and packets
            // without a callback are simply removed.
            CmdPacket cp = it.next();
            IBleCallback cb = cp.getBleTaskCallback();
            if (cb != null){
                cb.onFailure((new InitiatedException()).setTag(cp.getCmdInfo()));
            }
            it.remove();
        }

        //最后清除待执行的读
        it = readCache.iterator();
        while(it.hasNext())
        {
            CmdPacket cp = it.next();
            IBleCallback cb = cp.getBleTaskCallback();
            if (cb != null) {
                cp.getBleTaskCallback().onFailure((new InitiatedException()).setTag(cp.getCmdInfo()));
            }
            it.remove();
        }
    }

    /**
     * Battery notifications of exactly one byte are published to subscribers under code 1011, the
     * same code used for battery reads; other lengths are dropped.
     */
    private IBleCallback<byte[]> powerCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(byte[] data, int requestCode) {
            if(data.length == 1){
                CmdInfo info = new CmdInfo();
                info.setRawData((byte[])data.clone());
                info.setReceivePacket(data.clone());
                info.setCmd(1011);
                pushCustomer(info);

                printReceivedData(data);
            }
        }

        @Override
        public void onFailure(BleException exception) {

        }
    };

    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>(){
        @Override
        public void onSuccess(CmdInfo data, int requestCode) {
            byte[] flag = new byte[2];
            byte[] bytes = (byte[])data.getSendParameter();
            // Bytes 4 and 5 of the sent frame hold the command flag; frames under 7 bytes are
            // ignored.
            if (bytes.length < 7){
                return;
            }
            System.arraycopy(bytes,4, flag, 0, 2);
            // A completed auth write marks the device ready, and a completed run-data
            // acknowledgement may resume history.
            if (Arrays.equals(flag, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)){
                onReady();
            }
            if (Arrays.equals(flag, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)){
                resumeHistory();
            }
            int cmd = ConvertUtil.bytesToIntHigh(flag);

            // Arms the reply timeout only once the frame has left, for every pending task with
            // this flag value. Reaching a task with a negative limit ends the scan.
            for(CmdPacket cmdPacket : tasks){
                if (cmdPacket.getLimitTime()<0){
                    return;
                }
                if (cmdPacket.getCmdInfo().getCmd() == cmd){
                    Message msg = new Message();
                    msg.what = MSG_TIME_OUT;
                    msg.obj = cmdPacket;
                    cmdPacket.setMessage(msg);
                    handlerOpenPlatform.sendMessageDelayed(msg, cmdPacket.getLimitTime());
                }
            }
        }

        @Override
        public void onFailure(BleException exception) {
            // The failure's tag carries the CmdInfo that was written; only the first pending task
            // with its code is failed and removed.
            int cmd = ((CmdInfo)exception.getTag()).getCmd();
            for (CmdPacket cmdPacket : tasks){
                if (cmdPacket.getCmdInfo().getCmd() == cmd){
                    cmdPacket.getBleTaskCallback().onFailure(exception);
                    tasks.remove(cmdPacket);
                    break;
                }
            }
        }
    };

    private final IBleCallback<byte[]> dataCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(byte[] data, int requestCode) {
            if(data.length > 0){
                CmdInfo info = new CmdInfo();
                info.setRawData((byte[])data.clone());
                info.setReceivePacket(data.clone());
                int cmd = 0;
                if (data.length > 6){
                    cmd = ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);
                }

                switch (cmd){
                    case 41040:
                    case 41047: {
                        info.setCmd(cmd);
                        pushCustomer(info);

                        printReceivedData(data);
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
        }

        @Override
        public void onFailure(BleException exception) {

        }
    };

    /**
     * The proxy set here receives frames from parseCmd while tasks is empty and is paused and
     * resumed around commands.
     */
    public void setHistoryDataProxy(HetHistoryProxy historyDataProxy) {
        this.historyDataProxy = historyDataProxy;
    }

    /**
     * Clears only when the given proxy is the current one, so a stale proxy cannot detach a newer
     * one.
     */
    public void removeHistoryDataProxy(HetHistoryProxy historyDataProxy) {
        if (this.historyDataProxy == historyDataProxy){
            this.historyDataProxy = null;
        }
    }

    /**
     * Runs only with the hook enabled. It works on a copy of the sent frame and runs the parser's
     * crypt decode on it, so the hook sees the decoded frame while the bytes sent stay untouched.
     * Auth frames were not encoded and skip the decode.
     */
    public void printWriteData(CmdInfo cmdInfo, byte[] cmd){
        if (HookManager.getInstance().isHook()){
            try {
                byte[] rawData = (byte[])((byte[]) cmdInfo.getSendParameter()).clone();
                if (!Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP) && parser!= null) {
                    Crypt crypt = ((HetOpenPlatformParser) parser).getCrypt();
                    if (crypt != null) {
                        crypt.decode(rawData);
                    }
                }
                HookManager.getInstance().onWrite(rawData);
            }catch (Exception e){
                e.printStackTrace();
                Logc.e("hook data error");
            }
        }
    }

    public void printReceivedData(byte[] data){
        HookManager.getInstance().onReceived(data);
    }

    /**
     * Delivers to every subscriber whose code equals the frame's, posting on the handler thread.
     * All matching subscribers share the same CmdInfo instance, unlike data callbacks, which get
     * clones.
     */
    private void pushCustomer(final CmdInfo cmdInfo){
        for (final CmdInfo info : subscribers){
            if (info.getCmd() == cmdInfo.getCmd()){
                handlerOpenPlatform.post(new Runnable() {
                    @Override
                    public void run() {
                        info.getBleTaskCallback().onSuccess(cmdInfo, 0);
                    }
                });
            }
        }
    }
}
