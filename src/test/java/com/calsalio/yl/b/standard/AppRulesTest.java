/*
 * Checks three app-level rules without opening the app's screens. The first is how the shared
 * request callback rewrites path, parameters and method. The second is how the saved
 * cloud-environment key is turned back into hosts and a host type. The third is which deep links
 * may open the H5 screen. The environment test walks a table of saved keys and expected results.
 * The deep-link test starts a local cloud so that its address is the current H5 host.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cloud.CloudServer;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.listener.RequestCallBack;
import com.calsalio.basic.data.http.okhttp.util.RequestUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.bind.util.Const;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.utils.CloudEnvManager;
import com.calsalio.yl.b.standard.utils.DeepLinkUtils;
import com.calsalio.yl.base.activity.CommonH5Activity;
import com.calsalio.yl.base.constant.GlobalConstant;
import com.calsalio.yl.base.constant.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

/** Rules of the app's start and main screen: the request-path rewrite, the cloud env restore, the deep link's host check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AppRulesTest {

    /**
     * Every SDK path asserted below is replaced by this one path, while the app's own core, env
     * and user-info paths keep theirs.
     */
    private static final String PROXY = "/v1/saas/senior/newdevicemanage/iot/proxy/req";

    @Test
    public void pathRewriteSendsSdkPathsThroughTheProxyAsPost() {
        // The callback is the static one held by RequestUtils, so these checks see whatever the
        // application installed at startup.
        RequestCallBack rewrite = RequestUtils.sRequestCallBack;
        assertEquals(PROXY, rewrite.resetPath("device/list"));
        assertEquals(PROXY, rewrite.resetPath("/v1/app/cms/app/upgrade/get"));
        assertEquals("/v1/saas/senior/core/login", rewrite.resetPath("/v1/saas/senior/core/login"));
        assertEquals("/v1/web/env/config", rewrite.resetPath("/v1/web/env/config"));
        assertEquals("/v1/saas/senior/core/user/getByLoginUser", rewrite.resetPath(Const.Path.USER_INFO));
        // Empty input comes back empty and null comes back null, so resetPath does not throw on a
        // missing path.
        assertEquals("", rewrite.resetPath(""));
        assertNull(rewrite.resetPath(null));

        // For a proxied call, resetParams stores the original path with a leading slash in "path"
        // and sets httpMethod to "1"; "device/list" becomes "/device/list".
        TreeMap<String, String> p = rewrite.resetParams("device/list", new TreeMap<>());
        assertEquals("/device/list", p.get("path"));
        assertEquals("1", p.get("httpMethod"));
        // A caller-given path that already points at the v5x API is kept rather than overwritten.
        TreeMap<String, String> given = new TreeMap<>();
        given.put("path", "/v5x/app/api/device/list");
        assertEquals("/v5x/app/api/device/list", rewrite.resetParams("/device/list", given).get("path"));
        // For mqtt transferRequire the caller's path is replaced anyway: the v1 prefix becomes the
        // v5x API prefix, and isPush is set to "0".
        given.put("path", "/caller/path");
        p = rewrite.resetParams("/v1/mqtt/transferRequire", given);
        assertEquals("/v5x/app/api/mqtt/transferRequire", p.get("path"));
        assertEquals("0", p.get("isPush"));
        assertEquals("/v5x/app/api/mqtt/getConfig", rewrite.resetParams("/v1/mqtt/getConfig", new TreeMap<>()).get("path"));
        // An empty path gets no httpMethod, in line with resetPath leaving "" unchanged.
        assertNull(rewrite.resetParams("", new TreeMap<>()).get("httpMethod"));
        // Every request goes out as POST, even one with a null path.
        assertEquals("POST", rewrite.requestMethod("/v1/device/list"));
        assertEquals("POST", rewrite.requestMethod(null));
    }

    @Test
    public void cloudEnvIsRestoredFromTheSavedChoiceInADebugBuild() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the saved CloudEnv key, the expected enum name, the API host, the H5 host
        // (also the H5 path base) and the hostType. An unrecognised key falls back to TEST. TEST
        // is the only row whose H5 host is http while its API host is https.
        String[][] cases = {
                {"pre", "PRE", "https://stage.example", "https://stage.example", "0"},
                {"api", "API", "https://portal.example", "https://portal.example", "0"},
                {"prerelease", "PRERELEASE", "https://qa.example", "https://qa.example", "1"},
                {"release", "RELEASE", "https://district.example", "https://district.example", "0"},
                {"linying", "LINYING", "https://county-one.example", "https://county-one.example", "0"},
                {"luohe", "LUOHE", "https://county-two.example", "https://county-two.example", "0"},
                {"debug", "TEST", "https://sandbox.example", "http://sandbox.example", "2"},
                {"unknown", "TEST", "https://sandbox.example", "http://sandbox.example", "2"},
        };
        for (String[] c : cases) {
            SharePreferencesUtil.putString(app, "CloudEnv", c[0]);
            CloudEnvManager.INSTANCE.restoreCloudEnv(new WeakReference<>(app));
            // The saved key is the assert message, so a failing row names itself.
            assertEquals(c[0], CloudEnvManager.CloudEnv.valueOf(c[1]), CloudEnvManager.INSTANCE.getCloudEnv());
            assertEquals(c[0], c[2], AppGlobalHost.getHost());
            assertEquals(c[0], c[3], HttpUrl.Companion.getH5_SERVER_HOST());
            assertEquals(c[0], c[3], GlobalConstant.INSTANCE.getH5PathUrl());
            assertEquals(c[0], Integer.parseInt(c[4]), AppConstant.hostType);
        }
        // The stored key is "debug", not the last saved "unknown", so restoring an unrecognised
        // key writes the TEST key back.
        assertEquals("debug", SharePreferencesUtil.getString(app, "CloudEnv"));
        // With no saved key at all, restoring also lands on TEST.
        SharePreferencesUtil.removeKey(app, "CloudEnv");
        CloudEnvManager.INSTANCE.restoreCloudEnv(new WeakReference<>(app));
        assertEquals(CloudEnvManager.CloudEnv.TEST, CloudEnvManager.INSTANCE.getCloudEnv());
    }

    @Test
    public void deepLinksOpenOnlyPagesOfTheCurrentH5Host() throws Exception {
        CloudServer cloud = AppCloud.start();
        String host = cloud.getAddress();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same host over https is accepted too, so switching between http and https does not
        // refuse a link.
        String https = host.replace("http://", "https://");
        for (String url : new String[]{host + "/app/saasService/#/feedback", https + "/page"}) {
            DeepLinkUtils.INSTANCE.handleDeepLink(activity, link("zhbs://test/h5?url=" + url));
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An accepted link opens CommonH5Activity and passes the url unchanged in the webUrl
            // extra.
            assertEquals(url, CommonH5Activity.class.getName(), opened.getComponent().getClassName());
            assertEquals(url, opened.getStringExtra("webUrl"));
        }
        // Refused links include another host, and a host that begins like a loopback address but
        // ends in another domain. The current host placed after user info, or after a backslash
        // and an at sign, must also be refused. So must the current host appearing only in the
        // query, a non-http scheme, the wrong link host and the wrong link path.
        String[] refused = {
                "zhbs://test/h5?url=https://elsewhere.example/page",
                "zhbs://test/h5?url=http://127.0.0.1.elsewhere.example/page",
                "zhbs://test/h5?url=http://someone@" + host.substring(7) + "/page",
                "zhbs://test/h5?url=http://elsewhere.example\\@" + host.substring(7) + "/page",
                "zhbs://test/h5?url=https://elsewhere.example/?back=" + host,
                "zhbs://test/h5?url=ftp://" + host.substring(7) + "/page",
                "zhbs://other/h5?url=" + host + "/page",
                "zhbs://test/web?url=" + host + "/page",
        };
        for (String link : refused) {
            DeepLinkUtils.INSTANCE.handleDeepLink(activity, link(link));
            // Nothing may be started for a refused link; getNextStartedActivity consumes entries,
            // so starts from the accepted links cannot leak into these checks.
            assertNull(link, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /**
     * Wraps the string in an ACTION_VIEW intent, the form in which a deep link reaches the app.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
