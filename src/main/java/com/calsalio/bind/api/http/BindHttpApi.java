/*
 * Exposes the server endpoints used to look up, bind and configure devices and to fetch the
 * product catalog, each as an RxJava Observable of a Gson-typed ApiResult. Each request method
 * builds a HetParamsMerge, adds its form fields, sets the path plus the https, sign or signget,
 * accessToken and timeStamp flags, and hands host, path, the resulting map and a TypeToken type to
 * a fresh HeTHttpApi get or post. Two methods take callbacks instead: one bindNew overload
 * re-posts until a device ID arrives or time runs out, and getDeviceType chains the user-info call
 * into the hot device-type call. State shared across calls is the static data-version override
 * plus the per-user DevAllBean read by getDataVersion. For some endpoints
 * AppNetDelegate.getApiConfig can replace the path and switch POST to GET.
 */
package com.calsalio.bind.api.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.model.PagerApiResult;
import com.calsalio.bind.bean.BindStatusBean;
import com.calsalio.bind.bean.ParamValueBean;
import com.calsalio.bind.bean.RouterBean;
import com.calsalio.bind.bean.UserInfoBean;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevAllBrandBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.util.Const;
import com.calsalio.bind.util.TimeUtils;
import com.calsalio.log.Logc;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ServerInfoBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds no per-instance state because its only fields are static, so the singleton is only an
 * access point for the request builders below.
 */
public class BindHttpApi {
    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static BindHttpApi instance = null;

    private BindHttpApi() {
    }

    /**
     * Tests for null, then tests again while holding the class lock, so a thread that waited for
     * the lock finds the object already set and does not create a second one.
     */
    public static BindHttpApi getInstance() {
        if (instance == null) {
            synchronized (BindHttpApi.class) {
                if (instance == null) {
                    instance = new BindHttpApi();
                }

            }
        }
        return instance;
    }


    /**
     * Converts the numeric product ID to its decimal string and delegates, so both overloads hit
     * the same endpoint with identical fields.
     */
    public Observable<ApiResult<BindStatusBean>> deviceBindStatus(int productId, String physicalAddr) {
        return deviceBindStatus(String.valueOf(productId), physicalAddr);

    }

    /**
     * Posts productId and physicalAddr to the v5x bind-status endpoint, and the Observable emits
     * the server's BindStatusBean wrapped in ApiResult.
     */
    public Observable<ApiResult<BindStatusBean>> deviceBindStatus(String productId, String physicalAddr) {
        // The path is rebuilt on every call from AppNetDelegate's version segment, and the same
        // string is both set on the builder and passed to post.
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/bind/status";
        HetParamsMerge params = new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .add("productId", productId)
                .add("physicalAddr", physicalAddr)
                ;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, params.getParams(), new TypeToken<ApiResult<BindStatusBean>>() {
        }.getType());

    }

    /**
     * Posts a device ID with an integer type code to the config/setByType endpoint. The type is
     * sent as its decimal string, so 1 becomes "1", and the response data is decoded as a list of
     * strings.
     */
    public Observable<ApiResult<List<String>>> deviceConfigSetByType(String deviceId,int type) {
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/config/setByType";
        HetParamsMerge params = new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .add("type", String.valueOf(type))
                .add("deviceId", deviceId)
                ;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, params.getParams(), new TypeToken<ApiResult<List<String>>>() {
        }.getType());
    }

    /**
     * Gateway start is expressed only as type code 1 to deviceConfigSetByType; the stop call
     * differs only in using 2.
     */
    public Observable<ApiResult<List<String>>> gatewayStartFindSubDevice(String deviceId) {
        return deviceConfigSetByType(deviceId,1);
    }

    /**
     * Same request as the start call, with type code 2.
     */
    public Observable<ApiResult<List<String>>> gatewayStopFindSubDevice(String deviceId) {
        return deviceConfigSetByType(deviceId,2);
    }

    /**
     * Posts the device ID with a fixed appType of "1" and decodes the answer as a single
     * DeviceBean.
     */
    public Observable<ApiResult<DeviceBean>> getDeviceInfoByDeviceId(String deviceId) {
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/getDeviceInfo";
        HetParamsMerge params = new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .add("appType", "1")
                .add("deviceId", deviceId)
                ;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, params.getParams(), new TypeToken<ApiResult<DeviceBean>>() {
        }.getType());

    }

    /**
     * 获取用户设备列表
     *
     * @return
     */
    public Observable<PagerApiResult<DeviceBean>> getDeviceListNew() {
        // Convenience form that asks for page index 1.
        return getDeviceListNew(1);
    }

    /**
     * Posts appType and the page index to the GETBIND_NEW path and decodes a paged DeviceBean
     * result. The page index is sent as a decimal string, so 3 becomes "3".
     */
    public Observable<PagerApiResult<DeviceBean>> getDeviceListNew(int pageIndex) {
        String path = Const.Path.GETBIND_NEW;
        HetParamsMerge param = new HetParamsMerge()
                .add("appType", "1")
                .add("pageIndex", String.valueOf(pageIndex))

                ;
        // Fields are added before setPath and the flags, and getParams is the last call in the
        // chain, so the map handed to post is built after every field and flag has been set on the
        // builder.
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, param.setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), new TypeToken<PagerApiResult<DeviceBean>>() {
        }.getType());
    }

    /**
     * 获取用户设备列表
     *
     * @return
     */
    public Observable<ApiResult<List<DeviceBean>>> getDeviceList() {
        // Unlike the paged call, this one uses GET with signget rather than sign, sends version
        // "1.1", and returns the whole list in one ApiResult.
        String path = Const.Path.GETBIND;
        HetParamsMerge param = new HetParamsMerge()
                .add("appType", "1")
                .add("version", "1.1")

                ;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, param.setPath(path)
                .isHttps(true)
                .signget(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), new TypeToken<ApiResult<List<DeviceBean>>>() {
        }.getType());
    }

    /**
     * 获取用户设备列表
     *
     * @return
     */
    public Observable<ApiResult<List<DeviceBean>>> getDeviceList(String version) {
        // Same GET request as the no-argument form, but the caller's version string replaces
        // "1.1".
        String path = Const.Path.GETBIND;
        HetParamsMerge param = new HetParamsMerge()
                .add("appType", "1")
                .add("version", version)

                ;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, param.setPath(path)
                .isHttps(true)
                .signget(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), new TypeToken<ApiResult<List<DeviceBean>>>() {
        }.getType());
    }

    /**
     * Posts a JSON configuration string for a device. deviceId and json are each left out of the
     * form when null or empty, so a call with both empty still posts the source field alone.
     */
    public Observable<ApiResult> configSet(String deviceId, String value) {
        String path = Const.Path.CONF_SET_PATH;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceId)) {
            param.add("deviceId", deviceId);
        }
        if (!TextUtils.isEmpty(value)) {
            param.add("json", value);
        }
        // source is added unconditionally with a fixed value, after the optional fields.
        param.add("source", "4");
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true)
                .sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<RouterBean>>() {
                }.getType());
    }

    /**
     * @param mac
     * @param productId
     * @return
     */
    public Observable<ApiResult<RouterBean>> authDevice(String mac, String productId) {
        // Posts mac and productId to the auth-device path, sending each only when non-empty, and
        // decodes the result as a RouterBean.
        String path = Const.Path.GET_AUTHDEVICE_PATH;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(mac)) {
            param.add("mac", mac);
        }
        if (!TextUtils.isEmpty(productId)) {
            param.add("productId", productId);
        }
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true)
                .sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<RouterBean>>() {
                }.getType());
    }

    /**
     * 绑定设备时,提交设备信息给接口 里面有个设备ID
     *
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(DevProductBean productBean) {
        // Builds one of two field sets depending on the bean's product ID and posts it to
        // BIND_PATH. productBean must be non-null because its getters are called without a check.
        HetParamsMerge params = new HetParamsMerge();
        // A product ID of 0 selects the descriptive form, which identifies the device by bindType,
        // brand, type, subtype and protocol numbers. Any other ID, for example 42, takes the else
        // branch and sends productId "42" with deviceId and version "1.1" instead.
        if (productBean.getProductId() == 0) {
            params.add("bindType", String.valueOf(productBean.getBindType()));
            // timeZone comes from TimeUtils.getTimeZoneDiff at request time, and both branches add
            // it.
            params.add("timeZone", TimeUtils.getTimeZoneDiff());
            params.add("mac", productBean.getDeviceMacAddr());
            params.add("deviceBrandId", String.valueOf(productBean.getBrandId()));
            params.add("deviceSubtypeId", String.valueOf(productBean.getDeviceSubtypeId()));
            params.add("deviceTypeId", String.valueOf(productBean.getDeviceTypeId()));
            params.add("protocol", String.valueOf(productBean.getProtocolVersion()));
            // Only a null bind code is skipped here, so an empty string is still sent; the
            // bindType overload below drops empty codes as well.
            if (productBean.getBindCode() != null) {
                params.add("bindCode", productBean.getBindCode());
            }

        } else {
            params.add("productId", String.valueOf(productBean.getProductId()));
            params.add("timeZone", TimeUtils.getTimeZoneDiff());
            // A null or empty device ID becomes "", so the deviceId field is present in this
            // branch in every case.
            params.add("deviceId", TextUtils.isEmpty(productBean.getDeviceId()) ? "" : productBean.getDeviceId());
            params.add("mac", productBean.getDeviceMacAddr());
            params.add("version", "1.1");
            if (productBean.getBindCode() != null) {
                params.add("bindCode", productBean.getBindCode());
            }
        }

        String path = Const.Path.BIND_PATH;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, params.setPath(path).isHttps(true)
                .sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }

    /**
     * 带绑定码绑定设备时,提交设备信息给接口
     *
     * @param productId
     * @param deviceMacAddr
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bindForBindCode(String productId, String deviceMacAddr, String
            bindCode) {
        // Adds all five fields unconditionally, with version "1.1", whatever the argument values
        // are, and posts them to BIND_PATH.
        HetParamsMerge params = new HetParamsMerge();
        params.add("productId", productId);
        params.add("timeZone", TimeUtils.getTimeZoneDiff());
        params.add("mac", deviceMacAddr);
        params.add("version", "1.1");
        params.add("bindCode", bindCode);

        String path = Const.Path.BIND_PATH;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, params.setPath(path).isHttps(true)
                .sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }


    /**
     * 绑定设备
     *
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(final int productId, String mac, String imei) {
        String path = Const.Path.BIND_PATH;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        // mac and imei are each optional and added only when non-empty. productId, version "1.1"
        // and timeZone are always added, with the int productId converted to its decimal string.
        if (!TextUtils.isEmpty(mac)) {
            hetParamsMerge.add("mac", mac);
        }
        if (!TextUtils.isEmpty(imei)) {
            hetParamsMerge.add("imei", imei);
        }

        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, hetParamsMerge.add("productId", String.valueOf
                (productId)).add("version", "1.1").add("timeZone", TimeUtils.getTimeZoneDiff()).setPath(path)
                .isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }

    /**
     * 绑定设备
     *
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(String mac, String productId, String deviceId) {
        // This variant sends mac, productId, deviceId and version without a timeZone field and
        // performs no emptiness checks.
        String path = Const.Path.BIND_PATH;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, new HetParamsMerge().add("mac", mac).add
                ("productId", productId).add("deviceId", deviceId).add("version", "1.1").setPath(path)
                .isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }

    /**
     * Posts the descriptive bind form from separate arguments rather than from a DevProductBean.
     * The five ints are sent as decimal strings, so protoVer 2 becomes "2".
     */
    public Observable<ApiResult<BindSucessBean>> bind(int bindType, String mac, int brandId, int devTypeId, int
            devSubTypeId, int protoVer, String bindCode) {
        String path = Const.Path.BIND_PATH;
        HetParamsMerge hetParamsMerge = new HetParamsMerge();
        hetParamsMerge.add("bindType", String.valueOf(bindType));
        hetParamsMerge.add("timeZone", TimeUtils.getTimeZoneDiff());
        hetParamsMerge.add("mac", mac);
        hetParamsMerge.add("deviceBrandId", String.valueOf(brandId));
        hetParamsMerge.add("deviceSubtypeId", String.valueOf(devSubTypeId));
        hetParamsMerge.add("deviceTypeId", String.valueOf(devTypeId));
        hetParamsMerge.add("protocol", String.valueOf(protoVer));
        // Null and empty bind codes are both omitted here.
        if (!TextUtils.isEmpty(bindCode)) {
            hetParamsMerge.add("bindCode", bindCode);
        }

        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, hetParamsMerge.setPath(path).isHttps(true)
                .sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }

    /**
     * 绑定设备
     *
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bind(String productId, String mac) {
        // Posts mac, productId, version "1.1" and timeZone to BIND_PATH with no checks on empty
        // values.
        String path = Const.Path.BIND_PATH;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, new HetParamsMerge().add("mac", mac).add
                ("productId", productId).add("version", "1.1").add("timeZone", TimeUtils.getTimeZoneDiff()).setPath
                (path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }

    /**
     * 绑定设备
     *
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bindNew(String productId, String mac) {
        // Targets BIND_PATH_NEW and sends the address under the key physicalAddr rather than mac;
        // the other fields match bind(productId, mac).
        String path = Const.Path.BIND_PATH_NEW;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, new HetParamsMerge().add("physicalAddr", mac).add
                ("productId", productId).add("version", "1.1").add("timeZone", TimeUtils.getTimeZoneDiff()).setPath
                (path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }

    /**
     * 注册码绑定
     *
     * @param productId
     * @param physicalAddr
     * @param registerCode
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> codeBind(String productId, String physicalAddr, String
            registerCode) {
        // Posts physicalAddr, registerCode and productId to CODE_BIND without adding a version or
        // timeZone field.
        String path = Const.Path.CODE_BIND;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, new HetParamsMerge()
                .add("physicalAddr", physicalAddr)
                .add("registerCode", registerCode)
                .add("productId", productId).setPath(path).isHttps(true).sign(true).accessToken
                        (true).timeStamp(true)
                        .getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }

    /**
     * 绑定设备
     *
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bindNew(String productId, String mac, String bindId) {
        // Same form as the two-argument bindNew, plus a bindId request header supplied by the
        // caller.
        String path = Const.Path.BIND_PATH_NEW;
        // Headers go in a separate map passed to the post overload that accepts headers, so bindId
        // is not in the parameter map built by HetParamsMerge.
        Map<String, Object> headersMap = new HashMap<>();
        headersMap.put("bindId", bindId);
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, new HetParamsMerge().add("physicalAddr", mac).add
                ("productId", productId).add("version", "1.1").add("timeZone", TimeUtils.getTimeZoneDiff()).setPath
                (path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), headersMap, new
                TypeToken
                <ApiResult<BindSucessBean>>() {
        }.getType());
    }

    /**
     * 绑定设备
     *
     * @return
     */
    public void bindNew(String productId, String mac, int timeoutSeconds, Action1<ApiResult<BindSucessBean>> onNext,
                        Action1<Throwable> onError) {
        // The uptime in milliseconds at the first attempt is used twice: as the bindId header on
        // every retry and as the start time for the timeout check. uptimeMillis does not jump when
        // the wall clock is changed.
        long bindId = SystemClock.uptimeMillis();
        String.valueOf(bindId);
        // Returns as soon as the first request is subscribed; results arrive later through onNext
        // or onError.
        bindNewWithBindId(productId, mac, bindId, timeoutSeconds, onNext, onError);
    }

    // 重复请求，直到返回设备ID或超时
    private void bindNewWithBindId(final String productId, final String mac, final long bindId, final int
            timeoutSeconds,
                                   final Action1<ApiResult<BindSucessBean>> onNext, final Action1<Throwable> onError)
    {
        // Each call issues one post, and its callbacks either finish or call this method again
        // with the same arguments. The retries therefore form a chain of separate subscriptions
        // that share one bindId and one deadline.
        String path = Const.Path.BIND_PATH_NEW;
        HeTHttpApi hetHttpApi = new HeTHttpApi();
        Map<String, Object> headersMap = new HashMap<>();
        // The header value is the long start time itself, unchanged across retries.
        headersMap.put("bindId", bindId);

        hetHttpApi.post(AppGlobalHost.getHost(), path, new HetParamsMerge().add("physicalAddr", mac).add
                ("productId", productId).add("version", "1.1").add("timeZone", TimeUtils.getTimeZoneDiff()).setPath
                (path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), headersMap, new
                TypeToken
                <ApiResult<BindSucessBean>>() {
        }.getType()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result ->
        {
            // Success needs all four conditions: isOk, non-null data, data that is a
            // BindSucessBean, and a non-null device ID in that bean. An OK answer with a null
            // device ID counts as not yet bound and falls through to the retry branch.
            if (result instanceof ApiResult && ((ApiResult) result).isOk() && ((ApiResult) result).getData() !=
                    null && ((ApiResult) result)
                    .getData() instanceof BindSucessBean && ((BindSucessBean) ((ApiResult) result).getData()).getDeviceId
                    () != null) {
                // Both callbacks may be null; with a null onNext, success ends the chain without
                // notifying anyone.
                if (onNext != null) {
                    onNext.call((ApiResult) result);
                }
            } else {
                // Elapsed time is compared in milliseconds against timeoutSeconds times 1000 as a
                // long. With timeoutSeconds 30, an attempt ending 30001 ms after the start reports
                // "Time out", while one ending at 29000 ms posts again at once with no delay.
                if ((SystemClock.uptimeMillis() - bindId) > timeoutSeconds * 1000L) {
                    if (onError != null) {
                        onError.call(new Throwable("Time out"));
                    }
                } else {
                    // The retry is issued from the result callback, which observeOn places on the
                    // Android main thread, and it starts another post subscribed on the io
                    // scheduler.
                    bindNewWithBindId(productId, mac, bindId, timeoutSeconds, onNext, onError);
                }
            }
        }, throwable -> {
            // Network and parse errors are handled like an unsuccessful answer. The method retries
            // until the same deadline and then reports a single "Time out" Throwable, without
            // passing on the original error.
            if ((SystemClock.uptimeMillis() - bindId) > timeoutSeconds * 1000L) {
                if (onError != null) {
                    onError.call(new Throwable("Time out"));
                }
            } else {
                bindNewWithBindId(productId, mac, bindId, timeoutSeconds, onNext, onError);
            }
        });
    }


    /**
     * 绑定设备（C-Link连网的设备）
     *
     * @return
     */
    public Observable<ApiResult<BindSucessBean>> bindForCLink(String productId, String deviceIdentifier, String
            deviceParam) {
        // Uses BIND_PATH with version "1.2" and sends deviceIdentifier and deviceParam instead of
        // a MAC address.
        String path = Const.Path.BIND_PATH;
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, new HetParamsMerge()
                .add("deviceIdentifier", deviceIdentifier)
                .add("deviceParam", deviceParam)
                .add("productId", productId).add("version", "1.2").add("timeZone",
                        TimeUtils.getTimeZoneDiff()).setPath(path).isHttps(true)
                .sign(true).accessToken(true).timeStamp(true).getParams(),
                new TypeToken<ApiResult<BindSucessBean>>() {
                }.getType());
    }


    /**
     * 获取绑定服务配置信息
     *
     * @return
     */
    public Observable<ApiResult<ServerInfoBean>> getBindConfig() {
        // GETs the bind service configuration without adding any fields of its own, and decodes it
        // as a ServerInfoBean.
        String path = Const.Path.GET_BIND_CONFIG_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge().setPath(path)
                .isHttps(true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<ServerInfoBean>>() {
                }
                        .getType());
    }

    /**
     * 通过设备地址查询数据
     *
     * @return
     */

    public Observable<ApiResult<Map>> getProductIdByMac(String mac) {
        // The address is sent under the plural key macs, and only when non-empty. The data is
        // decoded as a raw Map, so its keys and value types are left to the caller.
        String path = Const.Path.GET_GETPRODUCTIDBYMAC_PATH;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(mac)) {
            param.add("macs", mac);
        }
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, param.setPath(path)
                .isHttps(true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<Map>>() {
                }
                        .getType());
    }

    /**
     * 获取param
     *
     * @return
     */

    public Observable<ApiResult> getTest(String key) {
        // Queries the same parameter endpoint as getValueForKey with the fixed literal name "%%",
        // and declares a raw ApiResult return type.
        String path = Const.Path.GET_BIND_HTML5_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge().add("name", "%%").setPath
                (path)
                .isHttps
                        (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<ParamValueBean>>() {}
                .getType());
    }


    /**
     * 获取param
     *
     * @return
     */

    public Observable<ApiResult<ParamValueBean>> getValueForKey(String key) {
        // GETs the parameter whose name is key from GET_BIND_HTML5_PATH and decodes it as a
        // ParamValueBean.
        String path = Const.Path.GET_BIND_HTML5_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge().add("name", key).setPath
                (path)
                .isHttps
                        (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<ParamValueBean>>() {}
                .getType());
    }

    /**
     * 设置ble模块版本
     *
     * @return
     */

    public Observable<ApiResult> setBleVersion(DevProductBean deviceBean, String version, int type) {
        // Sends the raw version string as extVersion and its numeric form from
        // parseVersionFromString as mainVersion, so "V1.2.3" gives extVersion "V1.2.3" and
        // mainVersion "123". The device ID and brand come from deviceBean, which must be non-null.
        String path = Const.Path.SET_BLE_VERSION_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge()
                .add("deviceId", deviceBean.getDeviceId())
                .add("extVersion", version)
                .add("mainVersion", parseVersionFromString(version))
                .add("versionType", String.valueOf(type))
                .add("deviceBrandId", String.valueOf(deviceBean.getBrandId()))
                .setPath
                        (path).isHttps
                        (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<ParamValueBean>>() {}
                .getType());
    }

    /**
     * 设置ble模块版本
     *
     * @return
     */

    public Observable<ApiResult> setBleVersion(String deviceId, int brandId, String version, int type) {
        // Same GET as the bean overload, with the device ID and brand passed directly, and the
        // response is decoded as a plain ApiResult.
        String path = Const.Path.SET_BLE_VERSION_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("extVersion", version)
                .add("mainVersion", parseVersionFromString(version))
                .add("versionType", String.valueOf(type))
                .add("deviceBrandId", String.valueOf(brandId))
                .setPath
                        (path).isHttps
                        (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult>() {}
                .getType());
    }

    /**
     * Turns a version string into a plain integer string by keeping at most the first six
     * characters and then removing dots and capital V. "V1.2.3" becomes "123", and "V1.0.10" is
     * cut to "V1.0.1" and becomes "101".
     */
    private String parseVersionFromString(String versionOnMcu) {
        int version = 0;
        try {
            // The cut happens before the dots are removed, so dots and the V count toward the six
            // characters.
            if (versionOnMcu.length() > 6) {
                versionOnMcu = versionOnMcu.substring(0, 6);
            }
            // 替换 . V
            versionOnMcu = versionOnMcu.replaceAll("\\.", "");
            // Only uppercase V is removed, so "v1.2" leaves "v12", which fails to parse and yields
            // "0".
            versionOnMcu = versionOnMcu.replace("V", "");
            // Parsing drops leading zeros, so "01.02" becomes "0102" and then 102.
            version = Integer.parseInt(versionOnMcu);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // The return in finally replaces any exception thrown in the try, so input that is not
            // a number, or a null argument, gives "0" instead of throwing.
            return String.valueOf(version);
        }
    }


    /**
     * 获取param
     *
     * @return
     */

    public Observable<ApiResult<ParamValueBean>> getParamValue() {
        // Fetches the parameter named "html5" with a request identical to getDevGuideUrl's.
        String path = Const.Path.GET_BIND_HTML5_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge().add("name", "html5").setPath
                (path)
                .isHttps
                        (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<ParamValueBean>>() {}
                .getType());
    }


    /**
     * 获取产品信息
     *
     * @return
     */

    public Observable<ApiResult<DevProductBean>> getProductByBarCode(String barCode) {
        // GETs product details for a bar code and omits the barCode field when the code is null or
        // empty.
        String path = Const.Path.GET_BIND_PRODUCT_CODE_PATH;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(barCode)) {
            param.add("barCode", barCode);
        }
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, param.setPath(path)
                .isHttps
                        (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<DevProductBean>>() {}
                .getType());
    }


    /**
     * 获取产品信息
     *
     * @return
     */

    public Observable<ApiResult<DevProductBean>> getProductByIdOrCode(String productId, String code) {
        // Looks up a product by ID, by device code or by both. Each field is sent only when
        // non-empty, and the code goes under the key deviceCode.
        String path = Const.Path.GET_BIND_PRODUCT_CODE_PATH;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(productId)) {
            param.add("productId", productId);
        }
        if (!TextUtils.isEmpty(code)) {
            param.add("deviceCode", code);
        }

        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, param.setPath
                (path).isHttps
                (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<DevProductBean>>() {}
                .getType());
    }


    /**
     * 查询设备绑定状态
     *
     * @return
     */
    public Observable<ApiResult<DeviceBean>> getBindState(String deviceId) {
        // GETs the bind state of one device with version "1.1" and decodes it as a DeviceBean.
        String path = Const.Path.GET_BIND_STATE_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge().add("deviceId", deviceId).add
                ("version", "1.1").setPath(path).isHttps(true)
                .signget
                        (true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<DeviceBean>>() {}
                .getType());
    }

    /**
     * 获取入网引导
     *
     * @return
     */
    public Observable<ApiResult<ParamValueBean>> getDevGuideUrl() {
        // Same request as getParamValue, using the name "html5".
        String path = Const.Path.GET_BIND_HTML5_PATH;
        return new HeTHttpApi().get(AppGlobalHost.getHost(), path, new HetParamsMerge()
                .add("name", "html5")
                .setPath(path)
                .isHttps
                        (true).signget(true).accessToken(true).timeStamp(true).getParams(), new
                TypeToken<ApiResult<ParamValueBean>>() {}
                .getType());
    }

    /**
     * While non-null, this public static value replaces the cached data version that
     * getDeviceListByHot sends; while null, the per-user cache is used. Every caller in the
     * process shares it.
     */
    public static String sGetDeviceTypeAndHotDataVersion = null;

    /**
     * Reads the DevAllBean stored for userId and returns its data version as a string, or "0" when
     * nothing is stored; a stored version of 12 gives "12".
     */
    private String getDataVersion(String userId) {
        String dataVersion = "0";
        DevAllBean devAllBean = DevAllBean.getData(userId);
        if (devAllBean == null) {
            dataVersion = "0";
        } else {
            dataVersion = String.valueOf(devAllBean.getDataVersion());
        }
        return dataVersion;
    }


    /**
     * Fetches the current user's profile. Path and method come from the "user/get" entry of
     * AppNetDelegate's API config when there is one; otherwise the USER_INFO constant and POST are
     * used.
     */
    public Observable<ApiResult<UserInfoBean>> getUserInfo() {
        HeTHttpApi hetHttpApi = new HeTHttpApi();
        String path = com.calsalio.bind.util.Const.Path.USER_INFO;
        AppNetDelegate.ApiConfig config = AppNetDelegate.getApiConfig("user/get");
        if (config != null) {
            path = config.getPath();
        }
        HetParamsMerge paramsMerge = new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true);

        // signget is turned on only in the GET branch, after sign(false) and before getParams
        // builds the map, so the POST branch goes out with sign(false) and no signget call.
        if (config != null && config.isGet()) {
            paramsMerge.signget(true);
            return hetHttpApi.get(AppGlobalHost.getHost(), path, paramsMerge.getParams(), new
                    TypeToken<ApiResult<UserInfoBean>>() {}
                    .getType());
        } else {
            return hetHttpApi.post(AppGlobalHost.getHost(), path, paramsMerge.getParams(), new TypeToken<ApiResult<UserInfoBean>>() {
            }
                    .getType());
        }
    }


    /**
     * GETs the device-type list for a user and sends the cached data version from getDataVersion,
     * so a user with nothing cached sends "0".
     */
    public Observable<ApiResult<DevAllBean>> getDeviceList1(String userId) {
        HeTHttpApi hetHttpApi = new HeTHttpApi();
        String path = com.calsalio.bind.util.Const.Path.DEVICETYPE_PATH;
        return hetHttpApi.get(AppGlobalHost.getHost(), path, new HetParamsMerge()
                .add("appType", "1")
                .add("dataVersion", getDataVersion(userId))
                .setPath(path)
                .isHttps(true)
                .signget(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams(), new
                TypeToken<ApiResult<DevAllBean>>() {}
                .getType());
    }


    /**
     * Requests device types together with hot items. As in getUserInfo, a
     * "device/getDeviceTypeAndHot" config entry can replace the path and select GET, and fixConfig
     * receives that config, which may be null.
     */
    public Observable<ApiResult<DevAllBean>> getDeviceListByHot(String userId) {
        HeTHttpApi hetHttpApi = new HeTHttpApi();
        String path = com.calsalio.bind.util.Const.Path.DEVICETYPE_HOT_PATH;
        AppNetDelegate.ApiConfig config = AppNetDelegate.getApiConfig("device/getDeviceTypeAndHot");
        if (config != null) {
            path = config.getPath();
        }

        // The static override takes precedence over the per-user cache: with
        // sGetDeviceTypeAndHotDataVersion set to "5", "5" is sent even if the stored DevAllBean
        // holds 3.
        HetParamsMerge paramsMerge = new HetParamsMerge()
                .add("appType", "1")
                .add("dataVersion", sGetDeviceTypeAndHotDataVersion == null ? getDataVersion(userId) :
                        sGetDeviceTypeAndHotDataVersion)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .fixConfig(config);

        // The GET branch turns on signget, while the POST branch keeps sign(false); each branch
        // logs which method it chose.
        if (config != null && config.isGet()) {
            Logc.d("Using GET for API device/getDeviceListByHot");
            paramsMerge.signget(true);
            return hetHttpApi.get(AppGlobalHost.getHost(), path, paramsMerge.getParams(), new
                    TypeToken<ApiResult<DevAllBean>>() {
                    }
                            .getType());
        } else {
            Logc.d("Using POST for API device/getDeviceListByHot");
            return hetHttpApi.post(AppGlobalHost.getHost(), path, paramsMerge.getParams(), new TypeToken<ApiResult<DevAllBean>>() {
            }
                    .getType());
        }
    }


    /**
     * Runs two requests in sequence, user info and then getDeviceListByHot with that user's ID,
     * and reports only through action1. Each failure is turned into an ApiResult rather than sent
     * to an error callback, and action1 must be non-null because it is called without a check.
     */
    public void getDeviceType(final Action1<ApiResult<DevAllBean>> action1) {
        getUserInfo().subscribe(new Action1<ApiResult<UserInfoBean>>() {
            @Override
            public void call(ApiResult<UserInfoBean> beanApiResult) {

                // A null result is passed on as null rather than wrapped, so action1 must accept
                // null.
                if (beanApiResult == null) {
                    action1.call(null);
                    return;
                }

                // Only code 0 with data present goes on to the second request; any other code, or
                // code 0 with null data, is reported with that code and message.
                if (beanApiResult.getCode() == 0 && beanApiResult.getData() != null) {

                    UserInfoBean userInfoBean = beanApiResult.getData();

                    getDeviceListByHot(userInfoBean.getUserId()).subscribe(new Action1<ApiResult<DevAllBean>>() {
                        @Override
                        public void call(ApiResult<DevAllBean> beanApiResult) {
                            if (beanApiResult == null) {
                                action1.call(null);
                                return;
                            }

                            // A nonzero code is copied into a new ApiResult that carries only the
                            // code and message, so no data from the failed response is passed on.
                            if (beanApiResult.getCode() != 0) {
                                ApiResult<DevAllBean> devAllBeanApiResult = new
                                        ApiResult<>();
                                devAllBeanApiResult.setCode(beanApiResult.getCode());
                                devAllBeanApiResult.setMsg(beanApiResult.getMsg());

                                action1.call(devAllBeanApiResult);

                            } else {
                                action1.call(beanApiResult);
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                            // An error thrown by the device-type request becomes code -1 with the
                            // Throwable's message, which may be null.
                            ApiResult<DevAllBean> devAllBeanApiResult = new
                                    ApiResult<>();
                            devAllBeanApiResult.setCode(-1);
                            devAllBeanApiResult.setMsg(throwable.getMessage());

                            action1.call(devAllBeanApiResult);
                        }
                    });
                } else {
                    // Wraps the user-info failure as a DevAllBean result, so action1 sees one
                    // result type on every path; code 0 with null data arrives as code 0 with no
                    // data set.
                    ApiResult<DevAllBean> devAllBeanApiResult = new
                            ApiResult<>();
                    devAllBeanApiResult.setCode(beanApiResult.getCode());
                    devAllBeanApiResult.setMsg(beanApiResult.getMsg());

                    action1.call(devAllBeanApiResult);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                // Errors from the user-info request also become code -1 with the Throwable's
                // message.
                ApiResult<DevAllBean> devAllBeanApiResult = new ApiResult<>();
                devAllBeanApiResult.setCode(-1);
                devAllBeanApiResult.setMsg(throwable.getMessage());

                action1.call(devAllBeanApiResult);
            }
        });

    }


    /**
     * Posts to the v5x getRelaProductsByBrandName path without adding form fields of its own and
     * decodes a list of DevAllBrandBean.
     */
    public Observable<ApiResult<List<DevAllBrandBean>>> getProductListByBrand() {
        String apiName = "device/getRelaProductsByBrandName";
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/" + apiName;
        Map<String, String> params = new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        Type type = new TypeToken<ApiResult<List<DevAllBrandBean>>>() {}.getType();
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, params, type);

    }

    /**
     * Posts to the v5x getDeviceType path with dataVersion fixed at "0", so it uses neither the
     * per-user cache nor the static override that getDeviceListByHot reads.
     */
    public Observable<ApiResult<DevAllBean>> getProductListByCategory()
    {
        String apiName = "device/getDeviceType";
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/" + apiName;
        Map<String, String> params = new HetParamsMerge()
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .add("dataVersion", "0")
                .getParams();

        Type type = new TypeToken<ApiResult<DevAllBean>>() {}.getType();
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, params, type);
    }


}
