/*
 * Checks the module registries that constructing HeTDevBindSDK fills in. BindModuleManager is
 * keyed by module id and ProductIdManager by product id. ModuleConfigSDK consults the product-id
 * table before the module-id one when it scans or binds. Results are read from return codes, so
 * the listener does nothing.
 */
package com.calsalio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calsalio.ap.sdk.HeTApHttpImpl;
import com.calsalio.ap.sdk.HeTApModuleImpl;
import com.calsalio.ap.sdk.HoTApModuleImpl;
import com.calsalio.bind.ble.HeTBle1p8ModuleImpl;
import com.calsalio.bind.ble.HeTBleModuleImpl;
import com.calsalio.bind.sdk.ModuleConfigSDK;
import com.calsalio.hf.v3.WiFiHanfengV3Impl;
import com.calsalio.module.api.service.ProServiceApi;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.dallavex.sdk.IdentifyModuleImpl;
import com.dallavex.sdk.impl.ClinkDirectInterceptor;
import com.dallavex.sdk.impl.ClinkDirectModuleImpl;
import com.dev.bind.ui.HeTDevBindSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the module lookup: a module registered by class is kept under its own module id, one
 * registered with an id under that id; ClinkModule maps product ids to modules apart from the
 * module ids; the bind SDK takes the product's module before the module id's.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleLookupRulesTest {

    @Before
    public void register() {
        // Construction is what fills the registries queried below; the instance itself is not
        // used.
        new HeTDevBindSDK();
    }

    @Test
    public void moduleIsKeptUnderItsOwnIdOrTheIdItWasRegisteredWith() {
        BindModuleManager modules = BindModuleManager.getInstance();
        assertTrue(modules.getModule(70) instanceof HeTApModuleImpl);
        assertTrue(modules.getModule(9) instanceof HoTApModuleImpl);
        assertTrue(modules.getModule(232) instanceof HeTApHttpImpl);
        assertTrue(modules.getModule(1) instanceof HeTBleModuleImpl);
        assertTrue(modules.getModule(35) instanceof HeTBle1p8ModuleImpl);
        assertTrue(modules.getModule(25) instanceof WiFiHanfengV3Impl);
        assertTrue(modules.getModule(120) instanceof IdentifyModuleImpl);
        // 8368 resolves only as a product id, so the module-id table has nothing under it.
        assertNull(modules.getModule(8368));
    }

    @Test
    public void clinkMapsDirectAndIdentifyProducts() {
        assertTrue(ProductIdManager.getInstance().getModule(8368) instanceof ClinkDirectModuleImpl);
        assertTrue(ProductIdManager.getInstance().getModule(8371) instanceof ClinkDirectModuleImpl);
        assertTrue(ProductIdManager.getInstance().getModule(11099) instanceof IdentifyModuleImpl);
        // Module id 70 is known, but not as a product id: the two tables are kept apart.
        assertNull(ProductIdManager.getInstance().getModule(70));
        assertTrue(ProServiceApi.getService(8368) instanceof ClinkDirectInterceptor);
    }

    @Test
    public void productsModuleComesBeforeTheModuleIdsAndNoModuleIsCode3() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Callbacks are ignored; every check in this test uses the returned code.
        OnModuleConfigListener listener = new OnModuleConfigListener() {
            @Override public void onModuleDiscover(Object dev) { }
            @Override public void onMuduleConfigFailed(int errorCode, String errorMsg) { }
            @Override public void onModuleState(int code, String msg) { }
        };
        // Module 64 (BLE -> Wi-Fi) answers 12 on a phone without BLE; the direct module answers 0.
        assertEquals(12, new ModuleConfigSDK().onModuleScan(activity, bean(1006, 64), listener));
        // Same module 64, but product 8368 has its own module, which is chosen first and returns
        // 0.
        assertEquals(0, new ModuleConfigSDK().onModuleScan(activity, bean(8368, 64), listener));
        // Neither product 1006 nor module 999 has a module, which gives code 3 for scan and for
        // bind alike.
        assertEquals(3, new ModuleConfigSDK().onModuleScan(activity, bean(1006, 999), listener));
        assertEquals(3, new ModuleConfigSDK().onModuleBind(bean(1006, 999), null));
    }

    /**
     * Only the two ids the lookup reads are set; every other field is left at its default.
     */
    private static ModuleBean bean(int productId, int moduleId) {
        ModuleBean b = new ModuleBean();
        b.setProductId(productId);
        b.setModuleId(moduleId);
        return b;
    }
}
