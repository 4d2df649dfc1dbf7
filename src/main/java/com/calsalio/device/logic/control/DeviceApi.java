/*
 * Builds device-related HTTP requests and returns them as RxJava Observables through a Retrofit
 * DeviceService proxy. Each request method picks an endpoint path, collects parameters with
 * HetParamsMerge (path, https, signing, access-token and timestamp flags), then calls the matching
 * DeviceService method. Most of them also compose a scheduler transformer from RxSchedulers. Two
 * static maps hold offline-send flags that callers set, and setOfflineConfig reads the device map
 * when it builds its request. getApi hands out one shared instance but rebuilds its service each
 * time, so request methods must be reached through getApi; getRunFromNewApiResult pulls the
 * properties payload out of a parsed response.
 */
package com.calsalio.device.logic.control;

import android.text.TextUtils;

import cn.tortanex.sdk.blev5x.protocol.ProtocolResponse;

import com.meltezo.yunmi.IYunmiSDK;
import com.meltezo.yunmi.OnDeviceTypeListen;
import com.meltezo.yunmi.YunmiCallback;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.bean.DeviceShareUserBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.utils.DeviceBizConfigPath;
import com.calsalio.sdk.HService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import rx.Observable;

public class DeviceApi {

    /**
     * Flags keyed by product id, set and read only through the two product accessors below; no
     * request in this class reads this map.
     */
    protected static final Map<String, String> offlineSendMapProduct = new HashMap<String, String>();
    /**
     * Written under the mac key, but the setOfflineConfig overloads look it up by their deviceId
     * argument, so a flag is only picked up when the same string is used for both.
     */
    protected static final Map<String, String> offlineSendMapDevice = new HashMap<String, String>();

    /**
     * Overwrites any earlier value for the same product; a plain HashMap also takes null keys and
     * values.
     */
    public static void setProductOfflineSend(String productId, String v) {
        offlineSendMapProduct.put(productId, v);
    }

    public static String getProductOfflineSend(String productId) {
        return offlineSendMapProduct.get(productId);
    }

    public static void setDeviceOfflineSend(String mac, String v) {
        offlineSendMapDevice.put(mac, v);
    }

    /**
     * Returns null when nothing was stored for mac, which setOfflineConfig treats as "no
     * per-device flag".
     */
    public static String getDeviceOfflineSend(String mac) {
        return offlineSendMapDevice.get(mac);
    }

    /**
     * Created lazily by getApi and then reused for every later call.
     */
    private static DeviceApi api;

     /**
      * Null until createapi runs; every request method dereferences it, so instances must come
      * from getApi, which always calls createapi before returning.
      */
     private DeviceService apiService;

    /**
     * Asks RetrofitManager for a Retrofit instance tagged with this class's name, then creates the
     * DeviceService proxy from it.
     */
    private void createapi() {
        Retrofit retrofit = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName()));
        apiService = retrofit.create(DeviceService.class);
    }

    public static DeviceApi getApi() {
        // The second null check inside the class lock stops two racing threads from each creating
        // an instance; the outer check skips the lock once one exists.
        if (api == null) {
            synchronized (DeviceApi.class) {
                if (api == null) {
                    api = new DeviceApi();
                }
            }
        }
        // Runs on every call, outside the lock, so each getApi replaces apiService with a freshly
        // created proxy.
        api.createapi();
        return api;
    }

    /**
     * 获取设备列表
     */
    public Observable<List<DeviceBean>> getDeviceList() {
         String path= DeviceBizConfigPath.DeviceControl.GETBIND;
       // Unsigned request that still carries the access token and a timestamp; appType and version
       // are fixed values.
       HetParamsMerge merge= new HetParamsMerge()
                .add("appType", "1")
                .add("version", "1.1").setPath(path).isHttps(true) .sign(false).accessToken(true).timeStamp(true);
        return apiService.getDeviceList(path,merge.getParams())
                .compose(RxSchedulers.<List<DeviceBean>>_io_main());
    }


    /**
     * 获取产品对应的协议列表
     */
    public Observable<String> getProtocolListByProductId(String productId, String protocolDate, int type) {
        String path = DeviceBizConfigPath.DeviceControl.GETPROTOCOLLISTBYPRODUCTID;
        // type is sent as its decimal string, for example 2 becomes "2".
        return apiService.getProtocolListByProductId(path,new HetParamsMerge()
                .add("productId", productId)
                .add("protocolDate", protocolDate)
                .add("appType", "1")
                .add("type",String.valueOf(type))
                .setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<String>io_main());
    }

    /**
     * 设置配置信息
     */
    public Observable<ApiResult<String>> setConfig(String deviceId, String name, String json) {
        String path = DeviceBizConfigPath.DeviceControl.SETCONFIG;
        return apiService.setConfig(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("source",name)
                .add("json",json)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * The path is built at call time from the version string AppNetDelegate returns, for example
     * "v1" gives "/v1/app/api/device/config/set". Unlike setConfig, the name argument is not added
     * to the request.
     */
    public Observable<ApiResult<String>> setConfigNew(String deviceId, String name, String json) {
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/config/set";
        return apiService.setConfigNew(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("json",json)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * The request built at the end carries the same parameters and flags as setConfig(deviceId,
     * name, json).
     */
    public Observable<ApiResult<String>> setConfig(int productId,String deviceId, String name, String json) {

        IYunmiSDK er = HService.getService(IYunmiSDK.class);
        if (er != null) {
            er.getToken(new YunmiCallback() {
                @Override
                public void onSuccess(String s) {

                }
                @Override
                public void onFaileure(int i, Exception e) {

                }
            });
        }

        HService.getService(OnDeviceTypeListen.class);
        String path = DeviceBizConfigPath.DeviceControl.SETCONFIG;
        return apiService.setConfig(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("source",name)
                .add("json",json)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    public Observable<ApiResult<String>> setOfflineConfig(String deviceId, String name, String json) {
        String path = DeviceBizConfigPath.DeviceControl.SETCONFIG;
        // A stored per-device flag wins; otherwise "0" is sent. After setDeviceOfflineSend("d1",
        // "1"), a call for "d1" sends isOfflineSend=1, while an unrecorded device sends 0.
        final String v = offlineSendMapDevice.get(deviceId);
        return apiService.setConfig(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("source",name)
                .add("json",json)
                .add("isOfflineSend", v == null ? "0" : v)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * @param isOfflineSend 设备未单独记录离线下发标志时使用的值
     */
    public Observable<ApiResult<String>> setOfflineConfig(String deviceId, String name, String isOfflineSend, String json) {
        String path = DeviceBizConfigPath.DeviceControl.SETCONFIG;
        // The stored per-device flag takes precedence, and the isOfflineSend argument is used only
        // when nothing is stored for deviceId.
        final String v = offlineSendMapDevice.get(deviceId);
        return apiService.setConfig(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("source", name)
                .add("json", json)
                .add("isOfflineSend", v == null ? isOfflineSend : v)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 获取设备信息
     */
    public Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.GETDEVICEINFO;
        // Read-only lookup, sent unsigned with appType fixed to "1".
        return apiService.getDeviceInfo(path, new HetParamsMerge().add("appType", "1").add("deviceId", deviceId).setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<DeviceBean>>io_main());
    }

    /**
     * 获取配置信息
     */
    public Observable<ApiResult<Object>> getConfig(String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.GETCONFIG;
        return apiService.getConfig(path, new HetParamsMerge().add("deviceId", deviceId).setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<Object>>io_main());
    }

    /**
     * 获取运行状态
     */
    public Observable<ApiResult<Object>> getRun(String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.GETRUN;
        return apiService.getRun(path, new HetParamsMerge().add("deviceId", deviceId).setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<Object>>io_main());
    }

    public Observable<ApiResult<Object>> getRunNew(String deviceId) {
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/data/get";
        return apiService.getRunNew(path, new HetParamsMerge().add("deviceId", deviceId).setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<Object>>io_main());
    }

    /**
     * Signed request built on the versioned path; unlike the other methods, no scheduler
     * transformer is composed, so the caller decides which threads subscribe and observe.
     */
    public Observable<ApiResult<DeviceBean>> getDeviceInfoByDeviceId(String deviceId){
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/getDeviceInfo";
        HetParamsMerge paramsMerge = new HetParamsMerge().setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true)
                .add("appType", "1")
                .add("deviceId", deviceId);
        return apiService.getV5DeviceDetail(path,paramsMerge.getParams());
    }

    /**
     * Expects a Gson-parsed list of LinkedTreeMap items and returns the JSON of the "data" entry
     * of the first item whose tslType is the string "properties". For
     * [{"tslType":"events"},{"tslType":"properties","data":{"mode":"auto"}}] it returns
     * {"mode":"auto"}. It returns null when ob is not an ArrayList or no item matches.
     */
    public static String getRunFromNewApiResult(Object ob){
        if(ob instanceof ArrayList){
            ArrayList arrayList = (ArrayList) ob;
            for (Object item: arrayList) {
                // Items that are not maps are skipped rather than failing the scan.
                if(item instanceof LinkedTreeMap){
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap)item;
                    Object tslType = linkedTreeMap.get("tslType");
                    if(tslType instanceof  String){
                        if(TextUtils.equals((CharSequence) tslType,"properties")){
                            // Gson serialises a missing data entry as the text "null", not as a
                            // Java null.
                            return new Gson().toJson(linkedTreeMap.get("data"));
                        }
                    }
                }
            }
        }
        return  null;
    }

    public Observable<ApiResult<Object>> getErrorData(String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.GETERRORDATA;
        return apiService.getErrorData(path, new HetParamsMerge().add("deviceId", deviceId)
                .setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<Object>>io_main());
    }



    /**
     * @param deviceId 设备keyId
     * @param data 蓝牙数据
     */
    public Observable<ApiResult<String>> uploadBleData(String deviceId,String data){
        // Sends the data as an ordinary string parameter, unsigned; the byte-array overload below
        // uses a multipart request instead.
        String path = DeviceBizConfigPath.DeviceControl.UPLOADBLEDATA;
        return apiService.uploadBleData(path, new HetParamsMerge()
                .add("deviceId",deviceId)
                .add("data",data)
                .setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 以文件形式上传蓝牙数据,需附带dataType
     * @param data 蓝牙数据
     */
    public Observable<ApiResult<String>> uploadBleData(String deviceId,byte[] data,int dataType){
        String path = DeviceBizConfigPath.DeviceControl.UPLOADBLEDATA2;
        // Multipart form: deviceId and dataType go as text parts, with dataType as its decimal
        // string, and the raw bytes go as an application/octet-stream part. The request is signed.
        HetParamsMerge hetParamsMerge = new HetParamsMerge()
                .addPart("deviceId",deviceId)
                .addPart("dataType",dataType+"")
                .addBytes("application/octet-stream","file","data",data)
                .accessToken(true).sign(true).timeStamp(true);
        return apiService.uploadBleData(path, hetParamsMerge.buildParts())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 获取设备授权用户列表
     */
    public Observable<ApiResult<List<DeviceAuthUserBean>>> getDeviceAuthUser(String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.GETDEVICEAUTHUSER;
        return apiService.getDeviceAuthUser(path, new HetParamsMerge().add("deviceId", deviceId).setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<List<DeviceAuthUserBean>>>io_main());
    }

    /**
     * 根据账号获取用户信息
     */
    public Observable<ApiResult<DeviceShareUserBean>> getUserByAccount(String account, String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.GETUSERBYACCOUNT;
        // A server-side config entry for this key replaces the default path and also changes which
        // parameters are sent below.
        AppNetDelegate.ApiConfig config = AppNetDelegate.getApiConfig("user/getUserByAccount");
        if(config!=null){
            path = config.getPath();
        }

        HetParamsMerge get = new HetParamsMerge().add("account", account)
                .setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true);
        // deviceId is sent only on the default path; with a config entry only the account is sent.
        if(config==null){
            get.add("deviceId",deviceId);
        }
        return apiService.getUserByAccount(path, get.getParams()).compose(RxSchedulers.<ApiResult<DeviceShareUserBean>>io_main());
    }

    /** 设备邀请
     */
    public Observable<ApiResult<String>> invite(String account, String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.INVITE;
        // A config entry for this key can override the path and also decides whether the GET
        // variant is used below.
        AppNetDelegate.ApiConfig config = AppNetDelegate.getApiConfig("device/auth/invite");
        if(config!=null){
            path = config.getPath();
        }

        HetParamsMerge get = new HetParamsMerge().add("account", account)
                .add("deviceId", deviceId)
                .setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true);
        // Only when a config entry exists and says GET does the request go through inviteByGet,
        // with signget switched on; otherwise it goes through invite.
        if(config!=null&&config.isGet()){
            get.signget(true);
            return apiService.inviteByGet(path, get.getParams()).compose(RxSchedulers.<ApiResult<String>>io_main());
        }
        return apiService.invite(path, get.getParams()).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 删除设备授权用户
     */
    public Observable<ApiResult<String>> del(String userId, String deviceId) {
        String path = DeviceBizConfigPath.DeviceControl.DEL;
        // Removing an authorised user is a signed request that carries both the userId and the
        // deviceId.
        return apiService.del(path, new HetParamsMerge()
                .add("userId", userId)
                .add("deviceId", deviceId)
               .setPath(path).isHttps(true)
                .sign(true).accessToken(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }


    /**
     * 获取数字孪生数据
     */
    public Observable<DigitalBean> getDeviceConfig(String productId) {
        String path = DeviceBizConfigPath.DeviceControl.GET_DIGITAL_PATH;
        // productId is sent under the "name" key, without an access token and with signget(false)
        // rather than sign.
        return apiService.getDigitalValue(path, new HetParamsMerge()
                .add("name", productId)
                .setPath(path).isHttps(true)
                .signget(false).accessToken(false).timeStamp(true).getParams())
                .compose(RxSchedulers._io_main());
    }

    public Observable<ProtocolResponse> getPhysicalModel(int productId) {
        // The same combined string, the version prefix plus the fixed suffix, is passed both as
        // the Retrofit path and to setPath. This is the one request here that sets needAppId, and
        // productId is sent as its decimal string.
        String deviceControl = "/" + AppNetDelegate.getHttpVersionV5x();
        String path = "/app/api/product/physicalModel/get";
        return apiService.getPhysicalModel(deviceControl+path, new HetParamsMerge()
                .setPath(deviceControl+path)
                .needAppId(true)
                .isHttps(true)
                .sign(true).accessToken(true).timeStamp(true)
                .add("productId",String.valueOf(productId))
                .getParams())
                .compose(RxSchedulers.<ProtocolResponse>io_main());
    }
}
