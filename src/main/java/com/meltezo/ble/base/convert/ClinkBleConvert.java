/*
 * Binds the generic converter to the local BLE module and manager, handing any command that
 * carries neither switch key to the module's sendCmd.
 */
package com.meltezo.ble.base.convert;

import com.meltezo.ble.base.ClinkBleLocalModule;
import com.meltezo.ble.base.manager.ClinkBleLocalManager;

import org.json.JSONObject;

/**
 * 该类为接受页面下发的指令之后，进行指令转换的类。
 * 该类对应具体的一款设备
 * 泛型里面写的是具体的Bean和Manager
 *
 */


public class ClinkBleConvert extends BaseConvert<ClinkBleLocalModule, ClinkBleLocalManager> {

    public ClinkBleConvert(ClinkBleLocalModule module, ClinkBleLocalManager manager) {
        super(module, manager);
    }

    @Override
    public ClinkBleLocalModule getModule() {
        return super.getModule();
    }

    // 交给设备模型下发
    @Override
    public boolean toThirdProtocol(JSONObject json) {
        // Always reports success, since module.sendCmd returns nothing to check.
        module.sendCmd(json);
        return true;
    }


}
