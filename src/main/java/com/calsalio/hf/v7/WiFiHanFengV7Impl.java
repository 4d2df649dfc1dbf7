/*
 * Wi-Fi configuration for the V7 module, handing start and stop to the MulticastSmartLinker
 * singleton with the application context, the password and a one-element SSID array.
 */
package com.calsalio.hf.v7;

import android.app.Activity;

import com.calsalio.module.impl.SmartLinkModuleFactory;
import com.calsalio.module.util.Logc;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

/**
 * 汉枫模块V7版本配网
 */
public class WiFiHanFengV7Impl extends SmartLinkModuleFactory {

    public static final int MODULEID_LPB100 = 11;
    public static final int MODULEID_LPB120 = 29;

    public static final int MODULEID_LPB200 = 24;

    @Override
    public void startConfig(Activity activity, String ssid, String password) throws Exception {
        Logc.i("ssid:" + ssid);
        MulticastSmartLinker.getInstance().start(activity
                .getApplicationContext(), password, new String[]{ssid});
    }

    @Override
    public void stopConfig() {
        MulticastSmartLinker.getInstance().stop();
    }

    @Override
    public int getModuleId() {
        // Reports the LPB200 id (24), not either of the other two constants declared here.
        return MODULEID_LPB200;
    }
}
