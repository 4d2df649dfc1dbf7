/*
 * Turns a list of QNScaleItemData readings into a JSON string keyed by measurement name. A static
 * table maps each reading type, written as a decimal string, to a key and a multiplier.
 * getUpdateJson scales each known reading by its multiplier and drops types missing from the
 * table. It then adds a derived PressSensor_Mac_Value_BodyFatMass entry when none was sent, plus a
 * fixed status field.
 */
package com.meltezo.yolanda.helper;

import android.util.Log;

import com.meltezo.yolanda.bean.MappingBean;
import com.qn.device.out.QNScaleItemData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MappingHelper {
    /**
     * Keys are String.valueOf of the type, so any lookup has to convert the type the same way; 18
     * types are listed, 1 to 17 and 21.
     */
    private static Map<String, MappingBean> mappings = new HashMap<>();

    static {
        mappings.put(String.valueOf(1), new MappingBean(1, "PressSensor_Mac_Value_Weight", 100));
        mappings.put(String.valueOf(2), new MappingBean(2, "Mem_Mac_Value_BMI", 10));
        mappings.put(String.valueOf(3), new MappingBean(3, "Mem_Measure_Value_BMI", 10));
        mappings.put(String.valueOf(4), new MappingBean(4, "Sensor_Int_Value_Fat", 10));
        mappings.put(String.valueOf(5), new MappingBean(5, "Mem_Mac_Value_VFI", 1));
        mappings.put(String.valueOf(6), new MappingBean(6, "Mem_Int_Value_Moisture", 10));
        mappings.put(String.valueOf(7), new MappingBean(7, "Sensor_Int_Value_Bone", 10));
        mappings.put(String.valueOf(8), new MappingBean(8, "PressSensor_Ext_Value_Bone", 100));
        mappings.put(String.valueOf(9), new MappingBean(9, "Mem_Int_Value_BM", 1));
        mappings.put(String.valueOf(10), new MappingBean(10, "Base_Int_Type_Null", 1));
        mappings.put(String.valueOf(11), new MappingBean(11, "Mem_Int_Value_Protein", 10));
        mappings.put(String.valueOf(12), new MappingBean(12, "PressSensor_Int_Value_Weight", 10));
        mappings.put(String.valueOf(13), new MappingBean(13, "PressSensor_Mac_Value_Muscle", 10));
        mappings.put(String.valueOf(14), new MappingBean(14, "Mem_Int_Value_Age", 1));
        mappings.put(String.valueOf(15), new MappingBean(15, "Mem_Ext_Value_Score", 10));
        mappings.put(String.valueOf(16), new MappingBean(16, "HRT_Mac_Value_HeartRate", 1));
        mappings.put(String.valueOf(17), new MappingBean(17, "Mem_Mac_Value_Null", 10));
        mappings.put(String.valueOf(21), new MappingBean(21, "PressSensor_Mac_Value_BodyFatMass", 100));
    }

    private MappingHelper() {
    }

    public static String getUpdateJson(List<QNScaleItemData> datas) {
        if (datas == null || datas.isEmpty()) {
            // A null or empty list yields an empty string, the same result as a failure further
            // down.
            return "";
        }
        double weight = 0d;
        double fat = 0d;
        try {
            JSONObject jsonObject = new JSONObject();
            for (QNScaleItemData datum : datas) {
                MappingBean bean = mappings.get(String.valueOf(datum.getType()));
                if (bean != null) {
                    if ("PressSensor_Mac_Value_Weight".equals(bean.getKey())) {
                        weight = datum.getValue() * bean.getMultiple();
                    }
                    if ("Mem_Measure_Value_BMI".equals(bean.getKey())) {
                        fat = datum.getValue() * bean.getMultiple();
                    }
                    // Example: a type 1 reading of 62.5 with multiplier 100 is stored as 6250
                    // under PressSensor_Mac_Value_Weight. A repeated type overwrites the earlier
                    // value under its key.
                    jsonObject.put(bean.getKey(), datum.getValue() * bean.getMultiple());
                }
            }
            // Only a type 21 reading fills this key. Otherwise it is the captured weight times the
            // captured Mem_Measure_Value_BMI value, which gives 0 when either is absent.
            if (!jsonObject.has("PressSensor_Mac_Value_BodyFatMass")) {
                jsonObject.put("PressSensor_Mac_Value_BodyFatMass", weight * fat);
            }
            jsonObject.put("Base_SignalRecv_Status_Null", 9);
            return jsonObject.toString();
        } catch (Exception e) {
            // JSONObject.put rejects NaN or infinite numbers with a JSONException. That and any
            // other exception is logged here, and the method returns an empty string.
            Log.e("mapp", Log.getStackTraceString(e));
        }
        return "";
    }

}
