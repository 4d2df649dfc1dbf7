/*
 * Signs a device owner in on the local CloudServer, publishes a protocol document for product
 * 59001 and loads it three times through DeviceControlApi.getProtocolData. It checks the JSON
 * built from the documents and the protocolDate that each request carried.
 */
package com.calsalio.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.sdk.api.DeviceControlApi;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.xml.protocol.ProtocolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * C9 (protocols): a control page's protocol request downloads the product's XML documents once,
 * then sends back their date and keeps what it has while the cloud answers "nothing newer"; a
 * document published later comes with the next request.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolDownloadJobTest {

    static final String CONFIG_XML = "<protocol><field name=\"power\" length=\"1\"/><field name=\"level\" length=\"1\"/></protocol>";
    static final String RUN_XML = "<protocol><field name=\"pm25\" length=\"2\"/></protocol>";

    private static DeviceJsonBean load(DeviceControlApi api, DeviceBean<?, ?> device) {
        // A concurrent list, because it is polled by until while the callbacks add to it; either
        // callback adds, so the first element is either the result or a Throwable.
        List<Object> got = new CopyOnWriteArrayList<>();
        api.getProtocolData(device, got::add, got::add, null);
        Cloud.until(() -> !got.isEmpty());
        if (got.get(0) instanceof Throwable) {
            throw new AssertionError((Throwable) got.get(0));
        }
        return (DeviceJsonBean) got.get(0);
    }

    @Test
    public void downloadsOnceKeepsWhatItHasAndTakesALaterDocument() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "c9owner");
        DeviceRoutes.publishProtocol(cloud, 59001, 1, 1, CONFIG_XML);
        DeviceBean<?, ?> device = GsonUtil.getInstance().toObject("{\"deviceId\":\"wifi-c9\",\"deviceCode\":\"PM\","
                + "\"macAddress\":\"ACCF23A90001\",\"productId\":59001}", DeviceBean.class);
        DeviceControlApi api = new DeviceControlApi(null);

        DeviceJsonBean first = load(api, device);
        // Fields with no data come out as 0 in the JSON; with no run-kind document yet, runJson is
        // null.
        assertEquals("{\"power\":0,\"level\":0}", first.getConfigJson());
        assertNull(first.getRunJson());
        // The date stored by the first download is what the later requests must send back.
        String date = ProtocolManager.getInstance().getProtocolDate(Cloud.app(), device);

        DeviceJsonBean again = load(api, device);
        // Still one document: the cloud had nothing newer, so the kept list was used.
        assertEquals(1, again.getProtocolDataModel().getList().size());

        DeviceRoutes.publishProtocol(cloud, 59001, 1, 2, RUN_XML);
        DeviceJsonBean later = load(api, device);
        assertEquals("{\"pm25\":0}", later.getRunJson());
        assertEquals(2, later.getProtocolDataModel().getList().size());

        List<CloudServer.Request> asked = cloud.requestsTo("/device/protoManage/getProtocolListByProductId");
        // The first request sends "0", since nothing is stored yet; the third request still sends
        // the date read once above.
        assertEquals("0", asked.get(0).params.get("protocolDate"));
        assertEquals(date, asked.get(1).params.get("protocolDate"));
        assertEquals(date, asked.get(2).params.get("protocolDate"));
    }
}
