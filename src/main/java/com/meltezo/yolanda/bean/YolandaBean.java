package com.meltezo.yolanda.bean;

import com.meltezo.ble.base.BaseModule;

/**
 * 描述:蓝牙体脂称 ：BaseModule子类，产品的业务数据
 *
 */
public class YolandaBean extends BaseModule {

}
