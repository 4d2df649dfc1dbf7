/*
 * Each product declares one constant here, and that constant picks its bind flow.
 */
package com.meltezo.common.base;

/**
 * 产品所用的模组类型，决定绑定流程和模组ID：
 * WIFI 156，BLE 158，GSM 159，DIRECT(直连，输入MAC/IMEI/SN) 160。
 */
public enum ModuleType {
    WIFI,
    BLE,
    GSM,
    DIRECT
}
