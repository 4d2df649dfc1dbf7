/*
 * Operations a device delegate has to offer: scan control, connecting by MAC address,
 * disconnecting and setting the user.
 */
package com.meltezo.yolanda.sdk;

import com.meltezo.yolanda.bean.User;

public interface IYolandaDelegate {
    void startScan();

    void stopScan();

    void connect(String macAddress);

    void disconnect();

    void setUser(User user);
}
