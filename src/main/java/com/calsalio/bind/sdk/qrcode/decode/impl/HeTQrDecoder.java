/*
 * Turns a scanned code string into a typed result by trying three formats in a fixed order: a
 * slash-separated legacy code, a URI whose "param" query value holds JSON, and a 13-character bar
 * code. Each private decoder returns null when its format does not match, so onDecode moves on to
 * the next one and returns the first non-null result, tagged QR_OLD, QR_NEW or QR_BAR. No state is
 * kept between calls.
 */
package com.calsalio.bind.sdk.qrcode.decode.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.sdk.qrcode.bean.HeTQrResultBean;
import com.calsalio.bind.sdk.qrcode.bean.QrCodeBean;
import com.calsalio.bind.sdk.qrcode.decode.OnHeTQrDecoder;
import com.calsalio.bind.util.Util;

public class HeTQrDecoder implements OnHeTQrDecoder<HeTQrResultBean> {

    /**
     * 旧二维码格式
     */
    public static final int QR_OLD = 0;
    /**
     * 新二维码格式
     */
    public static final int QR_NEW = 1;
    /**
     * 条形码格式
     */
    public static final int QR_BAR = 2;
    /**
     * 第三方二维码格式
     */
    public static final int QR_THR = 3;

    /**
     * 解码，依次尝试旧版二维码、新版二维码和条形码
     *
     * @param qrcode
     * @return
     */
    @Override
    public HeTQrResultBean onDecode(String qrcode) {
        // Order matters: a string that fits the legacy layout is never tried as a URI, and only
        // strings rejected by both are checked as bar codes; null comes back when none match.
        HeTQrResultBean resultBean = decodeQrForOld(qrcode);
        if (resultBean == null) {
            //判断新的二维码
            resultBean = decodeQrForNew(qrcode);
            if (resultBean == null) {
                //判断是否条形码
                resultBean = decodeQrForBarCode(qrcode);
            }
        }
        if (resultBean == null) {
            return null;
        }

        return resultBean;
    }


    /**
     * 旧版二维码，以 "/" 分隔，倒数第6段必须为 "qrcode"，
     * 最后一段为mac地址，其前依次为子类型、大类型、品牌
     *
     * @param result
     */
    private HeTQrResultBean decodeQrForOld(String result) {

        String[] value = result.split("/");
        if (value == null || value.length <= 6) {
            return null;
        }
        String deviceMacAddr;
        DevProductBean productBean = new DevProductBean();

        int length = value.length;
        deviceMacAddr = value[length - 1];
        String deviceType = value[length - 2];
        String deviceSubType = value[length - 3];
        String brandId = value[length - 4];
        String doorL = value[length - 5];
        String bindType = value[length - 6];
        //校验二维码是否正确

        if (bindType != null && bindType.equalsIgnoreCase("qrcode")) {
            productBean.setDeviceMacAddr(deviceMacAddr);
            // A numeric field that fails Util.isNum is left unset on the bean; the code as a whole
            // is not rejected.
            if (deviceType != null && Util.isNum(deviceType)) {
                int deviceSubType1 = Integer.valueOf(deviceType);
                productBean.setDeviceSubtypeId(deviceSubType1);
            }
            if (deviceSubType != null && Util.isNum(deviceSubType)) {
                int deviceType1 = Integer.valueOf(deviceSubType);
                productBean.setDeviceTypeId(deviceType1);
            }
            if (brandId != null && Util.isNum(brandId)) {
                int brandId1 = Integer.valueOf(brandId);
                productBean.setBrandId(brandId1);
            }
            if (bindType != null && Util.isNum(bindType)) {
                int bindType1 = Integer.valueOf(bindType);
                productBean.setBindType(bindType1);
            }
            // A bean whose bind type reads 1 is rejected; otherwise the bind type is overwritten
            // with 2, the whole input is kept as the bind code and the module id is fixed at 1.
            if (productBean.getBindType() == 1) {
                return null;
            } else {
                productBean.setBindType(2);
                productBean.setBindCode(result);
                productBean.setModuleId(1);
                return new HeTQrResultBean(QR_OLD, productBean);
            }
        } else {
            return null;
        }


    }


    /**
     * 新版二维码，查询参数 param 中为 json 格式的设备信息
     *
     * @param result
     */
    private HeTQrResultBean decodeQrForNew(String result) {

        Uri uri = Uri.parse(result);
        if (uri == null) {
            return null;
        }
        // Opaque URIs such as "mailto:x" are rejected here because Android's getQueryParameter
        // throws on non-hierarchical URIs.
        if (!uri.isHierarchical()) {
            return null;
        }

        String param = Uri.parse(result).getQueryParameter("param");
        if (TextUtils.isEmpty(param)) {
            return null;
        }

        // param is non-empty here. Malformed or non-object JSON is treated as no match.
        QrCodeBean quickDeviceBean;
        try {
            quickDeviceBean = new Gson().fromJson(param, QrCodeBean.class);
        } catch (JsonParseException e) {
            return null;
        }

        // Gson returns null rather than throwing when param holds only whitespace, which
        // TextUtils.isEmpty does not catch.
        if (quickDeviceBean == null) {

            return null;
        }

        return new HeTQrResultBean(QR_NEW, quickDeviceBean);
    }


    private HeTQrResultBean decodeQrForBarCode(String result) {
        if (result == null) {
            return null;
        }
        // Only length and the "69" prefix are checked; e.g. "6901234567892" is accepted and
        // returned as the raw string.
        if (result.length() != 13) {
            return null;
        }

        if (!result.startsWith("69")) {
            return null;
        }

        return new HeTQrResultBean(QR_BAR, result);
    }


}
