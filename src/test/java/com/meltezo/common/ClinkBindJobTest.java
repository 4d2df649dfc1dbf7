/*
 * Binds the four kinds of Clink product through their bind screens, using a fake cloud, shadowed
 * BLE, a loopback Wi-Fi and LAN device reports. interceptor() finds the registered interceptor of
 * a type and initialises it with the product and the catalogue activity. Where a product needs
 * input, the test drives the page the interceptor opens (the guide page or the MAC/IMEI page) and
 * takes back the DeviceTempBean it hands over. That bean becomes the product's object, and
 * findAndBind() scans, lets the device come online and binds. The tests then check the bound
 * device and the parameters of the bind request the cloud received.
 */
package com.meltezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BindSession.ROUTER;
import static testsupport.BindSession.ROUTER_PASSWORD;
import static testsupport.BindSession.until;

import android.app.Activity;
import android.widget.TextView;

import cloud.CloudServer;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.yl.b.standard.MyApplicationKt;
import com.meltezo.ClinkPage;
import com.meltezo.ClinkSession;
import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.ble.interceptor.BleBaseInterceptor;
import com.meltezo.common.direct.interceptor.DirectBaseInterceptor;
import com.meltezo.common.direct.ui.BindMacImeiActivity;
import com.meltezo.common.gsm.interceptor.GSMBaseInterceptor;
import com.meltezo.common.wifi.interceptor.WifiBaseInterceptor;
import com.meltezo.common.wifi.ui.ClinkBindGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.BlePeer;
import testsupport.LanWifiDevice;
import testsupport.LoopbackWifi;
import testsupport.SmartLinkDevice;

/**
 * E7: Clink products bound the way the bind screens do it: the product's interceptor is set up
 * with the product (as the catalogue does on a tap), takes over the input step where the product
 * needs one, and the bind SDK then finds the device and binds it by its identifier
 * (device/bind, version 1.2), the bind holding once the cloud has the device online:
 * a BloLight meter found by a BLE scan; a SmartLink plug whose code is typed on the Clink guide
 * page (which shows the cloud's guide) and which reports in once on the router; a direct-SN meter
 * and a GSM tracker entered on the MAC/IMEI page (SN 12400 gets its product id in front).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ClinkPage.class, LoopbackWifi.class})
public class ClinkBindJobTest {
    // Each test gets a fresh fake cloud, SDK and catalogue activity from start().
    private CloudServer cloud;
    private IBindSDK<ModuleBean, ?> sdk;
    private Activity catalogue;
    // Only the SmartLink test creates a plug; release() closes it when present so its socket does
    // not outlive the test.
    private SmartLinkDevice plug;

    @Before
    public void start() throws Exception {
        cloud = BindSession.start();
        MyApplicationKt.initClink(testsupport.Cloud.app());
        sdk = BindSession.sdk();
        catalogue = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void release() {
        sdk.release();
        if (plug != null) {
            plug.close();
        }
        // Clears the ClinkPage shadow's record of loaded pages and calls.
        ClinkPage.reset();
    }

    /** The interceptor of that type, set up for the product as the catalogue does on a tap. */
    private <T extends IWiFiInputActivityInterceptor> T interceptor(Class<T> type, DevProductBean<?> product) {
        // The first registered interceptor of the requested type is the one used; it is
        // initialised in place, so the same instance the SDK holds is the one the test then
        // drives.
        for (IWiFiInputActivityInterceptor i : ModuleApiService.getInstances(IWiFiInputActivityInterceptor.class)) {
            if (type.isInstance(i)) {
                // Product id, the catalogue as context, and the product bean itself: the three
                // things the interceptor reads when it takes over.
                DevArgsBean args = new DevArgsBean(product.getProductId());
                args.setContext(catalogue);
                args.setDeviceBean(product);
                i.init(args);
                return type.cast(i);
            }
        }
        // No interceptor of that type is registered, which means the module setup in initClink did
        // not run as expected.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The bind SDK finds the device the module describes, then binds it. */
    private DeviceBean<?, ?> findAndBind(ModuleBean module, Runnable deviceOnline) {
        BindEvents scan = new BindEvents();
        sdk.scan(catalogue, module, scan);
        // Waits for either result so a failed scan is reported by the assertion below instead of
        // as a timeout.
        until(() -> !scan.found.isEmpty() || !scan.failures.isEmpty());
        assertTrue(scan.failures.toString(), scan.failures.isEmpty());
        // The device is brought online after the scan and before the bind, so the cloud can
        // already have it online when bind-state polling begins.
        deviceOnline.run();
        BindEvents bind = new BindEvents();
        sdk.bind((ModuleBean) scan.found.get(0), bind);
        until(() -> bind.bound != null || !bind.failures.isEmpty());
        // On failure, the message shows the failures collected by the bind.
        assertNotNull(bind.failures.toString(), bind.bound);
        return (DeviceBean<?, ?>) bind.bound;
    }

    @Test
    public void bleMeterIsFoundByItsNameAndBoundByItsMac() {
        DevProductBean<?> product = BindSession.product(7063);
        interceptor(BleBaseInterceptor.class, product);
        BlePeer meter = ClinkSession.peer("C8:FD:19:70:63:33", "WBP202", "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb", false, "0000fff2-0000-1000-8000-00805f9b34fb");
        BlePeer other = ClinkSession.peer("C8:FD:19:72:14:33", "M70C", "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb", false, "0000fff2-0000-1000-8000-00805f9b34fb");
        ClinkSession.grantBluetooth();
        // A second device with another name is also advertising, so the scan has to pick the meter
        // by the name that matches 7063.
        ClinkSession.advertiseLe(other, meter);

        DeviceBean<?, ?> device = findAndBind(BindSession.moduleFor(product, null, null), () -> { });

        assertEquals(7063, device.getProductId());
        assertEquals("C8:FD:19:70:63:33", device.getMacAddress());
        CloudServer.Request bind = cloud.requestsTo("/device/bind").get(0);
        assertEquals("1.2", bind.params.get("version"));
        // The BLE bind uses the MAC itself as the serial number in the bind request.
        assertEquals("{\"deviceSerialNumber\":\"C8:FD:19:70:63:33\"}", bind.params.get("deviceParam"));
        // A BLE bind makes no request to the device-attribute route.
        assertTrue(cloud.requestsTo("/tortanexTAttributeKv/device").isEmpty());
    }

    @Test
    public void smartLinkPlugIsBoundByTheCodeTypedOnTheGuidePage() throws Exception {
        // The phone must be on the router before the Wi-Fi interceptor starts, since the router
        // and password are passed into the flow.
        LoopbackWifi.phone().join(ROUTER);
        DevProductBean<Object> product = BindSession.product(12504);
        WifiBaseInterceptor wifi = interceptor(WifiBaseInterceptor.class, product);
        AtomicReference<Object> typed = new AtomicReference<>();
        // Module 156 is the Wi-Fi bind module; true means the interceptor takes over input, and
        // whatever the guide page returns lands in typed.
        assertTrue(wifi.onInterceptor(new WiFiInputParamBean(156, catalogue, ROUTER, ROUTER_PASSWORD), typed::set));

        ClinkBindGuideActivity guide = ClinkSession.started(ClinkBindGuideActivity.class).get();
        // The guide page loads the cloud's add-device page for this product, with bindType=1.
        until(() -> ClinkPage.loaded().contains(cloud.getAddress()
                + "/guide/manages/mobile/bindDevice/addDevice.html?bindType=1&productId=12504"));
        // An empty code is refused with a toast and the page is not finished.
        guide.onStartBind(null);
        assertEquals("二维码内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) guide.findViewById(com.meltezo.common.R.id.ct_activity_bind_qrcode)).setText("https://d.clink.example/p/12504/ACCF23012504");
        guide.onStartBind(null);
        // With a code typed, the page finishes and hands back a DeviceTempBean holding the code in
        // qrCode.
        assertTrue(guide.isFinishing());
        assertEquals("https://d.clink.example/p/12504/ACCF23012504", ((DeviceTempBean) typed.get()).qrCode);

        plug = SmartLinkDevice.v7("ACCF23012504", 85, 1);
        // The handed-back bean becomes the product's object, so the module built next carries the
        // typed code to scan and bind.
        product.setObject(typed.get());
        DeviceBean<?, ?> device = findAndBind(BindSession.moduleFor(product, ROUTER, ROUTER_PASSWORD),
                () -> LanWifiDevice.report(cloud.getAddress(), "mac", "ACCF23012504"));

        assertEquals("ACCF23012504", device.getMacAddress());
        // The code's last path segment serves as mac, wifiId and deviceId alike in the bind
        // request.
        assertEquals("{\"mac\":\"ACCF23012504\",\"wifiId\":\"ACCF23012504\",\"deviceId\":\"ACCF23012504\"}",
                cloud.requestsTo("/device/bind").get(0).params.get("deviceParam"));
    }

    /** The MAC/IMEI page the interceptor opens, with the text typed and bind tapped; returns what it handed back. */
    private DeviceTempBean enter(IWiFiInputActivityInterceptor interceptor, int moduleId, String tip, String... typed) {
        AtomicReference<Object> entered = new AtomicReference<>();
        assertTrue(interceptor.onInterceptor(new WiFiInputParamBean(moduleId, catalogue, ROUTER, ROUTER_PASSWORD), entered::set));
        BindMacImeiActivity page = ClinkSession.started(BindMacImeiActivity.class).get();
        assertEquals(tip, ((TextView) page.findViewById(com.meltezo.common.R.id.tv_bind_tips)).getText().toString());
        for (String text : typed) {
            ((TextView) page.findViewById(com.meltezo.common.R.id.ct_activity_bind_macorimei)).setText(text);
            page.bind(null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Only an accepted text finishes the page, so this checks that the last text passed.
        assertTrue(page.isFinishing());
        return (DeviceTempBean) entered.get();
    }

    @Test
    public void directSnMeterIsBoundByItsSnWithTheProductPrefix() {
        DevProductBean<Object> product = BindSession.product(12400);
        DirectBaseInterceptor direct = interceptor(DirectBaseInterceptor.class, product);

        // Module 160 is the direct bind module; "SN88" is refused, and the 8-character "SN880001"
        // is accepted.
        DeviceTempBean entered = enter(direct, 160, "请输入或扫描设备的SN（至少6位）", "SN88", "SN880001");
        // The latest toast comes from the refused "SN88", since the accepted text shows none.
        assertEquals("请输入至少6位SN", ShadowToast.getTextOfLatestToast());
        // The page puts the product id in front of the accepted SN: 12400 + SN880001.
        assertEquals("12400SN880001", entered.sn);

        product.setObject(entered);
        DeviceBean<?, ?> device = findAndBind(BindSession.moduleFor(product, null, null),
                () -> LanWifiDevice.report(cloud.getAddress(), "sn", "12400SN880001"));
        assertEquals(12400, device.getProductId());
        assertEquals("12400SN880001", device.getMacAddress());
        // The direct module polls bind state at least once before the bind holds.
        assertTrue(cloud.requestsTo("/device/getBindState").size() >= 1);
    }

    @Test
    public void gsmTrackerIsBoundByItsImeiOnceItReportsIn() {
        DevProductBean<Object> product = BindSession.product(12398);
        GSMBaseInterceptor gsm = interceptor(GSMBaseInterceptor.class, product);

        // Module 159 is the GSM bind module; "12345" is refused, and the 15-digit IMEI is
        // accepted.
        DeviceTempBean entered = enter(gsm, 159, "请输入或扫描设备上的MAC、IMEI或SN", "12345", "860000000012398");
        assertEquals("请输入12位MAC、15位IMEI或至少6位SN", ShadowToast.getTextOfLatestToast());
        // Unlike the direct SN, the IMEI is handed back without a product-id prefix.
        assertEquals("860000000012398", entered.imei);

        product.setObject(entered);
        DeviceBean<?, ?> device = findAndBind(BindSession.moduleFor(product, null, null),
                () -> LanWifiDevice.report(cloud.getAddress(), "imei", "860000000012398"));
        assertEquals("860000000012398", device.getMacAddress());
        // The IMEI fills the imei, wifiId and deviceId parameters of the bind request.
        assertEquals("{\"imei\":\"860000000012398\",\"wifiId\":\"860000000012398\",\"deviceId\":\"860000000012398\"}",
                cloud.requestsTo("/device/bind").get(0).params.get("deviceParam"));
    }
}
