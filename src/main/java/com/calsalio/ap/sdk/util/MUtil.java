/*
 * Static helpers for device setup: comparing two modules by type and subtype, reading those values
 * from a hotspot SSID, and building the byte packet that carries network and app credentials to a
 * device.
 */
package com.calsalio.ap.sdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleUtil;

import java.nio.ByteBuffer;

/**
 * 判断设备类型
 */
public class MUtil {

    /**
     * A match needs both modules non-null with equal type and subtype; a null on either side gives
     * false.
     */
    public static boolean isTypeEquelDev(ModuleBean src, ModuleBean dest) {
        if ((src != null) && (dest != null))
            return (src.getDevType() == dest.getDevType() && src.getDevSubType() == dest.getDevSubType());
        return false;
    }

    /**
     * 解析设备类型，从设备的热点名称SSID中得到类别，
     * 如果解析成功，类型属性将被设置
     *
     * @param nDevice
     * @param ssid
     * @return 是否解析成功
     */
    public static boolean parseDeviceType(ModuleBean nDevice, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        // The second underscore-separated segment holds four hex digits of type and two of
        // subtype: "CTCC_00A1B2" gives type 0x00A1 = 161 and subtype 0xB2 = 178; characters after
        // the sixth are ignored.
        String[] strs = ssid.split("_");
        if (strs != null && strs.length > 1) {
            String deviceInfo = strs[1];
            if (deviceInfo.length() < 6) {
                return false;
            }
            String da = deviceInfo.substring(0, 4);
            String xi = deviceInfo.substring(4, 6);
            // Both values are parsed before either setter runs, so a non-hex segment is logged,
            // returns false and leaves nDevice unchanged.
            try {
                int i = Integer.parseInt(da, 16);
                int p = Integer.parseInt(xi, 16);
                nDevice.setDevType(i);
                nDevice.setDevSubType(p);
            } catch (Exception e) {
                Logc.i("uu==== parseDeviceType:" + ssid + " exception:" + e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * 获取协议包
     *
     * @param activity
     * @param randoms    唯一性随机数
     * @param ssid       wifi热点
     * @param password   wifi热点密码
     * @param hostType   0：正式环境 1：预发布环境2：测试环境
     * @param appid
     * @param appsecert
     * @return
     */
    public static byte[] getBody(Activity activity, String randoms, String ssid, String password, byte hostType,String appid,String appsecert) {
        Logc.d("=randoms:" + randoms + ",ssid:" + ssid + ",password:" + (password == null ? null : "***") + ",hostType:" + hostType + ","
                + (hostType == 0 ? "正式环境" : (hostType == 1 ? "预发布" : "测试环境"))
        );
        int securityType = ModuleUtil.getSecurityType(activity, ssid);//获得加密方式
        int locSSIDLen = ssid.getBytes().length;//获得SSID长度
        int loclPwdLen = 0;//获得密码长度
        if(password!=null){
            loclPwdLen=password.getBytes().length;
        }
        int loclAppidLen = appid.length();//获得app长度
        int loclAppsecertLen = appsecert.length();//获得app密码长度
        // Sized for SSID and password bytes, two length bytes, 8 bytes of randoms, the config
        // byte, app id and secret, and two more length bytes; randoms longer than 8 bytes makes
        // put throw BufferOverflowException.
        int dataLen=locSSIDLen+loclPwdLen+2+8+1+loclAppidLen+loclAppsecertLen+2;
        ByteBuffer bb = ByteBuffer.allocate(dataLen);
        bb.put(randoms.getBytes());
        // Environment goes in the high nibble and security type in the low one, e.g. hostType 1
        // with securityType 3 gives 0x13.
        byte configType = (byte) ((hostType << 4) | securityType);//置入加密方式
        bb.put(configType);//加密方式
        bb.put((byte) locSSIDLen);//获得SSID长度
        bb.put((byte) loclPwdLen);//获得密码长度
        bb.put(ssid.getBytes());//加入SSID

        if (password!=null){
            // With a null password nothing is written here and its length byte is 0.
            bb.put(password.getBytes());//密码  可能没有密码
        }
        bb.put((byte) loclAppidLen);//获得APPID长度
        bb.put((byte) loclAppsecertLen);//获得APPKEY长度
        bb.put(appid.getBytes());//加入APPID
        bb.put(appsecert.getBytes());//加入APPKEY

        bb.flip();
        // array returns the whole backing array, so the result is always dataLen bytes long.
        return bb.array();
    }



    /**
     * 获取协议包
     * @param activity
     * @param randoms       唯一性随机数
     * @param ssid          wifi热点
     * @param password      wifi热点密码
     * @param hostType  0：正式环境 1：预发布环境2：测试环境
     * @return
     */
    public static  byte[] getBody(Activity activity,String randoms,String ssid,String password,byte hostType){
        // Logs with the password masked, then delegates to ModuleUtil.getBody, which gets no app
        // id or secret.
        Logc.d("randoms:"+randoms+",ssid:"+ssid+",password:"+(password == null ? null : "***")+",hostType:"+hostType+","
                +(hostType==0?"正式环境":(hostType==1?"预发布":"测试环境"))
        );
        return ModuleUtil.getBody(activity,randoms, ssid, password, hostType);
    }







}
