/*
 * Decodes eight-byte BLE notification frames into the measurement fields, and builds the
 * eight-byte settings command from gender, age and height. onNotifyData checks the 0xFF header and
 * a checksum, reads two 16-bit values from bytes 2–5, and uses the type in byte 6 to choose the
 * fields. hasChange carries over between frames: 0xAA, 0xB0 and 0xC0 frames only store values. A
 * later 0xD0 frame stamps the time, sets the upload flag and calls manager.convert.to3AProtocol(),
 * but only once every stored value is nonzero. Error (0xBE) and finish (0xF0) frames take that
 * conversion path directly.
 */
package com.meltezo.ble.local.module;

import com.meltezo.ble.base.ClinkBleLocalModule;
import com.meltezo.ble.base.manager.ClinkBleLocalManager;
import com.meltezo.ble.base.util.Util;
import com.calsalio.log.Logc;

import org.json.JSONException;
import org.json.JSONObject;

public class XSLocalModule extends ClinkBleLocalModule {

    /**
     * Mask that turns a signed byte into its unsigned 0–255 value, so 0xAA reads as 170 instead of
     * -86.
     */
    private static final int HEX_FF = 255;
    /**
     * onNotifyData never touches these three settings, and sendCmd takes its values from the JSON
     * rather than from them.
     */
    int Base_Null_TypeSet_Gender;
    int Base_Null_ValueSet_Age;
    int Base_Null_ValueSet_Height;

    private int Base_Measure_Value_Weight; // 体重
    private int Base_Measure_Percent_BodyFatRate; // 脂肪
    private int Base_Measure_Value_Muscle; // 肌肉
    private int Base_Measure_Value_Moisture; // 水分
    private int Base_Measure_Value_Consumption; // 卡路里
    private int Base_Measure_Value_Bone; // 骨骼
    private int Base_Measure_Value_Score; // 分数
    /**
     * Set to 0 before a successful upload, 1 when an error frame has a zero in byte 2 or 3, and 2
     * when either byte is 0xFF.
     */
    private int Base_Measure_Status_Null; // 检测状态

    /**
     * Set by any frame that changes a stored value, and cleared only by a 0xAA frame that repeats
     * the stored weight, so a 0xD0 frame uploads only if something changed since that last clear.
     */
    private boolean hasChange = false;

    public XSLocalModule(ClinkBleLocalManager manager) {
        super(manager);
    }

    public int getBase_Null_TypeSet_Gender() {
        return Base_Null_TypeSet_Gender;
    }

    public void setBase_Null_TypeSet_Gender(int base_Null_TypeSet_Gender) {
        Base_Null_TypeSet_Gender = base_Null_TypeSet_Gender;
    }

    public int getBase_Null_ValueSet_Age() {
        return Base_Null_ValueSet_Age;
    }

    public void setBase_Null_ValueSet_Age(int base_Null_ValueSet_Age) {
        Base_Null_ValueSet_Age = base_Null_ValueSet_Age;
    }

    public int getBase_Null_ValueSet_Height() {
        return Base_Null_ValueSet_Height;
    }

    public void setBase_Null_ValueSet_Height(int base_Null_ValueSet_Height) {
        Base_Null_ValueSet_Height = base_Null_ValueSet_Height;
    }

    public int getBase_Measure_Value_Weight() {
        return Base_Measure_Value_Weight;
    }

    public void setBase_Measure_Value_Weight(int base_Measure_Value_Weight) {
        Base_Measure_Value_Weight = base_Measure_Value_Weight;
    }

    public int getBase_Measure_Percent_BodyFatRate() {
        return Base_Measure_Percent_BodyFatRate;
    }

    public void setBase_Measure_Percent_BodyFatRate(int base_Measure_Percent_BodyFatRate) {
        Base_Measure_Percent_BodyFatRate = base_Measure_Percent_BodyFatRate;
    }

    public int getBase_Measure_Value_Muscle() {
        return Base_Measure_Value_Muscle;
    }

    public void setBase_Measure_Value_Muscle(int base_Measure_Value_Muscle) {
        Base_Measure_Value_Muscle = base_Measure_Value_Muscle;
    }

    public int getBase_Measure_Value_Moisture() {
        return Base_Measure_Value_Moisture;
    }

    public void setBase_Measure_Value_Moisture(int base_Measure_Value_Moisture) {
        Base_Measure_Value_Moisture = base_Measure_Value_Moisture;
    }

    public int getBase_Measure_Value_Consumption() {
        return Base_Measure_Value_Consumption;
    }

    public void setBase_Measure_Value_Consumption(int base_Measure_Value_Consumption) {
        Base_Measure_Value_Consumption = base_Measure_Value_Consumption;
    }

    public int getBase_Measure_Value_Bone() {
        return Base_Measure_Value_Bone;
    }

    public void setBase_Measure_Value_Bone(int base_Measure_Value_Bone) {
        Base_Measure_Value_Bone = base_Measure_Value_Bone;
    }

    public int getBase_Measure_Value_Score() {
        return Base_Measure_Value_Score;
    }

    public void setBase_Measure_Value_Score(int base_Measure_Value_Score) {
        Base_Measure_Value_Score = base_Measure_Value_Score;
    }

    public int getBase_Measure_Status_Null() {
        return Base_Measure_Status_Null;
    }

    public void setBase_Measure_Status_Null(int base_Measure_Status) {
        Base_Measure_Status_Null = base_Measure_Status;
    }

    @Override
    public void onNotifyData(byte[] data) {
        String value = Util.bytes2HexString(data);
        // Frames shorter than eight bytes, and frames whose first byte is not 0xFF, are dropped.
        if (data.length < 8 || !value.startsWith("FF")) {
            Logc.e(TAG, "data not start with FF!");
            return;
        }
        // The checksum in byte 7 is the low byte of the sum of bytes 2–6. Because + binds tighter
        // than &, the signed sum is masked as a whole: bytes 01 02 03 04 AA sum to 10 - 86 = -76,
        // and -76 & 255 = 180 = 0xB4, the same as the unsigned sum.
        boolean isVerifyOk = ((data[7] & HEX_FF) == (data[2] + data[3] + data[4] + data[5] + data[6] & HEX_FF));
        if (!isVerifyOk) {
            Logc.e(TAG, "data verify failed!");
            return;
        }
        // Bytes 2–3 and 4–5 form big-endian unsigned values, e.g. 0x01 0x2C gives 256 + 44 = 300.
        int data1 = (data[2] & HEX_FF) << 8 | (data[3] & HEX_FF);
        int data2 = (data[4] & HEX_FF) << 8 | (data[5] & HEX_FF);
        // data[6] is a signed byte, so each case constant is cast to byte (0xAA becomes -86) to
        // match; an unlisted type does nothing.
        switch (data[6]) {
            case 0:
                Logc.e(TAG, "onNotifyData: " + value);
                break;
            case (byte) 0xAA:
                Logc.d(TAG, "onNotifyData: 体重 = " + data1);
                // A repeated weight clears hasChange and drops any change noted by earlier frames;
                // a new weight is stored and marks a change.
                if(data1 == getBase_Measure_Value_Weight()){
                    hasChange = false;
                }else{
                    hasChange = true;
                    setBase_Measure_Value_Weight(data1);
                }
                break;
            case (byte) 0xBE:
                Logc.e(TAG, "onNotifyData: measure error!");
                // Byte 2 or 3 equal to zero is checked first and gives status 1, and 0xFF gives
                // status 2. Both stamp the time and convert with the upload flag off; any other
                // pair only logs.
                if (data[2] == 0 || data[3] == 0) {
                    setBase_Measure_Status_Null(1);
                    setBase_Measure_Clock_Date(System.currentTimeMillis());
                    manager.setUploadFlag(false);
                    manager.convert.to3AProtocol();
                } else if (data[2] == (byte) 0xFF || data[3] == (byte) 0xFF) {
                    setBase_Measure_Status_Null(2);
                    setBase_Measure_Clock_Date(System.currentTimeMillis());
                    manager.setUploadFlag(false);
                    manager.convert.to3AProtocol();
                } else {
                    Logc.e(TAG, "onNotifyData: unknown error!");
                }
                break;
            case (byte) 0xB0:
                Logc.d(TAG, "onNotifyData: 脂肪 = " + data1);
                Logc.d(TAG, "onNotifyData: 水分 = " + data2);

                if(data1!=getBase_Measure_Percent_BodyFatRate()){
                    hasChange = true;
                    setBase_Measure_Percent_BodyFatRate(data1);
                }
                if(data2!=getBase_Measure_Value_Moisture()){
                    hasChange = true;
                    setBase_Measure_Value_Moisture(data2);
                }
                break;
            // data2 is rebuilt from byte 5 then byte 4, so byte 4 = 0x2C and byte 5 = 0x01 give
            // 300 instead of the 11265 read above.
            case (byte) 0xC0:
                // bone value is sent little-endian
                data2 = ((data[5] & HEX_FF) << 8 | (data[4] & HEX_FF));
                Logc.d(TAG, "onNotifyData: 肌肉 = " + data1);
                Logc.d(TAG, "onNotifyData: 骨骼 = " + data2);
                if(data1!=getBase_Measure_Value_Muscle()){
                    hasChange = true;
                    setBase_Measure_Value_Muscle(data1);
                }
                if(data2!=getBase_Measure_Value_Bone()){
                    hasChange = true;
                    setBase_Measure_Value_Bone(data2);
                }
                break;
            case (byte) 0xD0:
                Logc.d(TAG, "onNotifyData: 卡路里 = " + data1);
                Logc.d(TAG, "onNotifyData: BMI = " + data2);
                if(data1!=getBase_Measure_Value_Consumption()){
                    hasChange = true;
                    setBase_Measure_Value_Consumption(data1);
                }
                if(data2!=getBase_Measure_Value_Score()){
                    hasChange = true;
                    setBase_Measure_Value_Score(data2);
                }
                // Upload needs all seven stored values to be nonzero. A 0xD0 frame that arrives
                // before the 0xAA, 0xB0 and 0xC0 frames have filled them sends nothing, and so
                // does any field that holds zero.
                if(hasChange){
                    if(getBase_Measure_Percent_BodyFatRate()!=0&&
                            getBase_Measure_Value_Bone()!=0&&
                            getBase_Measure_Value_Consumption()!=0&&
                            getBase_Measure_Value_Moisture()!=0&&
                            getBase_Measure_Value_Muscle()!=0&&
                            getBase_Measure_Value_Score()!=0&&
                            getBase_Measure_Value_Weight()!=0
                            ){
                        setBase_Measure_Status_Null(0);
                        setBase_Measure_Clock_Date(System.currentTimeMillis());
                        manager.setUploadFlag(true);
                        manager.convert.to3AProtocol();
                    }

                }else{
                    Logc.d(TAG, "onNotifyData: has no change!");
                }
                break;
            case (byte) 0xF0:
                Logc.d(TAG, "onNotifyData: finish");
                // Equal bytes 2 and 3 upload whatever values are stored, without the nonzero check
                // used for 0xD0; otherwise the frame only logs.
                if (data[2] == data[3]) {
                    setBase_Measure_Status_Null(0);
                    setBase_Measure_Clock_Date(System.currentTimeMillis());
                    manager.setUploadFlag(true);
                    manager.convert.to3AProtocol();
                } else {
                    Logc.e(TAG, "onNotifyData: 发送数据序号和数据总组数不相等");
                }
                break;
        }
    }


    @Override
    public void sendCmd(JSONObject jsonObject) {
        // Nothing is sent unless all three keys are present; a value getInt cannot read as an int
        // throws, and the exception is only printed.
        if (jsonObject.has("Base_Null_TypeSet_Gender") && jsonObject.has("Base_Null_ValueSet_Age")
                && jsonObject.has("Base_Null_ValueSet_Height")) {
            try {
                int gender = jsonObject.getInt("Base_Null_TypeSet_Gender");
                int age = jsonObject.getInt("Base_Null_ValueSet_Age");
                int height = jsonObject.getInt("Base_Null_ValueSet_Height");
                byte[] cmd = new byte[8];
                cmd[0] = (byte) 0xA5;
                cmd[1] = (byte) 0x10;
                // Gender 0 maps to 0x01 and any other value to 0x81; age and height keep only
                // their low eight bits, so 300 would be sent as 44.
                cmd[2] = (byte) ((gender == 0) ? 0x01 : 0x81);
                cmd[3] = (byte) age;
                cmd[4] = (byte) height;
                cmd[5] = (byte) 0x0;
                cmd[6] = (byte) 0x0;
                // The checksum is the low byte of the sum of bytes 1–6, leaving out the 0xA5
                // header: gender 0, age 30 and height 170 give 0x10 + 0x01 + 0x1E + 0xAA = 0xD9.
                cmd[7] = (byte) (cmd[1] + cmd[2] + cmd[3] + cmd[4] + cmd[5] + cmd[6]);
                Logc.d("XSConvert", "cmd = " + Util.bytes2HexString(cmd));
                manager.sendCmd(cmd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getConfigProtocol() {
        // Adds the three keys sendCmd needs, each with value 1, to the object from getConfigObject
        // and returns its JSON text; if a put fails, the error is printed and the partly filled
        // object is still returned.
        JSONObject jsonObject = getConfigObject();
        try {
            jsonObject.put("Base_Null_TypeSet_Gender", 1);
            jsonObject.put("Base_Null_ValueSet_Age", 1);
            jsonObject.put("Base_Null_ValueSet_Height", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
