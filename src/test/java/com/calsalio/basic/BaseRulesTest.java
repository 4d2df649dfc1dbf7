/*
 * Pins three rules: how HetParamsMerge signs a request, how TokenManager keeps a network time
 * offset, and which host AppDelegate.loadHost picks from the saved flag and host. Cloud.start()
 * sets the host and app credentials that the signing test reads.
 */
package com.calsalio.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import testsupport.Cloud;

/** Rules the base SDK's jobs rest on: request signing, the token's timestamp and the host choice. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void signCoversMethodHttpsUrlSortedParamsAndSecret() throws Exception {
        Cloud.start();
        @SuppressWarnings("unchecked")
        Map<String, String> params = new HetParamsMerge().add("b", "2").add("a", "1")
                .setPath("/v1/x/y").isHttps(true).sign(true).timeStamp(true).getParams();
        // isHttps(true) makes the signed URL use https, so the expected text swaps the scheme of
        // the current host.
        String host = AppGlobalHost.getHost().replace("http://", "https://");
        // The sign covers every other parameter in key order, each as key=value&, after "POST",
        // the host and the path; the app secret comes last. The MD5 of that text must equal sign.
        // With a=1 and b=2, for example, the text is POST, the host, /v1/x/y, then a=1&, the added
        // appId and timestamp parameters in their sorted places, b=2&, and the secret.
        TreeMap<String, String> signed = new TreeMap<>(params);
        String sign = signed.remove("sign");
        StringBuilder text = new StringBuilder("POST" + host + "/v1/x/y");
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        assertEquals(MD5.encode(text.append(Cloud.APP_SECRET).toString()), sign);
        assertEquals(Cloud.APP_ID, params.get("appId"));
    }

    @Test
    public void timestampKeepsTheNetworkTimeOffset() {
        // Setting the network time an hour ahead makes later readings an hour ahead too; the
        // nine-minute window allows for time passing. Null drops the offset, so readings return to
        // the local clock.
        long hourAhead = System.currentTimeMillis() + 3600_000L;
        TokenManager.getInstance().setTimestamp(hourAhead);
        long t = TokenManager.getInstance().getTimestamp();
        assertTrue(t >= hourAhead && t < hourAhead + 9 * 60_000L);
        TokenManager.getInstance().setTimestamp(null);
        assertTrue(Math.abs(TokenManager.getInstance().getTimestamp() - System.currentTimeMillis()) < 9 * 60_000L);
    }

    @Test
    public void loadHostTakesTheCachedFlagFirstThenTheHostPrefix() throws Exception {
        Cloud.start();
        AppDelegate.init(Cloud.app());
        try {
            // A saved flag of pre wins over everything else: host type 1 and the pre host.
            AppDelegate.savaHostType("pre");
            AppDelegate.loadHost(Cloud.app());
            assertEquals(1, AppDelegate.getHostType());
            assertEquals(AppGlobalHost.PRE_HOST, AppGlobalHost.getHost());

            // An unrecognised flag falls through to the saved host, here the test host, which
            // still gives type 1. With no flag at all the type is 2 and the host counts as the
            // test host.
            AppDelegate.savaHostType("unknown");
            AppDelegate.setHost(AppGlobalHost.TEST_HOST);
            AppDelegate.loadHost(Cloud.app());
            assertEquals(1, AppDelegate.getHostType());
            assertEquals(AppGlobalHost.TEST_HOST, AppGlobalHost.getHost());

            AppDelegate.savaHostType(null);
            AppDelegate.loadHost(Cloud.app());
            assertEquals(2, AppDelegate.getHostType());
            assertTrue(AppDelegate.isTestHost());
        } finally {
            // Clears the flag and the static host type and restarts the cloud, so later tests find
            // the host pointing back at it.
            AppDelegate.savaHostType(null);
            AppConstant.hostType = 0;
            Cloud.start();
        }
    }
}
