/*
 * Shows a pick list of gateway devices and hands the chosen one back through a Wi-Fi input
 * callback. Devices come from the bind HTTP API's device list: entries whose product id
 * ZigbeeProducts accepts are kept as gateways, and entries with module id 190 are kept as
 * sub-devices, both in fields shared by the fetch, show and click paths. init prefetches the list.
 * show uses that cache or, if it is still null, fetches again behind a loading indicator, converts
 * each device with processData and opens the dialog, whose item clicks go to onItemClick.
 */
package com.dev.bind.ui.module.zigbee.view;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.view.OnPopItemClick;
import com.dev.bind.ui.activity.view.PopScanListDialog;
import com.dev.bind.ui.module.zigbee.ZigbeeProducts;
import com.dev.bind.ui.module.zigbee.ZigbeeTester;
import com.dev.bind.ui.module.zigbee.bean.ZigbeeSubBean;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.library.view.IShowLoading;
import com.calsalio.log.Logc;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.sdk.HService;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ZigbeeView {


    private Context context;
    /**
     * Set only when the context is an Activity, and the loading indicator is shown and hidden only
     * in that case.
     */
    private Activity activity = null;
    private PopScanListDialog popScanListDialog;
    private OnWiFiInoutActivityCallback onWiFiInoutActivityCallback;

    public ZigbeeView(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;

        }
        popScanListDialog = new PopScanListDialog(this.context);
        // Each dialog row click is routed to onItemClick with the row's DevProductBean, whose data
        // holds the source DeviceBean.
        popScanListDialog.setOnPopItemClick(new OnPopItemClick() {
            @Override
            public void onPopItem(DevProductBean aListBean) {
                onItemClick(aListBean);
            }
        });
    }

    public void init() {
        // Prefetch with no callbacks, so the result only fills the cached lists, and a failure
        // leaves them as they were.
        getDeviceList(null, null);
    }

    /**
     * Gateway devices from the last successful fetch; it stays null until one succeeds, and that
     * null is what makes show fetch again.
     */
    private List<DeviceBean> zigbeeDevs;
    /**
     * Devices with module id 190 from the same fetch, passed whole into every ZigbeeSubBean.
     */
    private List<DeviceBean> zigbeeSubDevs;

    /**
     * 获取设备列表
     *
     * @param success
     * @param error
     */
    private void getDeviceList(final Action1<List<DeviceBean>> success, final Action1<Throwable> error) {
        BindHttpApi.getInstance().getDeviceList("1.2")
                .subscribe(new Action1<ApiResult<List<DeviceBean>>>() {
                    @Override
                    public void call(ApiResult<List<DeviceBean>> listApiResult) {
                        // A null result, a non-zero code and an empty data list all end the same
                        // way: success gets null and neither cached list is touched.
                        if (listApiResult == null) {
                            if (success != null) {
                                success.call(null);
                                return;
                            }
                            return;
                        }
                        if (listApiResult.getCode() != 0) {
                            Logc.e("init:" + listApiResult.toString());
                            if (success != null) {
                                success.call(null);
                                return;
                            }
                            return;
                        }
                        List<DeviceBean> devices = listApiResult.getData();
                        if (devices == null || devices.isEmpty()) {
                            if (success != null) {
                                success.call(null);
                                return;
                            }
                            return;
                        }
                        // Both lists are replaced, not appended to, so each successful fetch
                        // discards the previous result; a device lands in both lists when its
                        // product id is accepted and its module id is 190.
                        zigbeeDevs = new ArrayList<>();
                        zigbeeSubDevs = new ArrayList<>();
                        for (DeviceBean deviceBean : devices) {
                            int productId = deviceBean.getProductId();
                            if (ZigbeeProducts.contain(productId)) {
                                zigbeeDevs.add(deviceBean);
                            }
                            //子设备
                            if (deviceBean.getModuleId() == 190) {
                                zigbeeSubDevs.add(deviceBean);
                            }
                        }

                        // success receives the zigbeeDevs list object itself, so a caller that
                        // adds to it also changes the cache; the list may be empty when no product
                        // id matched.
                        if (success != null) {
                            success.call(zigbeeDevs);
                            return;
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // error is told first, so show can hide its loading indicator even when
                        // throwable is null.
                        if (error != null) {
                            error.call(throwable);
                        }
                        if (throwable == null) {
                            return;
                        }
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * item 点击
     *
     * @param aListBean
     */
    private void onItemClick(DevProductBean aListBean) {
        // Clicks before show has set a callback are ignored, as are rows whose data is not a
        // DeviceBean.
        if (this.onWiFiInoutActivityCallback != null) {
            Object object = aListBean.getData();
            if (object != null && object instanceof DeviceBean) {

                DeviceBean d = (DeviceBean)object;
                // Only an online status of 1 lets the selection through; any other value shows a
                // toast and returns without calling back.
                if(d.getOnlineStatus() != 1){
                    Toast.makeText(context, context.getString(R.string.zig_dev_online_txt), Toast.LENGTH_SHORT).show();
                    return;
                }

                ZigbeeSubBean zigbeeSubBean = new ZigbeeSubBean(d, zigbeeSubDevs, aListBean);
                this.onWiFiInoutActivityCallback.onResultCallback(zigbeeSubBean);
            }
        }
    }


    /**
     * 显示对话框
     *
     * @param onWiFiInoutActivityCallback
     */
    public void show(OnWiFiInoutActivityCallback onWiFiInoutActivityCallback) {

        // Stored before any branch, so a later click reports to the most recent caller of show.
        this.onWiFiInoutActivityCallback = onWiFiInoutActivityCallback;

        List<DeviceBean> devices = zigbeeDevs;
        // Null means no fetch has succeeded yet, for example when init's prefetch failed or has
        // not finished, so fetch again here.
        if (devices == null) {

            final IShowLoading showLoading = HService.getService(IShowLoading.class);

            if (activity != null ) {

                if(showLoading != null) {

                    showLoading.showLoading(activity, context.getString(R.string.get_zig_gate_list_txt));
                }
            }

            getDeviceList(new Action1<List<DeviceBean>>() {
                @Override
                public void call(List<DeviceBean> deviceBeanList) {

                    if (activity != null) {
                        if(showLoading != null) {
                            showLoading.hideLoading();
                        }
                    }

                    // null covers every failed or empty response from getDeviceList.
                    if (deviceBeanList == null) {
                        Toast.makeText(context, R.string.no_zig_gate_txt, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Empty means the server returned devices but none had an accepted product id.
                    if (deviceBeanList.isEmpty()) {
                        Toast.makeText(context, R.string.no_zig_gate_txt, Toast.LENGTH_SHORT).show();
                        // With ZigbeeTester.debug on, a fixed sample gateway is added so the
                        // dialog still opens; deviceBeanList is the same object as zigbeeDevs, so
                        // processData below sees the added entry.
                        if(!ZigbeeTester.debug){
                            return;
                        }
                        DeviceBean deviceBean = new DeviceBean();
                        deviceBean.setProductId(7711);
                        deviceBean.setDeviceTypeId(22);
                        deviceBean.setDeviceSubtypeId(4);
                        deviceBean.setProductIcon("http://files.example:8080/group1/M01/E4/01/Cvtlhl14uGOAAYo5AATDY881CEc6292493");
                        deviceBean.setProductCode("三键B开关-ZigBee3.0");
                        deviceBean.setBindType(8);
                        deviceBean.setModuleId(190);
                        deviceBean.setBindTime("1562122416000");
                        deviceBean.setMacAddress("AABBCC4455AA");
                        deviceBean.setProductName("三键B开关-ZigBee3.0");
                        deviceBean.setDeviceId("7987CBF499E992E3145F329B5B976487");
                        zigbeeDevs.add(deviceBean);
                    }

                    List<DevProductBean> aLists = processData(deviceBeanList);
                    popScanListDialog.setListAll(aLists);
                    popScanListDialog.show();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                    if (activity != null ) { //若可用，则隐藏对话框
                        if (showLoading != null) {
                            showLoading.hideLoading();
                        }
                    }

                    if (throwable == null) {
                        return;
                    }
                    throwable.printStackTrace();
                }
            });
            return;
        }
        // Same handling as the empty case in the fetch callback, applied to the cached list; the
        // sample is added to zigbeeDevs, which is the devices list being converted.
        if (devices.isEmpty()) {
            Toast.makeText(context, R.string.no_zig_gate_txt, Toast.LENGTH_SHORT).show();
            if(!ZigbeeTester.debug){
                return;
            }
            DeviceBean deviceBean = new DeviceBean();
            deviceBean.setProductId(7711);
            deviceBean.setDeviceTypeId(22);
            deviceBean.setDeviceSubtypeId(4);
            deviceBean.setProductIcon("http://files.example:8080/group1/M01/E4/01/Cvtlhl14uGOAAYo5AATDY881CEc6292493");
            deviceBean.setProductCode("三键B开关-ZigBee3.0");
            deviceBean.setBindType(8);
            deviceBean.setModuleId(190);
            deviceBean.setBindTime("1562122416000");
            deviceBean.setMacAddress("AABBCC4455AA");
            deviceBean.setProductName("三键B开关-ZigBee3.0");
            deviceBean.setDeviceId("7987CBF499E992E3145F329B5B976487");
            zigbeeDevs.add(deviceBean);
        }

        // Each show builds fresh rows from the list, so the rows include any entries added since
        // the last call.
        List<DevProductBean> aLists = processData(devices);
        popScanListDialog.setListAll(aLists);
        popScanListDialog.show();
    }


    /**
     * 处理数据
     *
     * @param devices
     * @return
     */
    private List<DevProductBean> processData( List<DeviceBean> devices ) {
        // Copies the display fields one to one, mapping bind time to create time and MAC address
        // to device MAC, and keeps the whole DeviceBean as data so onItemClick can recover it.
        List<DevProductBean> list = new ArrayList<>();

        for (DeviceBean deviceBean : devices) {
            DevProductBean d = new DevProductBean();
            d.setProductId(deviceBean.getProductId());
            d.setDeviceTypeId(deviceBean.getDeviceTypeId());
            d.setDeviceSubtypeId(deviceBean.getDeviceSubtypeId());
            d.setProductIcon(deviceBean.getProductIcon());
            d.setProductCode(deviceBean.getProductCode());
            d.setBindType(deviceBean.getBindType());
            d.setModuleId(deviceBean.getModuleId());
            d.setCreateTime(deviceBean.getBindTime());
            d.setDeviceMacAddr(deviceBean.getMacAddress());
            d.setDeviceId(deviceBean.getDeviceId());
            d.setProductName(deviceBean.getProductName());
            d.setData(deviceBean);
            list.add(d);
        }

        return list;
    }
}
