/*
 * Loads the device catalogue of types, brands and products for the current user. It first fetches
 * user info to get a user id, stores that id in shared preferences and delivers any cached
 * catalogue for it. It then fetches the catalogue from the network, replaces the local
 * ActiveAndroid tables with it on a background thread, and delivers the network result. If the
 * user-info request fails, the stored id is used to serve the cached catalogue instead. onNext can
 * therefore be called twice for one request: first with cached data, then with network data.
 */
package com.calsalio.bind.sdk;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.UserInfoBean;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevBrandBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.module.util.Logc;

import java.util.List;

import rx.functions.Action1;

public class BindDataSDK {


    /**
     * Shared-preferences key under which the last known user id is kept for the offline fallback
     * in getDeviceList.
     */
    private static final String userKey = "user_bean_key";
    private static BindDataSDK instance = null;

    private BindDataSDK() {
    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static BindDataSDK getInstance() {
        if (instance == null) {
            synchronized (BindDataSDK.class) {
                if (instance == null) {
                    instance = new BindDataSDK();
                }
            }
        }
        return instance;
    }


    /**
     * 获取所有数据
     *
     * @param onNext
     * @param onError
     */
    public void getDeviceList(final Action1<ApiResult<DevAllBean>> onNext,
                              final Action1<Throwable> onError) {
        final Action1<Throwable> realErrorAction = onError;
        BindHttpApi.getInstance().getUserInfo().subscribe(new Action1<ApiResult<UserInfoBean>>() {
            @Override
            public void call(ApiResult<UserInfoBean> api) {
                // A null user-info result is passed on as a null onNext, so callers must accept
                // null.
                if (api == null) {
                    onNext.call(null);
                    return;
                }
                // Code 0 means success. Any other code is forwarded below with its message and
                // null data, without calling onError.
                if (api.getCode() == 0) {
                    final String userId = api.getData().getUserId();
                    SharePreferencesUtil.putString(AppNetDelegate.getAppContext(), userKey, userId);
                    final DevAllBean cacheData = DevAllBean.getData(userId);
                    // Cached data goes out first, with code 0 and no message, so the caller can
                    // show something before the network answers. A later onNext call may replace
                    // it.
                    if (cacheData != null) {
                        ApiResult<DevAllBean> apiData = new ApiResult<>();
                        apiData.setData(cacheData);
                        apiData.setCode(0);
                        onNext.call(apiData);
                    }
                    BindHttpApi.getInstance().getDeviceListByHot(userId)
                            .subscribe(new Action1<ApiResult<DevAllBean>>() {
                                @Override
                                public void call(ApiResult<DevAllBean> devData) {
                                    if (devData == null) {
                                        onNext.call(null);
                                        return;
                                    }
                                    // A non-zero network code is wrapped into a fresh result that
                                    // carries only the code and message, matching the user-info
                                    // branch.
                                    if (devData.getCode() == 0) {
                                        DevAllBean data = devData.getData();
                                        try {
                                            // With data, the tables are wiped synchronously and
                                            // refilled on a background thread, so the database can
                                            // be empty or partly filled when onNext runs. Null
                                            // data leaves the existing tables untouched.
                                            if (data != null) {
                                                data.setUserId(userId);
                                                delSqlite();//直接清空数据库

                                                Logc.i("========从网络获取");
                                                //保存数据
                                                saveSqlite(data);

                                                devData.setData(data);
                                            } else {
                                                Logc.i("========从数据库获取");
                                            }
                                        } catch (Exception e) {
                                            // 出错时仍回调网络返回的数据
                                        } finally {
                                            // Runs even if clearing or starting the save throws,
                                            // so the caller always receives the network result
                                            // once code 0 arrives.
                                            onNext.call(devData);
                                        }

                                    } else {
                                        ApiResult<DevAllBean> apiResult = new ApiResult<DevAllBean>();
                                        apiResult.setCode(devData.getCode());
                                        apiResult.setMsg(devData.getMsg());
                                        apiResult.setData(null);
                                        onNext.call(apiResult);
                                    }
                                }
                            }, new Action1<Throwable>() {

                                @Override
                                public void call(Throwable throwable) {
                                    // A catalogue request error goes straight to onError with no
                                    // cache fallback, although cached data may already have been
                                    // delivered above.
                                    realErrorAction.call(throwable);
                                }
                            });
                } else {
                    ApiResult<DevAllBean> apiResult = new ApiResult<DevAllBean>();
                    apiResult.setCode(api.getCode());
                    apiResult.setMsg(api.getMsg());
                    apiResult.setData(null);
                    onNext.call(apiResult);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A user-info failure falls back to the id stored by an earlier success. onError
                // is called only if no id was stored or no cache exists for that id.
                String userId = SharePreferencesUtil.getString(AppNetDelegate.getAppContext(), userKey);
                if (!TextUtils.isEmpty(userId)) {
                    DevAllBean cacheData = DevAllBean.getData(userId);
                    if (cacheData != null) {
                        ApiResult<DevAllBean> apiData = new ApiResult<>();
                        apiData.setData(cacheData);
                        apiData.setCode(0);
                        onNext.call(apiData);
                    } else {
                        onError.call(throwable);
                    }
                } else {
                    onError.call(throwable);
                }


            }
        });

    }

    private void delSqlite() {
        // Child tables are deleted before their parents, ending with DevAllBean. The static
        // DevAllBean.data field is reset to null as well.
        new Delete().from(DevProductBean.class).execute();
        new Delete().from(DevBrandBean.class).execute();
        new Delete().from(DevTypeIdBean.class).execute();
        new Delete().from(DevAllBean.class).execute();

        DevAllBean.data= null;

    }

    private void saveSqlite(Object obj) {
        // Only a DevAllBean is saved; null or any other object does nothing.
        if (obj == null) {
            return;
        }
        if (obj instanceof DevAllBean) {
            final DevAllBean allDataBean = ((DevAllBean) obj);
            allDataBean.setAppId(AppConstant.APPID);
            //异步线程中执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // All rows are written on a new thread inside one ActiveAndroid transaction,
                    // so they are committed together or not at all.
                    ActiveAndroid.beginTransaction();
                    try {
                        long id = allDataBean.save();
                        List<DevTypeIdBean> deviceTypeVos = allDataBean.getDeviceTypeVos();
                        // Returning here skips setTransactionSuccessful, so endTransaction in
                        // finally rolls back the DevAllBean row saved just above.
                        if (deviceTypeVos == null) {
                            return;
                        }
                        for (DevTypeIdBean item : deviceTypeVos) {
                            // Each child gets its parent reference set before its save, so the
                            // stored row links to the saved parent: type to catalogue, then
                            // products and brands to type.
                            item.setDevAllBean(allDataBean);
                            item.save();
                            //设置type单独产品
                            List<DevProductBean> product = item.getProduct();
                            if (product != null) {
                                for (DevProductBean item1 : product) {
                                    item1.setDevTypeIdBean(item);
                                    item1.save();
                                }
                            }
                            //设置品牌
                            List<DevBrandBean> brand = item.getBrand();
                            if (brand != null) {
                                for (DevBrandBean itemBrand : brand) {
                                    itemBrand.setDevTypeIdBean(item);
                                    itemBrand.save();
                                    //设置品牌产品
                                    List<DevProductBean> products = itemBrand.getProduct();
                                    if (products != null) {
                                        for (DevProductBean itemProducts : products) {
                                            // Brand products store both their brand and their
                                            // type, so they can be reached from either parent.
                                            itemProducts.setDevBrandBean(itemBrand);
                                            itemProducts.setDevTypeIdBean(item);
                                            itemProducts.save();
                                        }
                                    }

                                }
                            }
                        }
                        // Reached only if every save returned without throwing. An exception skips
                        // this line, and the transaction is rolled back in finally.
                        ActiveAndroid.setTransactionSuccessful();

                    }finally {
                        ActiveAndroid.endTransaction();
                        Logc.i("========数据入库完毕");
                    }


                }
            }).start();

        }
    }
}
