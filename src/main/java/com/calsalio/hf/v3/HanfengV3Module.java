/*
 * Stores an SSID and password in the inherited SnifferSmartLinker fields and starts or stops
 * configuration through it; startConfig passes only the stored password to start.
 */
package com.calsalio.hf.v3;

import android.content.Context;
import android.util.Log;

/**
 * 汉枫模块V3版本配网
 */
public class HanfengV3Module extends SnifferSmartLinker {
    public HanfengV3Module(Context mContext) {
        super(mContext);
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String pass) {
        pswd = pass;
    }

    public void startConfig() throws Exception {
        start(pswd);
    }

    public void stopConfig() {
        stop();
        Log.i(TAG, "停止扫描...");
    }

}
