/*
 * Drives one MCU over a set of GATT pipes, wrapping commands into frames and matching each device
 * reply to the request that caused it. The constructor registers a write-with-response pipe, a
 * notify pipe, and optionally a no-response pipe and an indicate pipe. Outgoing commands go
 * through send → write(CmdInfo,…), which builds the frame, encrypts it after authentication, and
 * either writes it at once or caches it until init runs after a reconnect. Each confirmed write
 * arms a timeout. Incoming notify and indicate data arrives in onSuccess, is parsed, answers the
 * authentication handshake, goes to the data callbacks, and resolves the matching pending task or
 * lets its timeout fail it.
 */
package com.calsalio.mcuota.manager;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.CmdPacket;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.pipe.NotifyIndicatePipe;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.ReadPipe;
import com.calsalio.bluetoothoperate.pipe.UuidPacket;
import com.calsalio.bluetoothoperate.pipe.WriteNoResponsePipe;
import com.calsalio.bluetoothoperate.pipe.WritePipe;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the IBleCallback for its own notify and indicate pipes, so every received packet enters
 * through onSuccess.
 */
public class McuBluetoothDevice extends BaseBluetoothDevice implements IBleCallback<byte[]> {
    /**
     * These keys map to entries in devicePipes; KEY_DATA_OUT and KEY_DATA_INDICATE exist only when
     * the constructor flags request them.
     */
    public static final String KEY_DATA_OUT = "dataOut";
    public static final String KEY_DATA_INDICATE = "dataIndicate";
    public static final String KEY_DATA_NOTIFY = "dataNotify";
    public static final String KEY_WRITE_RESPONSE = "writeWithResponse";

    private static final int DEFUALT_SUPERVISION_TIME = 10;
    private static final int MSG_TIME_OUT = 1;
    /**
     * In fast mode, upgrade data (0x44) goes through the no-response pipe; all other commands
     * still use the write-with-response pipe.
     */
    private boolean isFastModel = false;//是否快速模式

    private ArrayList<IReceiveCallback<HetOpenPlatformCmdInfo>> dataCallbacks = new ArrayList<>();

    /**
     * Pending requests that are waiting for a reply. The copy-on-write list lets the loops below
     * remove entries while iterating, because each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<CmdPacket> tasks = new CopyOnWriteArrayList<>();
    /**
     * Packets are queued here while the device is disconnected, and init flushes them after
     * reconnection.
     */
    private ArrayList<CmdPacket> writeCache = new ArrayList<>();
    private ArrayList<CmdPacket> readCache = new ArrayList<>();

    /**
     * Uses the looper of the thread that builds the object. A timeout message carries its
     * CmdPacket, fails it with a TimeoutException tagged with the CmdInfo, and drops the packet
     * from tasks.
     */
    private Handler handlerOpenPlatform = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_OUT) {
                CmdPacket cmdPacket = (CmdPacket) msg.obj;
                cmdPacket.getBleTaskCallback().onFailure(new TimeoutException().setTag(cmdPacket.getCmdInfo()));
                tasks.remove(cmdPacket);
            }
        }
    };

    /**
     * Installed in place of the caller's callback on every outgoing CmdInfo, so pipe results land
     * here first; the caller's own callback is kept in the CmdPacket.
     */
    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo cmdInfo, int status) {
            byte[] cmdFlag = new byte[2];
            byte[] bytes = (byte[]) cmdInfo.getSendParameter();
            if(bytes.length < 7) return;
            // Bytes 4 and 5 of the assembled frame hold the command flag, so a frame shorter than
            // 7 bytes is ignored here and never gets a timeout.
            System.arraycopy(bytes,4,cmdFlag,0,2);
            if (Arrays.equals(cmdFlag, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)) {
                // Sending the app-auth frame successfully is treated as the device becoming ready.
                onReady();
            }
            int cmd = ConvertUtil.bytesToIntHigh(cmdFlag);
            for (CmdPacket cmdPacket : tasks) {
                // Any task with a negative limit ends the scan, so tasks after it get no timer.
                if (cmdPacket.getLimitTime() < 0) return;
                if (cmdPacket.getCmdInfo().getCmd() == cmd) {
                    Message message = new Message();
                    message.what = MSG_TIME_OUT;
                    message.obj = cmdPacket;
                    cmdPacket.setMessage(message);
                    // The timer starts when the write is confirmed, not when it is queued, so the
                    // limit counts from the moment the write completes.
                    handlerOpenPlatform.sendMessageDelayed(message, cmdPacket.getLimitTime());
                }
            }
        }

        @Override
        public void onFailure(BleException exception) {
            // Only the first task with the matching command is failed and removed; later
            // duplicates stay pending.
            int cmd = ((CmdInfo) exception.getTag()).getCmd();
            for (CmdPacket cmdPacket : tasks) {
                if (cmdPacket.getCmdInfo().getCmd() == cmd) {
                    cmdPacket.getBleTaskCallback().onFailure(exception);
                    tasks.remove(cmdPacket);
                    return;
                }
            }
        }
    };

    private ExecutorService executorService;

    public McuBluetoothDevice(String mac, boolean supportIndicate, boolean isFastModel) {
        super(mac);
        executorService = Executors.newSingleThreadExecutor();
        // Built without a cipher; a cipher is attached only when the device's auth request asks
        // for encryption.
        parser = new HetOpenPlatformParser(null);
        this.isFastModel = isFastModel;

        // The no-response pipe is also given DEFUALT_SUPERVISION_TIME (10), which is passed to its
        // constructor as-is.
        if (isFastModel) {
            //快速模式 无返回
            Pipe writeNoResponsePipe = new WriteNoResponsePipe(new UuidPacket().setService("0000ff12-0000-1000-8000-00805f9b34fb").setCharacteristic("0000ff01-0000-1000-8000-00805f9b34fb"), DEFUALT_SUPERVISION_TIME);
            registerPipe(KEY_DATA_OUT, writeNoResponsePipe);
        }

        Pipe writePipe = new WritePipe(new UuidPacket().setService("0000ff12-0000-1000-8000-00805f9b34fb").setCharacteristic("0000ff01-0000-1000-8000-00805f9b34fb"));
        registerPipe(KEY_WRITE_RESPONSE, writePipe);

        // Both the notify pipe and the indicate pipe report to this object, so data from either
        // goes through the same parsing path.
        NotifyIndicatePipe notifyPipe = new NotifyIndicatePipe(new UuidPacket().setService("0000ff12-0000-1000-8000-00805f9b34fb").setCharacteristic("0000ff02-0000-1000-8000-00805f9b34fb").setDescriptor("00002902-0000-1000-8000-00805f9b34fb"), false);
        notifyPipe.registerListener(this);
        registerPipe(KEY_DATA_NOTIFY, notifyPipe);

        if (supportIndicate) {
            NotifyIndicatePipe indicatePipe = new NotifyIndicatePipe(new UuidPacket().setService("0000ff12-0000-1000-8000-00805f9b34fb").setCharacteristic("0000ff03-0000-1000-8000-00805f9b34fb").setDescriptor("00002902-0000-1000-8000-00805f9b34fb"), true);
            indicatePipe.registerListener(this);
            registerPipe(KEY_DATA_INDICATE, indicatePipe);
        }
    }

    private void auth(byte[] key) {
        CmdInfo cmdInfo = new CmdInfo();
        cmdInfo.setSendParameter(key);
        // Authentication always uses the write-with-response pipe, so its completion reaches
        // writeCallback, which then calls onReady.
        write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP, devicePipes.get(KEY_WRITE_RESPONSE));
    }

    private void sureStatusData(CmdInfo info) {
        write(info, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP, devicePipes.get(KEY_WRITE_RESPONSE));
    }

    private void parseCmd(HetOpenPlatformCmdInfo cmdInfo) {
        if (cmdInfo == null) return;
        cmdInfo.setMac(mac);
        byte[] data = (byte[]) cmdInfo.getReceivePacket();
        // The device's auth request decides encryption: if the packet is longer than 7 bytes and
        // byte 6 is non-zero, a cipher key is set on the parser, and that key transformed with the
        // MAC is sent back. Otherwise the reply carries no key.
        if (cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)) {
            if (data.length > 7 && data[6] != 0) {
                try {
                    byte[] encryptKey = Encrypt.getRawByString();
                    HetOpenPlatformEncrypt hetOpenPlatformEncrypt = new HetOpenPlatformEncrypt();
                    hetOpenPlatformEncrypt.setKey(encryptKey);
                    ((HetOpenPlatformParser) parser).setCrypt(hetOpenPlatformEncrypt);

                    encryptKey = Encrypt.rc4ByMac(mac, encryptKey);
                    auth(encryptKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//无需加密
                auth(null);
            }
        } else if (cmdInfo.getCmd() == ConvertUtil.bytesToIntHigh(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)) {
            // The clone's cmd and send parameter are replaced inside write by the run-data flag
            // value and the assembled frame.
            sureStatusData(cmdInfo.clone().setCmd(0x41));
        }

        for (IReceiveCallback<HetOpenPlatformCmdInfo> callBack : dataCallbacks) {
            // Each listener gets its own clone, so one listener cannot change what the next one
            // sees.
            HetOpenPlatformCmdInfo inCmdInfo = cmdInfo.clone();
            callBack.onReceive(inCmdInfo, 0);
        }

        try {
            for (CmdPacket cmdPacket : tasks) {
                Logc.i("morgan:-list-" + cmdPacket.getCmdInfo().getCmd());
                // A reply's command is the request's command plus 0xA000. For example, a task sent
                // as 0x0042 is resolved by a reply with command 0xA042, and its pending timeout is
                // cancelled first.
                if (cmdInfo.getCmd() - cmdPacket.getCmdInfo().getCmd() == 0xA000) {
                    CmdInfo inCmdInfo = cmdInfo.clone();
                    if (cmdPacket.getMessage() != null) {
                        handlerOpenPlatform.removeMessages(MSG_TIME_OUT, cmdPacket.getMessage().obj);
                    }
                    cmdPacket.getBleTaskCallback().onSuccess(inCmdInfo, inCmdInfo.getCmd());
                    Logc.i("morgan:remove" + inCmdInfo.getCmd());
                    tasks.remove(cmdPacket);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(final byte[] bytes, int status) {
        try {
            final HetOpenPlatformCmdInfo cmdInfo = (HetOpenPlatformCmdInfo) parser.parse(bytes);
            parseCmd(cmdInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Logc.e("can't convert to CmdInfo");
        }
    }

    @Override
    public void onFailure(BleException exception) {
        //nothing
    }


    /**
     * Before anything else, the caller's callback and limit are moved into a CmdPacket. The
     * CmdInfo is then reused as the wire object, with a new callback, cmd and frame bytes, and
     * that same CmdInfo is shared with the packet, which lets writeCallback match by cmd.
     */
    private void write(CmdInfo cmdInfo, byte[] cmd, Pipe writePipe) {
        byte[] bytes = (byte[]) cmdInfo.getSendParameter();
        bytes = new HetCmdAssemble.Builder().setCommandFlag(cmd).setData(bytes).assembleCommand();
        CmdPacket cmdPacket = new CmdPacket();
        if (cmdInfo.getLimitTime() == 0) {
            // A limit of 0 means "use the default", so the packet waits
            // BleManager.DEFAULT_OPERATE_TIME (5000 ms) for a reply.
            cmdPacket.setLimitTime(BleManager.DEFAULT_OPERATE_TIME);
        } else {
            cmdPacket.setLimitTime(cmdInfo.getLimitTime());
        }
        cmdPacket.setBleTaskCallback(cmdInfo.getBleTaskCallback());
        cmdPacket.setCmdInfo(cmdInfo);
        cmdPacket.setPipe(writePipe);

        cmdInfo.setBleTaskCallback(writeCallback);
        cmdInfo.setCmd(ConvertUtil.bytesToIntHigh(cmd));
        cmdInfo.setSendParameter(bytes);
        // Auth frames are never encoded, because they are sent before or while the key is agreed;
        // every other frame goes through the parser's cipher, if one is set.
        if (!Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)) {
            ((HetOpenPlatformParser) parser).encode(cmdInfo);
        }

        if (!isConnected()) {
            writeCache.add(cmdPacket);
            // While disconnected, the packet waits in writeCache and is sent by init after the
            // reconnect, or failed by cleanTask if initialisation fails.
            reConnect();
        } else {
            write(cmdPacket);
        }
    }

    private void write(CmdPacket cmdPacket) {
        // The pipe is cast to WritePipe, so any pipe stored for a write must be of that type.
        WritePipe writePipe = (WritePipe) cmdPacket.getPipe();
        if (writePipe == null) {
            throw new NullPointerException("write pipe can't be null!");
        } else {
            // Only packets with a caller callback and a positive limit are tracked for a reply;
            // all others are fire-and-forget.
            if (cmdPacket.getBleTaskCallback() != null && cmdPacket.getLimitTime() > 0) {
                tasks.add(cmdPacket);
            }
            writePipe.write(cmdPacket.getCmdInfo());
        }
    }

    private void read(CmdPacket cmdPacket) {
        ReadPipe readPipe = (ReadPipe) cmdPacket.getPipe();
        if (readPipe != null) {
            readPipe.read(cmdPacket.getCmdInfo());
        }
    }

    @Override
    protected void init(BluetoothGatt bluetoothGatt) {
        // Cached packets are flushed only when the base class's pipeCacheQueue is empty; otherwise
        // they stay cached. The flush happens before super.init.
        if (pipeCacheQueue.isEmpty()) {
            Iterator<CmdPacket> iterator = writeCache.iterator();
            while (iterator.hasNext()) {
                CmdPacket cp = iterator.next();
                write(cp);
                iterator.remove();
            }
            iterator = readCache.iterator();
            while (iterator.hasNext()) {
                CmdPacket cp = iterator.next();
                read(cp);
                iterator.remove();
            }
        }
        super.init(bluetoothGatt);
    }

    @Override
    public void onInitFail(String reason) {
        super.onInitFail(reason);
        // When initialisation fails, every cached write and read packet is failed with an
        // InitiatedException tagged with its CmdInfo, so no caller is left waiting.
        cleanTask();
    }

    private void cleanTask() {
        for (Pipe pipe : pipeQueue) {
            pipe.cleanTask();
        }
        Iterator<CmdPacket> iterator = writeCache.iterator();
        while (iterator.hasNext()) {
            CmdPacket cp = iterator.next();
            IBleCallback callback = cp.getBleTaskCallback();
            if (callback != null)
                callback.onFailure(new InitiatedException().setTag(cp.getCmdInfo()));
            iterator.remove();
        }
        iterator = readCache.iterator();
        while (iterator.hasNext()) {
            CmdPacket cp = iterator.next();
            IBleCallback callback = cp.getBleTaskCallback();
            if (callback != null)
                cp.getBleTaskCallback().onFailure(new InitiatedException().setTag(cp.getCmdInfo()));
            iterator.remove();
        }
    }

    @Override
    public void send(CmdInfo cmdInfo){
        // Only commands 0x42, 0x43 and 0x44 are sent, each mapped to its upgrade command flag; any
        // other cmd is dropped with no callback.
        switch (cmdInfo.getCmd()){
            case 0x42: write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP, devicePipes.get(KEY_WRITE_RESPONSE));
            break;
            case 0x43: write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP, devicePipes.get(KEY_WRITE_RESPONSE));
            break;
            case 0x44:
                // Without fast mode, KEY_DATA_OUT is never registered, so data frames must use the
                // write-with-response pipe.
                if (isFastModel) write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP, devicePipes.get(KEY_DATA_OUT));
                else write(cmdInfo, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP, devicePipes.get(KEY_WRITE_RESPONSE));
            break;
            default:
            break;
        }
    }

    @Override
    public void read(CmdInfo cmdInfo) {
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
