/*
 * Checked exception for every layout and encoding failure of the coder. It can optionally wrap the
 * underlying parser or I/O cause.
 */
package com.calsalio.xml.protocol.coder.exception;

/**
 * Thrown when control JSON cannot be turned into packet bytes: no protocol for the device or
 * command, a malformed protocol document, or a value that does not fit its field. Callers report it
 * as a protocol error, apart from transport failures.
 */
public class EncodeException extends Exception {

    public EncodeException(String message) {
        super(message);
    }

    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
