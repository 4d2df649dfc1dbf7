/*
 * Wi-Fi configuration for the V3 module: startConfig builds a new HanfengV3Module on each call,
 * fills in the credentials and starts it, while stopConfig stops the most recently created one.
 */
package com.calsalio.hf.v3;

import android.app.Activity;

import com.calsalio.module.impl.SmartLinkModuleFactory;
import com.calsalio.module.util.Logc;

/**
 * 汉枫模块V3版本配网
 */
public class WiFiHanfengV3Impl extends SmartLinkModuleFactory {

    public static final int MODULEID_LPB100 = 3;
    public static final int MODULEID_LPB200 = 25;

    private HanfengV3Module hanfengV3Module = null;

    @Override
    public void startConfig(Activity activity, String ssid, String password) throws Exception {
        hanfengV3Module = new HanfengV3Module(activity);
        hanfengV3Module.setSsid(ssid);
        hanfengV3Module.setPassword(password);

        // This check runs after the module is built and filled, so a null password leaves a new,
        // unstarted module in the field, and stopConfig will stop that one.
        if (password == null) {
            throw new Exception("WiFi's password is null");
        }
        Logc.i("uu## WiFiHanfengV3Impl.startConfig ssid=" + ssid);

        hanfengV3Module.startConfig();
    }

    @Override
    public void stopConfig() {
        if (hanfengV3Module != null) {
            hanfengV3Module.stopConfig();
        }
    }

    @Override
    public int getModuleId() {
        // Always reports the LPB100 id (3), even though an LPB200 constant is declared too.
        return MODULEID_LPB100;
    }
}
