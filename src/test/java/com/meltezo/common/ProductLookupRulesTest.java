/*
 * Checks how ClinkSDK, BindDeviceManager and BindProductManager answer lookups by product id:
 * whether a product gets its own page, which activity a start call opens, which bind type a
 * product has, and which BLE manager a product factory hands out. Each test starts from the app
 * and Clink set up in start(). It then asks the SDK to open pages from a plain activity and reads
 * back what Robolectric recorded as started.
 */
package com.meltezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.yl.b.standard.MyApplicationKt;
import com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl;
import com.meltezo.common.ble.factory.BaseClinkBleProductFactory;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;
import com.meltezo.common.manager.BindDeviceManager;
import com.meltezo.common.manager.BindProductManager;
import com.meltezo.common.ui.ShadowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Cloud;

/**
 * How the Clink SDK finds what to open for a product: a registered BLE product (and 6686, always)
 * has its own page, a Wi-Fi product or an unknown one none; a product with a control class bound
 * opens that class with the device; the direct/GSM bind type is the first listed for the product;
 * a product's BLE manager is made once and then reused, each product having its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductLookupRulesTest {
    /**
     * A fresh, fully set-up activity for each test; every page start in these tests is made from
     * it.
     */
    private Activity list;

    @Before
    public void start() {
        // AppDelegate is set up before initClink, which runs against the same application object.
        AppDelegate.init(Cloud.app());
        MyApplicationKt.initClink(Cloud.app());
        list = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the pack a page is opened with, around a device whose id is "d" plus the product id;
     * for example, 7063 gives "d7063", the id the control-class test reads back.
     */
    private static H5PackParamBean pack(int productId) {
        DeviceBean<Object, Object> device = new DeviceBean<>();
        device.setProductId(productId);
        device.setDeviceId("d" + productId);
        device.setMacAddress("C8:FD:19:00:00:01");
        H5PackParamBean pack = new H5PackParamBean();
        pack.setDeviceBean(device);
        return pack;
    }

    /**
     * Takes the next activity start recorded on the application and removes it from the queue, so
     * each call sees a later start; it is null once none is left.
     */
    private Intent started() {
        return shadowOf(Cloud.app()).getNextStartedActivity();
    }

    @Test
    public void customPagesGoToBleProductsOnly() {
        ClinkSDK sdk = ClinkSDK.getInstance();
        assertTrue(sdk.isNeedCustomPage(7214));
        assertTrue(sdk.isNeedCustomPage(6686));
        assertFalse(sdk.isNeedCustomPage(12504));
        assertFalse(sdk.isNeedCustomPage(4242));

        // 6686 opens the same BLE control activity as the registered product 7214.
        sdk.startPage(list, pack(6686));
        assertEquals(H5ComBleNon3AControlActivity.class.getName(), started().getComponent().getClassName());
        sdk.startPage(list, pack(7214));
        Intent page = started();
        assertEquals(H5ComBleNon3AControlActivity.class.getName(), page.getComponent().getClassName());
        // The pack travels as a serializable extra under this exact key, and the page receives the
        // same product id.
        assertEquals(7214, ((H5PackParamBean) page.getSerializableExtra("HH5_PACK_PARAM_BEAN= ")).getDeviceBean().getProductId());
        // Neither of these two products starts anything, so after both calls the queue is still
        // empty.
        sdk.startPage(list, pack(12504));
        sdk.startPage(list, pack(4242));
        assertNull(started());
    }

    @Test
    public void boundControlClassOpensWithTheDevice() {
        DeviceBean<?, ?> device = pack(7063).getDeviceBean();
        // Before any binding, 7063 has no page of its own, and opening its control page starts
        // nothing.
        assertFalse(ClinkSDK.getInstance().hasCustomPage(7063));
        ClinkSDK.getInstance().startDeviceControlPage(list, device);
        assertNull(started());

        // Binds ShadowActivity to 7063 and 7214. After that, 7214 reports a page of its own, and
        // the 7063 device opens that class with itself as the "DeviceBean" extra.
        BindDeviceManager.getInstance().bindControl(ShadowActivity.class, 7063, 7214);
        assertTrue(ClinkSDK.getInstance().hasCustomPage(7214));
        ClinkSDK.getInstance().startDeviceControlPage(list, device);
        Intent control = started();
        assertEquals(ShadowActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("d7063", ((DeviceBean<?, ?>) control.getSerializableExtra("DeviceBean")).getDeviceId());
    }

    @Test
    public void bindTypesAndManagersAreLookedUpByProduct() {
        assertEquals("DirectSn12399", ClinkSDK.getInstance().getClinkDirectGSMBindTypeBean(12399).getProductName());
        assertEquals(3, ClinkSDK.getInstance().getClinkDirectGSMBindTypeBean(12399).getBindType());

        // The factory for 7063 is kept, and the same instance is used for every init below.
        BaseClinkBleProductFactory bloLight = BindProductManager.getInstance().getProduct(7063);
        DevArgsBean args = new DevArgsBean(7063);
        args.setContext(list);
        bloLight.init(args);
        Object first = bloLight.getBleManager();
        // A second init with the same product keeps the manager it already made.
        bloLight.init(args);
        assertSame(first, bloLight.getBleManager());
        args = new DevArgsBean(7214);
        args.setContext(list);
        // An init with another product id gives a new manager carrying that product id.
        bloLight.init(args);
        assertNotSame(first, bloLight.getBleManager());
        assertEquals(7214, bloLight.getBleManager().getProductId());
        assertTrue(bloLight instanceof BloLightProductConfigImpl);
    }
}
