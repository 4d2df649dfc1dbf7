/*
 * Decodes temperature notifications. The bytes become hex text, which is checked for an FF header
 * and an XOR check byte, and the two data bytes give tenths of a degree. setTemp stores the
 * reading and a timestamp, allows upload only above 32 and below 45, and adds both keys to
 * getRunObject before sending it through manager.convert.to3AProtocol. A failed check shows a
 * toast and sends nothing.
 */
package com.meltezo.ble.local.module;

import com.meltezo.ble.base.ClinkBleLocalModule;
import com.meltezo.ble.base.manager.ClinkBleLocalManager;
import com.meltezo.ble.base.util.Util;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.log.Logc;

import org.json.JSONException;
import org.json.JSONObject;

public class GaoMuModule extends ClinkBleLocalModule {

    private long Base_Null_Clock_Date;
    private String Base_Null_String_Temp;

    public long getBase_Null_Clock_Date() {
        return Base_Null_Clock_Date;
    }

    public void setBase_Null_Clock_Date(long base_Null_Clock_Date) {
        Base_Null_Clock_Date = base_Null_Clock_Date;
    }

    public String getBase_Null_String_Temp() {
        return Base_Null_String_Temp;
    }

    public void setBase_Null_String_Temp(String base_Null_String_Temp) {
        Base_Null_String_Temp = base_Null_String_Temp;
    }

    public GaoMuModule(ClinkBleLocalManager manager) {
        super(manager);
    }

    @Override
    public void onNotifyData(byte[] data) {
        String s = Util.bytes2HexString(data);
        // Text shorter than 8 hex characters or not starting with FF is dropped; characters after
        // the eighth are ignored.
        if (s.length() < 8 || !s.startsWith("FF")) {
            Logc.e(TAG, "data not start with FF!");
            return;
        }
        String tempStr1 = s.substring(2, 4);
        String tempStr2 = s.substring(4, 6);
        String validStr = s.substring(6, 8);
        // The two data bytes form a big-endian value in tenths; for FF 01 6D 6C, 0x016D is 365 and
        // 0x01 ^ 0x6D is 0x6C, which matches, so "36.5" is passed on.
        int tempStr = (Integer.valueOf(tempStr1, 16) << 8) | Integer.valueOf(tempStr2, 16);
        int valid = Integer.valueOf(tempStr1, 16) ^ Integer.valueOf(tempStr2, 16);
        if (valid != Integer.valueOf(validStr, 16)) {
            // On a check mismatch only a toast is shown; no state changes and nothing is sent.
            ToastUtil.showToast(manager.getContext(), "温度校验失败");
        } else {
            Logc.d(TAG,"temp :" + (tempStr/10.0));
            setTemp(String.valueOf(tempStr / 10.0));
        }
    }

    //体温数据
    public void setTemp(String value) {
        // value must parse as a float, or Float.parseFloat throws NumberFormatException.
        float f = Float.parseFloat(value);
        // Both bounds are exclusive: 36.5 uploads, while 32.0 and 45.0 do not.
        boolean ifUpload = f > 32 && f < 45;
        setBase_Null_Clock_Date(System.currentTimeMillis());
        setBase_Null_String_Temp(value);
        manager.setUploadFlag(ifUpload);
        JSONObject jsonObject = getRunObject();
        try {
            // The JSON timestamp is read again, so it can differ slightly from the stored one.
            jsonObject.put("Base_Null_Clock_Date",System.currentTimeMillis());
            jsonObject.put("Base_Null_String_Temp", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.convert.to3AProtocol(jsonObject.toString());
    }
}
