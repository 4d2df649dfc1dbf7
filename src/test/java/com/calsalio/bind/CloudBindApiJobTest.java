package com.calsalio.bind;

import static org.junit.Assert.assertEquals;
import static testsupport.Cloud.await;

import cloud.CloudServer;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.model.PagerApiResult;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.module.bean.BindSucessBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import testsupport.BindSession;
import testsupport.LanWifiDevice;

/**
 * D4 cloud bind API (BindHttpApi, as the MAC/IMEI bind screens call it): a bind gives the device
 * id and userKey and lists the device for the account; its bind state answers "bound" only once
 * the device has reported in with that userKey.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBindApiJobTest {
    /** The cloud's answer to the bind state of a device that has not reported in. */
    private static final int NOT_ONLINE = 100022006;

    @Test
    public void boundDeviceIsListedAndTurnsBoundOnceItReportsIn() throws Exception {
        CloudServer cloud = BindSession.start();
        BindHttpApi api = BindHttpApi.getInstance();

        BindSucessBean bound = await(api.bind(1005, "AC:CF:23:00:10:05", null)).getData();
        List<String> subDevices = await(api.gatewayStartFindSubDevice(bound.getDeviceId())).getData();
        assertEquals(0, subDevices.size());
        assertEquals(NOT_ONLINE, await(api.getBindState(bound.getDeviceId())).getCode());
        List<DeviceBean> listed = await(api.getDeviceList()).getData();
        assertEquals(bound.getDeviceId(), listed.get(0).getDeviceId());
        assertEquals(2, listed.get(0).getOnlineStatus());

        LanWifiDevice.report(cloud.getAddress(), "mac", "ACCF23001005", "userKey", "not-" + bound.getUserKey());
        assertEquals(NOT_ONLINE, await(api.getBindState(bound.getDeviceId())).getCode());
        LanWifiDevice.report(cloud.getAddress(), "mac", "ACCF23001005", "userKey", bound.getUserKey());

        ApiResult<DeviceBean> state = await(api.getBindState(bound.getDeviceId()));
        assertEquals(0, state.getCode());
        assertEquals(1005, state.getData().getProductId());
        PagerApiResult<DeviceBean> page = await(api.getDeviceListNew());
        assertEquals(1, page.getData().getList().get(0).getOnlineStatus());
    }

    @Test
    public void productIdByMacGivesTheBoundDevicesProduct() throws Exception {
        BindSession.start();
        BindHttpApi api = BindHttpApi.getInstance();
        await(api.bind(1005, "AC:CF:23:00:10:15", null));

        Map<?, ?> byMac = await(api.getProductIdByMac("ACCF23001015")).getData();
        assertEquals(1005, ((Number) byMac.get("ACCF23001015")).intValue());
    }
}
