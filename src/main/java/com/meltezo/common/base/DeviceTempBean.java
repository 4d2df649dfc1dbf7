/*
 * Holds public, mutable fields that an input page fills in and the bind flow reads. Every string
 * starts as null and ifSaveIdentifier starts as false, so the identifier is saved to the serial
 * mapping only when a page sets it. toString prints every field, for logging.
 */
package com.meltezo.common.base;

import java.io.Serializable;

/**
 * 输入页（MAC/IMEI/SN 输入、扫码引导页）交给绑定流程的设备标识，作为 ModuleBean 的 args 传递。
 * Serializable，因为绑定流程会把它放进产品 bean 随 Intent 传到下一页。
 * 绑定时按 mac、imei、sn、identifier 的顺序取第一个非空值作为设备标识。
 */
public class DeviceTempBean implements Serializable {
    /**
     * 设备MAC地址（12位）
     */
    public String mac;
    /**
     * 设备IMEI（15位）
     */
    public String imei;
    /**
     * 设备序列号
     */
    public String sn;
    /**
     * 其他标识
     */
    public String identifier;
    /**
     * 扫码或手动输入的二维码内容，smartlink 扫码配网取其最后一段路径作为标识
     */
    public String qrCode;
    /**
     * 绑定成功后是否把标识保存到 clink 序列号映射（mappingSerial）
     */
    public boolean ifSaveIdentifier;

    @Override
    public String toString() {
        return "DeviceTempBean{" +
                "mac='" + mac + '\'' +
                ", imei='" + imei + '\'' +
                ", sn='" + sn + '\'' +
                ", identifier='" + identifier + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", ifSaveIdentifier=" + ifSaveIdentifier +
                '}';
    }
}
