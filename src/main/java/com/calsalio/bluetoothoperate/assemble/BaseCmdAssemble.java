/*
 * Base for frame assemblers that holds the payload; subclasses read the protected data field when
 * building a frame.
 */
package com.calsalio.bluetoothoperate.assemble;

/**
 * Common part of the frame assemblers: the payload placed between the header and the trailer.
 */
public abstract class BaseCmdAssemble {

    /**
     * Payload of the frame; null means an empty payload.
     */
    protected byte[] data;

    public void setData(byte[] data) {
        // Copied so later changes to the caller's array stay out of the frame.
        this.data = data == null ? null : data.clone();
    }
}
