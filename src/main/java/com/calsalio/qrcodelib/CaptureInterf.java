/*
 * Receives the decoded text of a scanned code as a string.
 */
package com.calsalio.qrcodelib;

public interface CaptureInterf {
    void handleDecode(String result);
}
