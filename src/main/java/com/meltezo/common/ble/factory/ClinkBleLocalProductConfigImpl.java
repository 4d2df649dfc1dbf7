/*
 * Configures a BLE product from a ClinkBleLocalBean: the constructor copies the bean's product id
 * and MAC binding type. Because getBleManagerClz stays null, the base init calls initBleManager,
 * which builds a ClinkBleLocalManager through the constructor that takes the bean.
 */
package com.meltezo.common.ble.factory;

import com.meltezo.ble.base.manager.ClinkBleLocalManager;
import com.meltezo.ble.base.model.ClinkBleLocalBean;

public class ClinkBleLocalProductConfigImpl extends BaseClinkBleProductFactory {
    private ClinkBleLocalBean localBean;
    private boolean isNoMacType = false;

    public ClinkBleLocalProductConfigImpl(ClinkBleLocalBean localBean){
        this.localBean = localBean;
        productId = localBean.getProductId();

        // 0: 无 mac 绑定, 1: 有 mac 绑定
        int macType = localBean.getMacType();
        // Any macType other than 0 or 1 leaves MAC binding in place.
        if(macType == 0){
            setNoMacType(true);
        } else if(macType == 1){
            setNoMacType(false);
        }
    }

    @Override
    public void initBleManager() {
        bleManager = BleManagerFactory.createInstance(this, ClinkBleLocalManager.class, localBean);
    }

    @Override
    public boolean isNoMacBind() {
        return isNoMacType;
    }
    
    public void setNoMacType(boolean isNoMacType){
        this.isNoMacType = isNoMacType;
    }
}
