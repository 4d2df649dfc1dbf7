/*
 * Drives NetWorkSwitchActivity as a user would: it types a second cloud's address, ticks host_id_4
 * and confirms. It then checks that the listener and AppGlobalHost hold that host and that a later
 * app-version request reaches the second cloud rather than the first. The finally block switches
 * back to the first cloud, releases InternetManager and stops the second server, because the
 * chosen host is process-wide.
 */
package com.calsalio.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.EditText;

import cloud.CloudServer;

import com.calsalio.basic.base.NetWorkSwitchActivity;
import com.calsalio.basic.base.helper.InternetManager;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.ui.AppVersionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import testsupport.Cloud;

/** F1: the host switch screen points the app's requests at the host typed in. */
@RunWith(RobolectricTestRunner.class)
public class BaseJobTest {

    @Test
    public void switchScreenSendsLaterRequestsToTheNewHost() throws Exception {
        CloudServer cloud = Cloud.start();
        AppDelegate.init(Cloud.app());
        CloudServer other = new CloudServer(Cloud.APP_SECRET);
        String otherHost = other.start();
        try {
            AtomicReference<String> told = new AtomicReference<>();
            // The static listener must be set before the screen is built; it records the host the
            // screen reports.
            NetWorkSwitchActivity.listener = (type, host) -> told.set(host);
            NetWorkSwitchActivity screen = Robolectric.buildActivity(NetWorkSwitchActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.host_edit_id)).setText(otherHost);
            ((CheckBox) screen.findViewById(R.id.host_id_4)).setChecked(true);
            screen.findViewById(R.id.host_dialog_confirm).performClick();

            assertEquals(otherHost, told.get());
            assertEquals(otherHost, AppGlobalHost.getHost());
            AtomicReference<ApiResult<AppVersionBean>> got = new AtomicReference<>();
            // Only a successful result is recorded. The request counts below show which server
            // received it.
            new AppVersionModel().getAppLatestVersionInfo("any.app").subscribe(got::set, e -> { });
            Cloud.until(() -> got.get() != null);
            assertFalse(other.requestsTo("/app/cms/app/upgrade/get").isEmpty());
            assertEquals(0, cloud.requestsTo("/app/cms/app/upgrade/get").size());
        } finally {
            InternetManager.getInstnce().switchHost(Cloud.app(), InternetManager.HOST_TYPE_CUSTOM, cloud.getAddress());
            InternetManager.getInstnce().release();
            other.stop();
        }
    }
}
