/*
 * Implements the host's HTTP callback interface by subscribing to BindHttpApi observables and
 * turning each ApiResult into IHttpCallback calls. Every public method follows one contract. A
 * null result fails with code 1, and a server code other than 0 fails with that code and the
 * server message. A stream error fails with -1 (2 in getBindState), and normal completion ends
 * with onComplete(). On code 0 most methods require non-null data and fail with code 1 when it is
 * missing, while setBleVersion and configSet pass the raw data through and getHetValueForKey
 * answers null. Because RxJava ends a stream with either onError or onCompleted, onComplete() is
 * not called after a stream error.
 */
package com.calsalio.bind.api.http;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.bean.ParamValueBean;
import com.calsalio.bind.util.WebUrlUtil;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.module.util.Logc;

import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class SampleHeTHttpApi extends SampleHttpApi {

    private String parseVersionFromString(String value) {
        int result = 0;
        try {
            if (value.length() > 6) {
                value = value.substring(0, 6);
            }
            value = value.replaceAll("\\.", "");
            value = value.replace("V", "");
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return String.valueOf(result);
    }

    /**
     * Sends the device MAC with its protocol version, BLE version string and OTA type. The result
     * is untyped, so on code 0 getData() goes to onResponse() as it is, even when null.
     */
    @Override
    public void setBleVersion(String mac,int protoVer,String bleVersion,int bleOtaType,final  IHttpCallback httpCallback) {
        BindHttpApi.getInstance().setBleVersion(mac,protoVer,bleVersion,bleOtaType)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult response) {
                        if (null == response) {
                            httpCallback.onFailed(1, new Exception("response is null"));
                            return;
                        }

                        // Code 0 is the one success code; any other value is passed on unchanged,
                        // so a server code of 1003 reaches onFailed(1003, ...) carrying the
                        // server's message.
                        if (response.getCode() == 0) {
                            httpCallback.onResponse(response.getData());
                        } else {
                            httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // -1 marks any error raised by the observable itself, keeping it apart
                        // from server codes and from the local code 1.
                        httpCallback.onFailed(-1, throwable);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Runs only after the stream completes normally; after an error,
                        // onFailed(-1, ...) is the last call the callback gets.
                        httpCallback.onComplete();
                    }
                });

    }

    /**
     * Looks up a server-side value for the given key and answers with its string value rather than
     * the whole bean.
     */
    @Override
    public void getHetValueForKey(String key, final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().getValueForKey(key).subscribe(new Action1<ApiResult<ParamValueBean>>() {
            @Override
            public void call(ApiResult<ParamValueBean> response) {
                if (null == response) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if (response.getCode() == 0) {
                    ParamValueBean bean = response.getData();
                    // Unlike the bind methods, a code-0 result without data counts as success with
                    // a null value, so callers must handle onResponse(null).
                    if (null == bean) {
                        httpCallback.onResponse(null);
                        return;
                    }
                    httpCallback.onResponse(bean.getValue());

                } else {
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Binds a device by MAC, token number and bind code; on success only the device id taken from
     * the bean is returned, not the bean itself.
     */
    @Override
    public void bindForBindCode(String mac, String tokenNo, String bindCode, final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().bindForBindCode(mac,tokenNo,bindCode).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> response) {
                if(null==response){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(response.getCode()==0){
                    BindSucessBean bean=response.getData();
                    // Missing data on code 0 uses the same code 1 and message as a null result, so
                    // a caller cannot tell the two cases apart by code.
                    if(null==bean){
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    // The device id is passed on without a check, so a bean without an id still
                    // reports success.
                    httpCallback.onResponse(bean.getDeviceId());

                }else{
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Asks for the bind state of one device id and answers with the whole DeviceBean.
     */
    @Override
    public void getBindState(String deviceId, final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().getBindState(deviceId).subscribe(new Action1<ApiResult<com.calsalio.basic.model.DeviceBean>>() {
            @Override
            public void call(ApiResult<com.calsalio.basic.model.DeviceBean> response) {
                if(null==response){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(response.getCode()==0){
                    com.calsalio.basic.model.DeviceBean bean=response.getData();
                    if(null==bean){
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(bean);

                }else{
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // This is the one method whose stream errors use code 2 instead of -1, and it logs
                // before reporting.
                Logc.i("getBindState.Throwable");
                httpCallback.onFailed(2,throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });

    }

    /**
     * The brand id is turned into a string and passed before the MAC, the reverse of this method's
     * own parameter order; for example, brandId 15 is sent as "15".
     */
    @Override
    public void bind(String mac, int brandId,  final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().bind(String.valueOf( brandId), mac).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> response) {
                if(null==response){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(response.getCode()==0){
                    BindSucessBean bean=response.getData();
                    if(null==bean){
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    // The whole BindSucessBean goes to the caller, unlike bindForBindCode, which
                    // passes on only the device id.
                    httpCallback.onResponse(bean);

                }else{
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Binds by product id, MAC and softAddr, and answers with the whole BindSucessBean.
     */
    @Override
    public void bind(int productId, String mac, String softAddr,final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().bind(productId,mac,softAddr).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> response) {
                if(null==response){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(response.getCode()==0){
                    BindSucessBean bean=response.getData();
                    if(null==bean){
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(bean);

                }else{
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Forwards all seven values to BindHttpApi in the same order; the response handling matches
     * the other bind overloads.
     */
    @Override
    public void bind(int bindType, String subDeviceIdentifier, int brandId, int devTypeId, int devSubTypeId, int needCheckVersion, String eid, final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().bind( bindType,  subDeviceIdentifier,  brandId,  devTypeId,  devSubTypeId,  needCheckVersion,  eid).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> response) {
                if(null==response){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(response.getCode()==0){
                    BindSucessBean bean=response.getData();
                    if(null==bean){
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(bean);

                }else{
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Binds a sub-device by its type id and identifier together with the hub product id, with the
     * same success and failure handling as the bind overloads.
     */
    @Override
    public void bindForCLink(String subDeviceTypeId, String subDeviceIdentifier, String hubProductId, final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().bindForCLink( subDeviceTypeId,  subDeviceIdentifier,  hubProductId).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> response) {
                if(null==response){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(response.getCode()==0){
                    BindSucessBean bean=response.getData();
                    if(null==bean){
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(bean);

                }else{
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Fetches the bind configuration and answers with the ServerInfoBean; missing data on code 0
     * is a failure.
     */
    @Override
    public void getBindConfig(final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().getBindConfig().subscribe(new Action1<ApiResult<ServerInfoBean>>() {
            @Override
            public void call(ApiResult<ServerInfoBean> serverInfoBeanApiResult) {
                if(null==serverInfoBeanApiResult){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(serverInfoBeanApiResult.getCode()==0){
                    ServerInfoBean bean=serverInfoBeanApiResult.getData();
                    if(null==bean){
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(bean);

                }else{
                    httpCallback.onFailed(serverInfoBeanApiResult.getCode(), new Exception(serverInfoBeanApiResult.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Fetches a host value from the server, then builds the guide URL locally; devBean is not part
     * of the request and is used only when building the URL.
     */
    @Override
    public void getDevGuideUrl(Object devBean,final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().getDevGuideUrl().subscribe(new Action1<ApiResult<ParamValueBean>>() {
            @Override
            public void call(ApiResult<ParamValueBean> response) {
                if (null == response) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if (response.getCode() == 0) {
                    ParamValueBean bean = response.getData();
                    if (null == bean) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    // Only the bean is checked for null; whatever value it holds, null included,
                    // is used as the host.
                    final String host = bean.getValue();
                    // WebUrlUtil builds the URL from the host and devBean, and its result goes to
                    // onResponse() without a check.
                    String webUrl = WebUrlUtil.getDevGuedeUrl(host,devBean);
                    httpCallback.onResponse(webUrl);

                } else {
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Answers with the device list from the server as a List of DeviceBean.
     */
    @Override
    public void getDeviceList(final IHttpCallback httpCallback) {
        BindHttpApi.getInstance().getDeviceList().subscribe(new Action1<ApiResult<List<DeviceBean>>>() {
            @Override
            public void call(ApiResult<List<DeviceBean>> response) {
                if (null == response) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if (response.getCode() == 0) {
                    List<DeviceBean> bean = response.getData();
                    // Only a null list fails; an empty list counts as success and reaches
                    // onResponse().
                    if (null == bean) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(bean);

                } else {
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    /**
     * Sends a config string for one device id; as in setBleVersion, the untyped data is passed on
     * even when null.
     */
    @Override
    public void configSet(final String deviceId, final String config,final IHttpCallback httpCallback) {

        BindHttpApi.getInstance().configSet(deviceId,config).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult response) {
                if(null==response){
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if(response.getCode()==0){
                    // The data goes to the caller as it is on code 0, with no null check, so
                    // success may arrive with a null value.
                    httpCallback.onResponse(response.getData());

                }else{
                    httpCallback.onFailed(response.getCode(), new Exception(response.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1,throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }
}
