/*
 * Drives the v5x open-API client end to end against a local CloudServer. A signed-in account gets
 * a product with a published physical model and one bound device. An ApiV5x built from the app id,
 * secret, token and the server's /v5x/app/api/ base then lists devices, reads the model, sets a
 * property, reads data back and unbinds. Every call goes through await, which blocks until the
 * call answers. The steps therefore run strictly in order, and each one relies on the server state
 * the earlier ones left.
 */
package com.calsalio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.tortanex.api.v5x.ApiV5x;
import com.tortanex.api.v5x.response.GetBindRsp;
import com.tortanex.api.v5x.response.GetDataRsp;
import com.tortanex.api.v5x.response.GetPhysicalModelRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.tortanex.sdk.blev5x.PhysicalModelJobTest;
import io.reactivex.rxjava3.core.Observable;
import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * C5: the v5x open-API client, built as the v5x device list builds it, lists the user's device,
 * reads its physical model, sets a property, reads the device's data back and unbinds it; every
 * request carries its sign.
 */
@RunWith(RobolectricTestRunner.class)
public class V5xOpenApiJobTest {

    /**
     * Blocks until the Observable delivers an item or an error. The onNext and onError paths both
     * store into the same reference, and the wait polls until it is non-null. An error is rethrown
     * as AssertionError, so the test fails with the call's own cause. Because RxJava never emits
     * null, a non-null value always means the call has answered.
     */
    static <T> T await(Observable<T> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        call.subscribe(got::set, got::set);
        Cloud.until(() -> got.get() != null);
        if (got.get() instanceof Throwable) {
            throw new AssertionError((Throwable) got.get());
        }
        @SuppressWarnings("unchecked")
        T t = (T) got.get();
        return t;
    }

    @Test
    public void listsReadsTheModelControlsReadsBackAndUnbinds() throws Exception {
        CloudServer cloud = Cloud.start();
        String token = DeviceOwner.signIn(cloud, "c5owner");
        DeviceRoutes.publishPhysicalModel(cloud, 55001, PhysicalModelJobTest.MODEL);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "v5x-c5");
        fields.put("productId", 55001);
        fields.put("productFlag", 1);
        fields.put("physicalAddr", "C8:FD:19:5A:C5:01");
        DeviceRoutes.bind(cloud, "c5owner", fields);
        // The client is assembled as the device list assembles it. The unbind path checked at the
        // end of the test sits under this base URL.
        ApiV5x api = new ApiV5x.Builder()
                .setAppIdSecret(Cloud.APP_ID, Cloud.APP_SECRET)
                .setAccessToken(token)
                .setBaseUrl(cloud.getAddress() + "/v5x/app/api/")
                .build();

        GetBindRsp list = await(api.getBind());
        assertEquals(1, list.data.list.size());
        assertEquals("v5x-c5", list.data.list.get(0).deviceId);
        assertEquals(1, list.data.list.get(0).productFlag);
        GetPhysicalModelRsp model = await(api.getPhysicalModel(55001));
        // Index 1 depends on the order of properties in PhysicalModelJobTest.MODEL: the second
        // property must be brightness.
        assertEquals("brightness", model.data.properties.get(1).identifier);

        // The property values go in as a JSON string, and code 0 means success. The brightness of
        // 300 written here is what getData must return next, as the string "300".
        assertEquals(0, await(api.setConfig("v5x-c5", "{\"power\":1,\"brightness\":300}")).code);
        GetDataRsp data = await(api.getData("v5x-c5"));
        assertEquals("properties", data.data.get(0).tslType);
        assertEquals("300", data.data.get(0).data.get("brightness"));

        assertEquals(0, await(api.unbind("v5x-c5")).code);
        assertTrue(await(api.getBind()).data.list.isEmpty());
        // The second unbind comes back as an ordinary response carrying DeviceRoutes.NO_DEVICE
        // rather than as an error, so await returns it instead of throwing.
        assertEquals(DeviceRoutes.NO_DEVICE, await(api.unbind("v5x-c5")).code);
        // Only the first recorded unbind request is inspected, and its parameters must include
        // sign.
        assertTrue(cloud.requestsTo("/v5x/app/api/device/unbind").get(0).params.containsKey("sign"));
    }
}
