/*
 * Opens the pay activity through its start method with a prepay order and checks two things: the
 * order reached the cloud's prepay route with its fields, and the web view then loaded the cloud's
 * pay page for the order id the cloud created.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.h5.sdk.ui.pay.H5InfoBean;
import com.calsalio.h5.sdk.ui.pay.H5PayActivity;
import com.calsalio.h5.sdk.ui.pay.PrePayOrderReqBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Cloud;

/** B5: the pay page posts the app's prepay order (signed) and loads the pay page of the order the cloud made. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class H5PayJobTest {

    @Test
    public void postsThePrepayOrderThenLoadsItsPayPage() throws Exception {
        CloudServer cloud = Cloud.start();
        H5Page.reset();
        PrePayOrderReqBean order = new PrePayOrderReqBean.Builder().setAccountId("acc-b5").setOutOrderId("ORD-77")
                .setTotalFee("1990").setBody("Care bed, one month").setAppId(Cloud.APP_ID).setAppUrlScheme("hetpay")
                .setSuccessInfo(new H5InfoBean("Paid", "Thank you")).setFailInfo(new H5InfoBean("Not paid", "Try again"))
                .build();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        H5PayActivity.startH5PayActivity(caller, order);
        H5Page.open(H5PayActivity.class);
        // Waits for the first load that is not a "javascript:" evaluation, which is the pay page
        // itself.
        H5Page.until(() -> H5Page.loaded().stream().anyMatch(u -> !u.startsWith("javascript:")));

        CloudServer.Request post = cloud.requestsTo("/pay/manager/prePayOrder").get(0);
        assertEquals("1990", post.params.get("totalFee"));
        // The success info goes up as JSON text that nests its title and content under "info".
        assertEquals("{\"info\":{\"title\":\"Paid\",\"content\":\"Thank you\"}}", post.params.get("successSence"));
        // The cloud's own order id, looked up by app and outer order id; the loaded URL must end
        // with it.
        String orderId = H5Routes.payOrder(cloud, Cloud.APP_ID, "ORD-77");
        assertNotNull("the cloud took the order", orderId);
        assertEquals("https://dp.pay.example/hetPay/page/#/?orderId=" + orderId,
                H5Page.loaded().stream().filter(u -> !u.startsWith("javascript:")).findFirst().get());
    }
}
