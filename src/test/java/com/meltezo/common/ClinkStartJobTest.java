/*
 * Runs MyApplicationKt.initClink on a test Application and then checks the registries it fills.
 * BindModuleManager must map module ids 156, 158, 159 and 160 to the Wi-Fi, BLE, GSM and direct
 * config classes. BindProductManager must hold the local BLE products, the SmartLink product and
 * the app's own products, and ClinkSDK flags must be set per product. The test is a single pass
 * over global singletons, with no cloud traffic.
 */
package com.meltezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calsalio.basic.AppDelegate;
import com.calsalio.module.BindModuleManager;
import com.calsalio.yl.b.standard.MyApplicationKt;
import com.meltezo.bioland.impl.BiolandProductConfigImpl;
import com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl;
import com.meltezo.common.ble.ClinkBleBaseConfigImpl;
import com.meltezo.common.ble.factory.ClinkBleLocalProductConfigImpl;
import com.meltezo.common.direct.ClinkDirectBaseConfigImpl;
import com.meltezo.common.gsm.ClinkGSMBaseConfigImpl;
import com.meltezo.common.manager.BindProductManager;
import com.meltezo.common.wifi.ClinkWifiBaseConfigImpl;
import com.meltezo.common.wifi.smartlink.HiflyingProductConfigImpl;
import com.meltezo.yolanda.YolandaProductConfigImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Cloud;

/**
 * E1: ClinkSDK.init as MyApplication calls it registers the four Clink bind modules and the
 * products of its asset lists (local BLE products, the SmartLink Wi-Fi product, the direct/GSM bind
 * types); the app's own registrations follow (BloLight 7063/7214 with upload on stop for 7214,
 * Bioland 11282/11257, the scale 12349 kept out of the Clink table).
 */
@RunWith(RobolectricTestRunner.class)
public class ClinkStartJobTest {

    @Test
    public void initRegistersModulesAndTheProductListsFromAssets() {
        Application app = Cloud.app();
        // AppDelegate is initialised before initClink, the order this test runs the two calls in.
        AppDelegate.init(app);
        MyApplicationKt.initClink(app);

        BindModuleManager modules = BindModuleManager.getInstance();
        // These module ids are the ones the bind tests pass to the interceptors (156 Wi-Fi, 159
        // GSM, 160 direct).
        assertTrue(modules.getModule(156) instanceof ClinkWifiBaseConfigImpl);
        assertTrue(modules.getModule(158) instanceof ClinkBleBaseConfigImpl);
        assertTrue(modules.getModule(159) instanceof ClinkGSMBaseConfigImpl);
        assertTrue(modules.getModule(160) instanceof ClinkDirectBaseConfigImpl);

        BindProductManager products = BindProductManager.getInstance();
        // Each local product is bound by MAC, runs under BLE module 158 and uses its own custom
        // page.
        for (int localProduct : new int[]{12501, 12502, 12503}) {
            ClinkBleLocalProductConfigImpl local = products.getProduct(localProduct);
            assertEquals(localProduct, local.getProductId());
            assertFalse(local.isNoMacBind());
            assertEquals(158, local.getClinkModuleId());
            assertTrue(ClinkSDK.getInstance().isNeedCustomPage(localProduct));
        }
        HiflyingProductConfigImpl wifi = products.getProduct(12504);
        assertEquals(156, wifi.getClinkModuleId());
        // 12400 has bind type 3 in the direct/GSM table; the Wi-Fi product 12504 has no entry, so
        // the lookup returns null.
        assertEquals(3, ClinkSDK.getInstance().getClinkDirectGSMBindTypeBean(12400).getBindType());
        assertNull(ClinkSDK.getInstance().getClinkDirectGSMBindTypeBean(12504));
        assertTrue(ClinkSDK.getInstance().isPublicV4Version());

        Object bloLight = products.getProduct(7063);
        assertTrue(bloLight instanceof BloLightProductConfigImpl);
        // Both meter ids map to one config instance, yet only 7214 uploads on the stop command.
        assertSame(bloLight, products.getProduct(7214));
        assertTrue(BloLightProductConfigImpl.isUploadDataOnStopCommand(7214));
        assertFalse(BloLightProductConfigImpl.isUploadDataOnStopCommand(7063));
        assertTrue(products.getProduct(11282) instanceof BiolandProductConfigImpl);
        // The two Bioland ids also share one config instance.
        assertSame(products.getProduct(11282), products.getProduct(11257));
        assertTrue(products.getProduct(12349) instanceof YolandaProductConfigImpl);
        // 12349 is registered but is not saved into the Clink table.
        assertTrue(ClinkSDK.getInstance().isSkipSaveToClink(12349));
        assertTrue(ClinkSDK.getInstance().isDisableClinkBleApi());
        // 7063 has no custom page, unlike the local BLE products checked above.
        assertFalse(ClinkSDK.getInstance().hasCustomPage(7063));
    }
}
