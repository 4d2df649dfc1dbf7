/*
 * Gives instance-method access to decryption by the shared AES singleton; it keeps no state of its
 * own.
 */
package com.calsalio.ap.sdk;

import com.calsalio.ap.sdk.util.AES;

/**
 * Decrypts the data field a device returns over the AP TCP link; the device uses the same AES
 * configuration cipher as the AP configuration packet (see AES).
 */
public class AESUtils {

    /**
     * @param data Base64 cipher text from the device
     * @return the plain text, null when it cannot be decrypted
     */
    public String decrypt(String data) {
        // Same key and vector as AES.encode.
        return AES.getInstance().decrypt(data);
    }
}
