/*
 * Adds a privately copied header array to CmdInfo and includes it in toString as signed decimal
 * byte values.
 */
package com.calsalio.bluetoothoperate.mode;

import com.calsalio.bluetoothbase.callback.IBleCallback;

import java.util.Arrays;

/**
 * CmdInfo of the open platform protocol; a parsed frame also keeps its 6-byte header (start flag,
 * length, version and command).
 */
public class HetOpenPlatformCmdInfo extends CmdInfo {

    private byte[] header;

    public HetOpenPlatformCmdInfo() {
    }

    public HetOpenPlatformCmdInfo(IBleCallback bleTaskCallback) {
        super(bleTaskCallback);
    }

    /**
     * The array is copied, so changing the caller's array afterwards leaves the stored header
     * alone; passing null clears it.
     */
    public void setHeader(byte[] header) {
        this.header = header == null ? null : header.clone();
    }

    /**
     * Shallow copy, like CmdInfo.clone, typed as HetOpenPlatformCmdInfo.
     */
    @Override
    public HetOpenPlatformCmdInfo clone() {
        return (HetOpenPlatformCmdInfo) super.clone();
    }

    @Override
    public String toString() {
        return "HetOpenPlatformCmdInfo{" +
                "header=" + Arrays.toString(header) +
                ", " + super.toString() +
                '}';
    }
}
