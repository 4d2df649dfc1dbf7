/*
 * Mutable holder that keeps a CmdInfo together with the callback, pipe, reply limit and Message
 * belonging to it while it waits. Every field has a setter, and nothing is validated.
 */
package com.calsalio.bluetoothoperate.mode;

import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothoperate.pipe.Pipe;

/**
 * A command waiting for its reply: the command, the caller's callback (the command itself then
 * carries the write callback), the pipe it goes out on, how long to wait for the reply and the
 * pending timeout message.
 */
public class CmdPacket {

    private CmdInfo cmdInfo;
    private IBleCallback bleTaskCallback;
    private Pipe pipe;
    /**
     * ms to wait for the reply after the write succeeded
     */
    private int limitTime;
    private Message message;

    /**
     * Leaves every field null and limitTime 0 until the setters fill them.
     */
    public CmdPacket() {
    }

    /**
     * Takes the callback and limit time from the command.
     */
    public CmdPacket(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
        if (cmdInfo != null) {
            this.bleTaskCallback = cmdInfo.getBleTaskCallback();
            this.limitTime = cmdInfo.getLimitTime();
        }
    }

    public CmdInfo getCmdInfo() {
        return cmdInfo;
    }

    public void setCmdInfo(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
    }

    public IBleCallback getBleTaskCallback() {
        return bleTaskCallback;
    }

    public void setBleTaskCallback(IBleCallback bleTaskCallback) {
        this.bleTaskCallback = bleTaskCallback;
    }

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Prints only the command, or "null" when there is no cmdInfo, so a packet without one still
     * prints.
     */
    @Override
    public String toString() {
        return "CmdPacket{" +
                "cmd=" + (cmdInfo == null ? "null" : cmdInfo.getCmd()) +
                ", pipe=" + pipe +
                ", limitTime=" + limitTime +
                '}';
    }
}
