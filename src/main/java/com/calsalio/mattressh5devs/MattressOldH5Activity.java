/*
 * Connects a mattress's Bluetooth link to the H5 control page by filling in the Bluetooth hooks of
 * H5BaseBleControlActivity with calls on the CSleepBleHelper for the device's MAC address.
 * Connection events go to the page as numeric states. A real-time reading is unpacked into JSON,
 * returned to the page and uploaded. A history sync passes raw bytes and progress to the page and
 * posts the device's firmware version to the server. The connect listener added in
 * initBleManagerCom and removed in destroyBleManagerCom is found by the same key, so the two must
 * build it identically.
 */
package com.calsalio.mattressh5devs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.csleep.library.ble.csleep.BaseStateListener;
import com.csleep.library.ble.csleep.CSleepBleHelper;
import com.csleep.library.ble.csleep.common.ICmdStateListener;
import com.csleep.library.ble.csleep.common.ProtocolHead;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.ui.DeviceDetailActivity;
import com.calsalio.h5.sdk.base.H5BaseBleControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.log.Logc;
import com.calsalio.mattressh5devs.util.TimeUtil;

import java.util.Arrays;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MattressOldH5Activity extends H5BaseBleControlActivity{

    /**
     * Protocol version taken from the header of a real-time reply. It is 0 until a header arrives
     * and is sent with each real-time upload.
     */
    protected int bleProtocolVersion = 0;

    @Override
    protected void initBleManagerCom() {
        Log.e("MattressOldH5Activity" , "initBleManagerCom "+deviceBean.toString());
        // The key is the MAC address followed by this class's simple name. delConnectListener in
        // destroyBleManagerCom must be given exactly this string.
        CSleepBleHelper.getHelper(deviceBean.getMacAddress()).addConnectListener(deviceBean.getMacAddress()+getClass().getSimpleName(), new BaseStateListener() {
            @Override
            public void onConnecting() {
                super.onConnecting();
                Log.e("MattressOldH5Activity" , "onConnecting");
                // Connection states reach the page as codes: 1 connecting, 6 connected, 3 failed,
                // 0 disconnected.
                sendBleState(1);
            }

            @Override
            public void onConnectSuc() {
                super.onConnectSuc();
                Log.e("MattressOldH5Activity" , "onConnectSuc");
                sendBleState(6);
            }

            @Override
            public void onConnectFail(int status, String errorMsg) {
                super.onConnectFail(status, errorMsg);
                Log.e("MattressOldH5Activity" , "onConnectFail");
                sendBleState(3);
            }

            @Override
            public void onDisConnect() {
                super.onDisConnect();
                Log.e("MattressOldH5Activity" , "onDisConnect");
                sendBleState(0);
            }

            @Override
            public void onPowerChange(boolean isBatty, int p) {
                super.onPowerChange(isBatty, p);
            }

            @Override
            public void onRelease() {
                super.onRelease();
            }
        });
    }

    @Override
    protected void destroyBleManagerCom() {
        Log.e("MattressOldH5Activity" , "destroyBleManagerCom "+deviceBean.toString());
        CSleepBleHelper.getHelper(deviceBean.getMacAddress()).delConnectListener(deviceBean.getMacAddress()+getClass().getSimpleName());
        CSleepBleHelper.getHelper(deviceBean.getMacAddress()).release();
    }

    @Override
    protected void getBLERealTimeDataCom(final IH5BleCallBack ih5BleCallBack) {
        Log.e("MattressOldH5Activity" , "getBLERealTimeDataCom "+deviceBean.toString());
        if(deviceBean!=null){
            CSleepBleHelper.getHelper(deviceBean.getMacAddress()).sendRealTimeDataCmd(new ICmdStateListener() {
                @Override
                public void onGetCmdHead(ProtocolHead head) {
                    super.onGetCmdHead(head);
                    // Stored so onComplete can attach it to the upload. If no header comes before
                    // completion, the upload carries the previous value, or 0.
                    bleProtocolVersion  = head.getProtocolVersion();
                }

                public void onComplete(byte[] bs) {
                    // A reply shorter than 5 bytes is dropped, and neither callback method is
                    // called.
                    if(bs!=null && bs.length>= 5 ){

                        JSONObject js = new JSONObject();
                        try {
                            js.put("timeZone" , TimeUtil.getTimeZone());
                            // Bytes are cast as signed Java bytes, so heart rate, breath rate and
                            // turn-over counts fall between -128 and 127.
                            js.put("heartRate", (int)bs[0]);
                            js.put("breathRate", (int)bs[1]);
                            js.put("turnOverTimes", (int)bs[3]);
                            // Byte 2 packs three values: bit 0 is snoring, bit 1 is someone
                            // present, and the upper four bits are the sleep status. For example,
                            // 0x23 gives snoreTimes 1, hasAnybody 1 and sleepStatus 2.
                            js.put("snoreTimes", (int)bs[2] & 0x01);
                            js.put("hasAnybody", ((int)bs[2] & 0x02)>>1);
                            js.put("sleepStatus", ((int)bs[2]&0xff)>>4);
                            // Only 0 to 100 is treated as a battery percentage. Any other value,
                            // including raw bytes 0x80 to 0xFF that read as negative, goes to the
                            // page and to sendBLEPower as 255.
                            if (bs[4] <= 100 && bs[4] >= 0){
                                js.put("batteryPower", (int)bs[4]);
                                sendBLEPower((int)bs[4]);
                            }else{
                                js.put("batteryPower", 255);
                                sendBLEPower(255);
                            }
                            js.put("dataTime", TimeUtil.getCurUtcDateTimeString());

                            // With a null callback the reading is still parsed and the battery
                            // level is still sent, but nothing goes to the page or the server.
                            if(ih5BleCallBack!=null){
                                ih5BleCallBack.onSucess(js.toString());

                                TreeMap<String, String> param = new TreeMap<>();
                                param.put("deviceId", deviceBean.getDeviceId());
                                param.put("protocolVersion", ""+bleProtocolVersion);
                                param.put("data", js.toString());
                                // Uploads the same JSON the page received, together with the
                                // device id and protocol version. TreeMap orders the parameters by
                                // key.
                                relNativeProxyHttp("v1/device/data/raw/upload", param, 0, 1, null);

                                Log.e("MattressOldH5Activity" , "getBLERealTimeDataCom "+js.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                public void onError(int errorcode, String errormsg) {
                    if(ih5BleCallBack!=null){
                        // The page gets an empty message whatever the error code and text.
                        ih5BleCallBack.onFailed("");
                    }
                }

            }, 0);
        }
    }

    /**
     * Only logs: no command is sent and the handler is never called.
     */
    @Override
    protected void getBLETimeDataCom(IH5BleCallBack iJsBleCallBackHandler) {
        Log.e("MattressOldH5Activity" , "getBLETimeDataCom "+deviceBean.toString());
    }

    /**
     * Empty, so a request to set the device time is never answered through the handler.
     */
    @Override
    protected void setBLETimeDataCom(IH5BleCallBack iJsBleCallBackHandler) {

    }

    @Override
    protected void getBLEHistoryDataCom(final IH5BleHistroyCallBack ih5BleHistroyCallBack) {
        Log.e("MattressOldH5Activity" , "getBLEHistoryDataCom "+deviceBean.toString());
        if(deviceBean!=null){
            // Sync bytes, errors and progress go to the history callback as they arrive, and the
            // bytes are passed on without parsing here.
            CSleepBleHelper.getHelper(deviceBean.getMacAddress()).sendSyncDataCmd(new ICmdStateListener() {
                @Override
                public void onComplete(byte[] bytes) {
                    Log.e("sendSyncDataCmd" , Arrays.toString(bytes));
                    ih5BleHistroyCallBack.onSucess(bytes);
                }

                @Override
                public void onError(int i, String s) {
                    Log.e("sendSyncDataCmd" , "onError");
                    ih5BleHistroyCallBack.onFailed(s);
                }

                @Override
                public void onDataProgress(int progress) {
                    super.onDataProgress(progress);
                    Log.e("sendSyncDataCmd" , "onDataProgress "+progress);
                    ih5BleHistroyCallBack.onProgess(progress);
                }
                @Override
                public void onGetCmdHead(ProtocolHead head) {
                    super.onGetCmdHead(head);
                    Log.e("onGetCmdHead" , (int) head.getProtocolVersion()+" "+(int) head.getTerminalVersion() );

                    // Each five-bit field is kept by the mask 31, and only the low 15 bits feed
                    // extVersion. For example, 0x0C23 (3107) gives fields 3, 1 and 3, so
                    // extVersion is "3.1.3" and mainVersion is "3107".
                    if(head!=null){
                        //终端版本号由高到低每5位依次为主版本、次版本、随机版本号
                        int mainVer = (int) ((head.getTerminalVersion()>> 10) & 31);
                        int lessVer = (int) ((head.getTerminalVersion()>> 5) & 31);
                        int lastVer = (int) (head.getTerminalVersion() & 31);
                        String extVersionStr = mainVer+"."+lessVer+"."+lastVer;
                        String mainVersionStr = ""+(int) head.getTerminalVersion();

                        TreeMap<String, String> param = new TreeMap<>();
                        param.put("deviceId", deviceBean.getDeviceId());
                        param.put("extVersion", extVersionStr);
                        param.put("mainVersion", mainVersionStr);
                        param.put("deviceBrandId", "1");
                        // Posted each time a sync header arrives, with deviceBrandId fixed at "1".
                        relNativeProxyHttp("v1/device/setBleVersion", param, 0, 1, null);
                    }
                }
            }, 3);
        }

    }

    @Override
    protected void clearBleHistroyDateCom() {
        Log.e("MattressOldH5Activity" , "clearBleHistroyDateCom "+deviceBean.toString());
        // Both outcomes of the clear command are ignored, so the page gets no confirmation.
        CSleepBleHelper.getHelper(deviceBean.getMacAddress()).sendClearDataCmd(new ICmdStateListener() {
            @Override
            public void onComplete(byte[] bytes) {

            }

            @Override
            public void onError(int i, String s) {

            }
        } , 0);
    }

    /**
     * 启动床垫H5控制页
     *
     * @param context
     * @param deviceBean
     */
    public static void startH5BleControlActivity(Context context, DeviceBean deviceBean) {
        Intent intent = new Intent(context, MattressOldH5Activity.class);
        intent.putExtra("DEVICE_BEAN ", deviceBean);
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, but carries packaged H5 parameters instead of a device bean. As
     * an Intent extra, H5PackParamBean must be Parcelable or Serializable.
     */
    public static void startH5BleControlActivity(Context context,
            H5PackParamBean h5ParamBean) {
        Intent intent = new Intent(context, MattressOldH5Activity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5ParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 点击右边按钮
     * */
    @Override
    public void onRightClick() {
        // When clazzRightClick is set it is opened instead of DeviceDetailActivity. In both cases
        // the bean travels under "DeviceBean".
        if (clazzRightClick != null) {
            Intent intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The exception is logged and not rethrown, so a target missing from the manifest
                // leaves the user on this page.
                Logc.e("MattressOldH5Activity",e);
            }
        } else {
            try {
                Intent intent = new Intent(this, DeviceDetailActivity.class);
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e("MattressOldH5Activity",e);
            }
        }
    }
}
