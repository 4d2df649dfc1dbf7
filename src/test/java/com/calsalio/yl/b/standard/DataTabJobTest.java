/*
 * Signs in a staff account that has two messages for recipient type 8, then opens the main screen,
 * whose page loads the H5Page shadow records. Once the data page appears, the test calls the
 * bridge the page registered as bindJavaScript, sends the count path through relProxyHttp and
 * waits for the success callback s1. The answer must report 2, and the cloud must receive the
 * recipientType from the JSON body.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloud.AppScreenRoutes;
import cloud.CloudServer;

import com.calsalio.h5.H5Page;
import com.calsalio.h5.sdk.manager.AppJavaScriptsBridge;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.base.constant.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A9: without home or workbench menus the data tab comes first; it loads the SaaS data page, whose
 * script reaches the app through window.bindJavaScript and gets the cloud's answers with the
 * session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = H5Page.class)
public class DataTabJobTest {

    @Test
    public void dataPageLoadsAndItsBridgeCallsTheCloud() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000009";
        Screen.staff(cloud, account);
        AppScreenRoutes.message(cloud, account, 8, "血压偏高提醒");
        AppScreenRoutes.message(cloud, account, 8, "服药提醒");
        Screen.signIn(account);
        // Clears pages and answers recorded so far, so the waits below see only this screen's.
        H5Page.reset();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.until(() -> H5Page.loaded().contains(HttpUrl.Companion.getH5_DATA()));
        AppJavaScriptsBridge bridge = H5Page.js(main, "bindJavaScript");
        bridge.relProxyHttp("/v1/saas/senior/message/msgDetail/getTotalIsReadedCount", "{\"recipientType\":\"8\"}",
                "GET", "s1", "e1", "0");
        H5Page.until(() -> H5Page.answer("httpResponseSuccess", "s1") != null);
        assertTrue(H5Page.answer("httpResponseSuccess", "s1"), H5Page.answer("httpResponseSuccess", "s1").contains("\"data\":2"));
        assertEquals("8", cloud.requestsTo("/getTotalIsReadedCount").get(0).params.get("recipientType"));
    }
}
