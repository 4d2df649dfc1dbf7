/*
 * Base for a pipe bound to one GATT characteristic, and optionally its descriptor, named by a
 * UuidPacket. config resolves the handles, binds gattKey to this pipe and calls enable, which
 * subclasses override, and the init outcome reaches the InitCallBack once. Commands wait in
 * cmdQueue ordered by execution time. insert posts MSG_FILL_DATA to a handler that each subclass
 * creates, and listenAndTimer arms per-command timeouts. Data and failures reaching the pipe are
 * forwarded to the current command's task callback.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.pipe.listener.InitCallBack;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 对UUID和callback的封装
 * 提供回调管理（回调和服务区分）
 * 控制发送队列
 */

public abstract class Pipe implements IBleCallback<byte[]>, InitCallBack {

    /**
     * These are message codes for subclass handlers. Times are in milliseconds.
     */
    public final int MSG_TIME_OUT = -1;
    public final int MSG_FILL_DATA = 1;
    public final int DEFAULT_OPERATE_TIME = 10 * 1000;
    /**
     * One value is shared by every timer on this pipe, and listenAndTimer overwrites it for each
     * command.
     */
    protected int operateTimeout = DEFAULT_OPERATE_TIME;

    protected UuidPacket uuidPacket;
    protected BluetoothGattCharacteristic characteristic;
    protected BluetoothGattDescriptor descriptor;
    protected BluetoothGatt bluetoothGatt;
    protected ArrayList<CmdInfo> cmdQueue = new ArrayList<>();
    protected CmdInfo currentCmdInfo = null;
    public CallbackWrapper gattKey;
    protected ViseBluetooth viseBluetooth;
    protected InitCallBack initCallBack;
    /**
     * The flag is true until enable or a successful init clears it, and true again after
     * cleanTask. ReadPipe's handler reads nothing while it is set.
     */
    protected boolean isPauseTask = true;//暂停执行任务
    /**
     * This stays null until a subclass creates it, and insert and listenAndTimer need it set.
     */
    protected Handler handler;

    public Pipe(UuidPacket uuid) {

        if (uuid == null) {
            throw new NullPointerException("uuidPacket  is null !");
        }
        this.uuidPacket = uuid;
        viseBluetooth = ViseBluetooth.getInstance();
        gattKey = new CallbackWrapper();
    }

    public void config(BluetoothGatt gatt, InitCallBack initCallBack) {
        if (initCallBack == null) {
            throw new NullPointerException("initCallBack  is null !");
        }
        if (gatt == null) {
            throw new NullPointerException("bluetoothGatt  is null !");
        }
        this.initCallBack = initCallBack;
        this.bluetoothGatt = gatt;
        // Resolution failures go to onInitFail, which consumes initCallBack, so any success that
        // enable reports afterwards is not delivered.
        initFromUuid(bluetoothGatt, uuidPacket);
        gattKey.setCallback(this);
        gattKey.setTag(characteristic);
        enable();
    }

    public Pipe initFromUuid(BluetoothGatt gatt, UuidPacket packet) {
        // The failure is reported and the pipe is left unconfigured.
        if (packet.checkNull()) {

            onInitFail("can't init the pipe!");
            return this;
        }
        // UUID.fromString throws IllegalArgumentException for a malformed string, and nothing here
        // catches it.
        BluetoothGattService mBluetoothGattService = gatt.getService(UUID.fromString(packet.getService()));
        if (mBluetoothGattService == null) {

            onInitFail("service is null !");


            return this;
        }
        characteristic = mBluetoothGattService.getCharacteristic(UUID.fromString(packet.getCharacteristic()));
        if (characteristic == null) {
            onInitFail("characteristic is null!");
            return this;
        }
        //  指令通道    不需descriptor
        if (packet.getDescriptor() != null && !packet.getDescriptor().isEmpty()) {
            descriptor=characteristic.getDescriptor(UUID.fromString(packet.getDescriptor()));
            // A descriptor that was named but not found is reported, yet gattKey is still bound
            // below.
            if(descriptor==null){
                onInitFail(packet.getDescriptor()+" --- descriptor is null!");
            }
        }

        gattKey.setTag(characteristic);
        gattKey.setCallback(this);
        return this;
    }

    protected synchronized void listenAndTimer(CmdInfo cmdInfo, int what) {

        Message msg = handler.obtainMessage(what, cmdInfo);

        // A positive limit time replaces the 10-second default. For example, 3000 arms a 3-second
        // timeout.
        if (cmdInfo.getLimitTime() > 0) {
            operateTimeout = cmdInfo.getLimitTime();
        } else {
            operateTimeout = DEFAULT_OPERATE_TIME;
        }
        handler.sendMessageDelayed(msg, operateTimeout);
    }

    /**
     * 按执行时间将指令插入发送队列
     */
    protected void insert(CmdInfo cmdInfo, int delay) {
        if (cmdInfo == null) {
            return;
        }
        boolean isAdd = false;
        //当前系统时间加上延时时间,将周期指令插入发送队列
        long when = delay + System.currentTimeMillis();
        cmdInfo.setWhen(when);

        for (int i = 0; i < cmdQueue.size(); i++) {
            // Strictly-less comparison places the new command after any with the same time. For
            // example, with whens 100, 200, 200, a new 200 lands at index 3.
            if (when < cmdQueue.get(i).getWhen()) {
                cmdQueue.add(i, cmdInfo);
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            cmdQueue.add(cmdInfo);
        }
        // Posting MSG_FILL_DATA lets the subclass handler start the next command if it is idle.
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * 发送指令前阻塞指定的时间
     *
     * @param delay 阻塞时间
     */
    protected void insert(long delay) {
        boolean isAdd = false;
        // This blocking placeholder carries no callback. ReadPipe.read uses it to wait for the
        // next read result.
        CmdInfo cmdInfo = new CmdInfo();
        long when = cmdInfo.getWhen() + delay;
        cmdInfo.setWhen(delay);
        cmdInfo.setBlock(true);
        for (int i = 0; i < cmdQueue.size(); i++) {
            if (when < cmdQueue.get(i).getWhen()) {
                cmdQueue.add(i, cmdInfo);
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            cmdQueue.add(cmdInfo);
        }
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    public void release() {
        // The queue is cleared but handler messages remain, whereas cleanTask also removes armed
        // timeouts.
        currentCmdInfo = null;
        cmdQueue.clear();
    }

    @Override
    public void onSuccess(byte[] data, int status) {

        if (currentCmdInfo != null && currentCmdInfo.getBleTaskCallback() != null) {
            currentCmdInfo.getBleTaskCallback().onSuccess(data, status);
        }
    }

    @Override
    public void onFailure(BleException exception) {
        if (currentCmdInfo != null && currentCmdInfo.getBleTaskCallback() != null) {
            // The exception is tagged with the failed command before delivery.
            currentCmdInfo.getBleTaskCallback().onFailure(exception.setTag(currentCmdInfo));
        }
    }

    protected void enable() {
        // Pipes with nothing to enable unpause and report success at once.
        isPauseTask = false;
        onInitSuccess(this);
    }

    @Override
    public void onInitSuccess(Pipe pipe) {
        if (initCallBack != null) {
            initCallBack.onInitSuccess(pipe);
            initCallBack = null;//避免二次执行
        }
    }

    @Override
    public void onInitFail(String exception) {
        // The same one-shot rule as onInitSuccess applies: only the first outcome reaches the
        // caller.
        if (initCallBack != null) {
            initCallBack.onInitFail(exception);
            initCallBack = null;
        }
    }

    public void cleanTask() {

        isPauseTask = true;
        if (cmdQueue.size() > 0) {
            cmdQueue.clear();
        }
        if(handler!=null){
            // A null token removes every pending callback and message, timeouts included.
            handler.removeCallbacksAndMessages(null);
        }

    }


    public void setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
    }

    @Override
    public String toString() {
        return uuidPacket.getCharacteristic();
    }
}
