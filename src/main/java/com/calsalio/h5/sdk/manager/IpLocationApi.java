/*
 * Finds the device's approximate location from its public IP using two chained asynchronous
 * requests. The first is a plain GET whose body is scanned for the first IPv4 address. The second
 * is a signed, timestamped HTTPS call to the ipLocation endpoint that carries that address, and
 * its IpLocationBean reply is converted to a UserLocationBean. Failure callbacks can receive null
 * instead of a Throwable, so handlers must allow for it.
 */
package com.calsalio.h5.sdk.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.http.HttpApi;
import com.calsalio.h5.sdk.bean.IpLocationBean;
import com.calsalio.h5.sdk.bean.UserLocationBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import rx.functions.Action1;

public class IpLocationApi {

    /**
     * This public entry point only delegates, so both caller callbacks pass unchanged into the
     * lookup chain.
     */
    public static void getLocationForIpAddress(final Action1<UserLocationBean> onSuccess, final Action1<Throwable> onFailure) {
        //调用网络ip
        getNetWorkIpAddress(onSuccess, onFailure);
    }

    /**
     * 实现网络ip定位
     */
    private static void getNetWorkIpAddress(final Action1<UserLocationBean> onSuccess, final Action1<Throwable> onFailure) {
        //这个网址是提供返回当前请求设备的公网ip地址
        String site = "http://pv.sohu.com/cityjson?ie=utf-8";
        new HttpApi().doGetUrl(site).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                StringBuilder strber = new StringBuilder();
                try {
                    // If reading the body throws IOException, the builder stays empty, the pattern
                    // below matches nothing, and onFailure is called with null.
                    strber.append(responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //正则表达式模块(匹配ip地址)
                Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher matcher = pattern.matcher(strber.toString());
                if (matcher.find()) {
                    //从网页源码中提取ip
                    String ipLine = matcher.group();
                    authDevice(ipLine,onSuccess,onFailure);
                } else {
                    // When no address is found in the body, failure is reported with a null
                    // Throwable rather than an exception.
                    onFailure.call(null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onFailure.call(throwable);
            }
        });
    }

    private static void authDevice(String ip, final Action1<UserLocationBean> onSuccess, final Action1<Throwable> onFailure){
        String path = AppDelegate.getHttpVersion()+"/app/tortanex/env/ipLocation";
        HetParamsMerge param = new HetParamsMerge();
        // The ip parameter is added only when the text is non-empty; otherwise the request goes
        // out without it.
        if(!TextUtils.isEmpty(ip)){
            param.add("ip",ip);
        }

        Type type = new TypeToken<IpLocationBean>() {
        }.getType();

        // accessToken(false) leaves out the user token, while GET signing and a timestamp are
        // requested for the query parameters.
        param.setPath(path).isHttps(true).
                signget(true)
                .accessToken(false)
                .timeStamp(true);
        Map<String, String> parms = param.getParams();
        HeTHttpApi api = new HeTHttpApi();
        api.get(AppGlobalHost.getHost(),path, parms, type).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                System.out.println(o.toString());
                // Only an IpLocationBean reply is converted. toUserLocationBean always returns a
                // new object, so the null branch below is not reached with the shown code.
                if(o instanceof IpLocationBean){
                    UserLocationBean locationBean = toUserLocationBean((IpLocationBean) o);
                    if(locationBean != null){
                        onSuccess.call(locationBean);
                    }else{
                        onFailure.call(null);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onFailure.call(throwable);
            }
        });
    }

    private static UserLocationBean toUserLocationBean(IpLocationBean ipLocationBean){
        UserLocationBean use = new UserLocationBean();
        // Coordinates are parsed only when their text is non-empty; otherwise UserLocationBean
        // keeps its default values.
        if(!TextUtils.isEmpty(ipLocationBean.getLatitude())){
            use.setLatitude(Double.valueOf(ipLocationBean.getLatitude()));
        }
        if(!TextUtils.isEmpty(ipLocationBean.getLongitude())){
            use.setLongitude(Double.valueOf(ipLocationBean.getLongitude()));
        }
        use.setCityName(ipLocationBean.getCityName());
        // The address is plain concatenation with no separators, so country "A", province "B" and
        // city "C" give "ABC", and a null part appears as the text "null". The name reuses this
        // same string.
        use.setAddress(ipLocationBean.getCountryName()+ipLocationBean.getProvinceName()+ipLocationBean.getCityName());
        use.setName(use.getAddress());

        return  use;

    }

}
