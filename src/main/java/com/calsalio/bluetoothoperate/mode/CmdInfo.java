/*
 * Holds one queued Bluetooth command: target MAC, result callback, command code, payload, and
 * bookkeeping such as enqueue time, retry count, a block flag and the read or write direction.
 * Setters for mac, cmd, sendParameter and receivePacket return this, so a command can be built in
 * one chained expression. checkSendPacket or checkReadPacket must pass before a command is queued.
 * The raw byte payload is copied on the way in and out, while other fields are shared by
 * reference, clone included.
 */
package com.calsalio.bluetoothoperate.mode;

import com.calsalio.bluetoothbase.callback.IBleCallback;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description: 指令的封装 .
 */
public class CmdInfo implements Cloneable {
    /**
     * 任务的蓝牙设备的mac地址.
     */
    private String mac;
    /**
     * 回调接口
     */
    private IBleCallback bleTaskCallback;
    /**
     * 发送指令（字节数组）
     */
    private byte[] rawData;
    /**
     * 发送参数
     */
    private Object sendParameter;
    /**
     * 接受参数
     */
    private Object receivePacket;
    /**
     * 任务加入时间.
     */
    private long when = System.currentTimeMillis();
    /**
     * 最大发送次数.
     */
    private int retry = 0;
    /**
     * 任务是否被锁定不能执行,只能等待前一个执行完成.
     */
    private AtomicBoolean isBlock = new AtomicBoolean(false);
    /**
     * 数据类型
     */
    private DataType dataType;
    /**
     * 指令
     */
    private int cmd = 0;

    /**
     * 限定时间 ms
     */
    private int limitTime;
    /**
     * 读操作还是写操作
     */
    private boolean isWrite = true;


    public CmdInfo() {
    }

    /**
     * The callback set here is required by both check methods.
     */
    public CmdInfo(IBleCallback bleTaskCallback) {
        this.bleTaskCallback = bleTaskCallback;
    }

    public boolean isWrite() {
        return isWrite;
    }

    /**
     * BluetoothDeviceManager's write and read set this, replacing the default of true.
     */
    public void setWrite(boolean write) {
        isWrite = write;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public IBleCallback getBleTaskCallback() {
        return bleTaskCallback;
    }

    public void setBleTaskCallback(IBleCallback bleTaskCallback) {
        this.bleTaskCallback = bleTaskCallback;
    }

    /**
     * Returns the same AtomicBoolean as getIsBlock, so any holder sees later changes to it.
     */
    public AtomicBoolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean block) {
        // Changes the value inside the current AtomicBoolean, while setIsBlock swaps the object,
        // after which holders of the old flag no longer see updates.
        isBlock.set(block);
    }


    public String getMac() {
        return mac;
    }

    public CmdInfo setMac(String mac) {
        this.mac = mac;
        return this;
    }


    @Override
    public CmdInfo clone() {
        CmdInfo cmdInfo = null;
        try {
            cmdInfo = (CmdInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cmdInfo;
    }

    public Object getSendParameter() {
        return sendParameter;
    }

    public CmdInfo setSendParameter(Object sendParameter) {
        this.sendParameter = sendParameter;
        return this;
    }

    public Object getReceivePacket() {
        return receivePacket;
    }

    public CmdInfo setReceivePacket(Object receivePacket) {
        this.receivePacket = receivePacket;
        return this;
    }

    public AtomicBoolean getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(AtomicBoolean isBlock) {
        this.isBlock = isBlock;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getCmd() {
        return cmd;
    }

    public CmdInfo setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }


    public byte[] getRawData() {
        // Returns a copy so callers can't change the stored bytes; an unset payload stays null.
        return rawData == null ? null : rawData.clone();
    }

    public void setRawData(byte[] rawData) {
        // Clones the argument without a null check, so passing null throws NullPointerException.
        this.rawData = rawData.clone();
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    /**
     * A write needs a MAC and a callback; cmd may stay at its default of 0.
     */
    public void checkSendPacket() {
        if (mac == null) {
            throw new NullPointerException("mac address in CmdInfo can`t be null!");
        }
        if (bleTaskCallback == null) {
            throw new NullPointerException("callback in CmdInfo can`t be null!");
        }
    }

    public void checkReadPacket() {
        if (mac == null) {
            throw new NullPointerException("mac address in CmdInfo can`t be null!");
        }

        // 0 is the unset default, so a read must name a command; the failure is also reported as a
        // NullPointerException.
        if (cmd == 0) {
            throw new NullPointerException("cmd in CmdInfo should be assigned!");
        }

        if (bleTaskCallback == null) {
            throw new NullPointerException("callback in CmdInfo can`t be null!");
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes one by one instead of the array's identity.
        return "CmdInfo{" +
                "mac='" + mac + '\'' +
                ", bleTaskCallback=" + bleTaskCallback +
                ", rawData=" + Arrays.toString(rawData) +
                ", sendParameter=" + sendParameter +
                ", receivePacket=" + receivePacket +
                ", when=" + when +
                ", retry=" + retry +
                ", isBlock=" + isBlock +
                ", dataType=" + dataType +
                ", cmd=" + cmd +
                ", limitTime=" + limitTime +
                ", isWrite=" + isWrite +
                '}';
    }

    public enum DataType {
        SEND,
        SEND_WITHOUT_RESPONSE,
        RECEIVE,
        FEEDBACK

    }
}
