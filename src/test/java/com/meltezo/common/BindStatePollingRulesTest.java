/*
 * Checks how the GSM (12398) and direct-SN (12399) bind modules poll the fake cloud's bind-state
 * route after the bind request. bind() scans with a product whose object is the entered
 * identifier, starts the bind, and while waiting for a result watches the number of polls. Once
 * that number reaches the given count, it makes the device report in over the LAN reporting path.
 * One test never reports and expects the give-up failure after exactly ten polls. The other
 * reports after the third poll and expects success on the fourth.
 */
package com.meltezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BindSession.until;

import android.app.Activity;

import cloud.CloudServer;

import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.yl.b.standard.MyApplicationKt;
import com.meltezo.common.base.DeviceTempBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.LanWifiDevice;

/**
 * Bind-state polling of the Clink GSM and direct modules: after device/bind they ask
 * device/getBindState every 500 ms until the cloud has the device online, ten times at most; the
 * bind then fails with the cloud's last code. A device reporting in meanwhile is bound at the next
 * poll.
 */
@RunWith(RobolectricTestRunner.class)
public class BindStatePollingRulesTest {
    /**
     * The cloud's not-online code, expected as the bind's single failure when polling runs out.
     */
    private static final int NOT_ONLINE = 100022006;
    private CloudServer cloud;
    /**
     * Created fresh per test in start() and released in release(), so polling from one test cannot
     * run into the next.
     */
    private IBindSDK<ModuleBean, ?> sdk;

    @Before
    public void start() throws Exception {
        cloud = BindSession.start();
        MyApplicationKt.initClink(testsupport.Cloud.app());
        sdk = BindSession.sdk();
    }

    @After
    public void release() {
        sdk.release();
    }

    /** Finds (the entered identifier is the device) and binds, reporting the device in after the given poll. */
    private BindEvents bind(int productId, DeviceTempBean entered, int reportAfterPoll, String... report) {
        DevProductBean<Object> product = BindSession.product(productId);
        // The entered identifier travels to the module as the product's object, as the MAC/IMEI
        // page hands it back.
        product.setObject(entered);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BindEvents scan = new BindEvents();
        sdk.scan(activity, BindSession.moduleFor(product, null, null), scan);
        until(() -> !scan.found.isEmpty());
        BindEvents bind = new BindEvents();
        sdk.bind((ModuleBean) scan.found.get(0), bind);
        until(() -> {
            // This check runs on every until() round, so the report fires once the poll count
            // reaches reportAfterPoll. It may fire more than once while the count stays there;
            // with no report arguments it never fires.
            if (report.length > 0 && cloud.requestsTo("/device/getBindState").size() == reportAfterPoll) {
                LanWifiDevice.report(cloud.getAddress(), report);
            }
            // Ends on either outcome, so a never-online device ends with a failure instead of
            // hanging the wait.
            return bind.bound != null || !bind.failures.isEmpty();
        });
        return bind;
    }

    @Test
    public void givesUpAfterTenPollsOfADeviceThatNeverComesOnline() {
        DeviceTempBean entered = new DeviceTempBean();
        entered.imei = "860000000099001";

        // No report arguments, so the device never comes online and the count 0 has no effect.
        BindEvents bind = bind(12398, entered, 0);

        assertEquals(Arrays.asList(NOT_ONLINE), bind.failures);
        // Exactly ten polls: the module must neither stop early nor poll again after giving up.
        assertEquals(10, cloud.requestsTo("/device/getBindState").size());
    }

    @Test
    public void bindsAtThePollAfterTheDeviceReportsIn() {
        DeviceTempBean entered = new DeviceTempBean();
        entered.sn = "12399SN000042";

        // The report is sent once three polls have been counted, so the fourth poll finds the
        // device online and the bind succeeds there, with no further polling.
        BindEvents bind = bind(12399, entered, 3, "sn", "12399SN000042");

        assertTrue(bind.failures.isEmpty());
        assertEquals(4, cloud.requestsTo("/device/getBindState").size());
    }
}
