/*
 * Boots the version SDK through the lifecycle manager against the local CloudServer, publishes a
 * version there, asks the SDK for the latest one and checks both the version it reports and the
 * appSign parameter its request carried.
 */
package com.calsalio.version;

import static org.junit.Assert.assertEquals;

import cloud.CloudServer;

import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.AppDelegate;
import com.calsalio.library.version.IVersionSDK;
import com.calsalio.library.version.VersionListener;
import com.calsalio.sdk.HService;
import com.calsalio.version.lib.VersionLifeCycle;
import com.calsalio.version.lib.bean.AppVersionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Cloud;

/** F3: the version SDK, registered through the lifecycle manager, asks the cloud for the latest version. */
@RunWith(RobolectricTestRunner.class)
public class VersionJobTest {
    private CloudServer cloud;

    @Test
    public void latestVersionIsTheOneTheCloudServes() throws Exception {
        cloud = Cloud.start();
        AppDelegate.init(Cloud.app());
        // Registration comes before onCreate; the test relies on onCreate running the registered
        // lifecycle so that the getService call below finds the SDK.
        HLifeCycleManager.getInstance().register(VersionLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        // Published before the check, so the upgrade route has a version to answer with.
        cloud.publishVersion(Cloud.app().getPackageName(), 32500, "3.25.0", "fixes", new byte[]{1, 2, 3});

        @SuppressWarnings("unchecked")
        IVersionSDK<AppVersionBean> sdk = HService.getService(IVersionSDK.class);
        final AppVersionBean[] got = {null};
        sdk.checkLatestVersionInfo(Cloud.app(), new VersionListener<AppVersionBean>() {
            @Override
            public void hasNewVersion(AppVersionBean bean) {
                got[0] = bean;
            }

            @Override
            public void checkAppVersionFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        // The answer arrives asynchronously; until keeps polling and fails the test if it never
        // comes.
        Cloud.until(() -> got[0] != null);
        assertEquals("3.25.0", got[0].getExternalVersion());
        assertEquals(Cloud.app().getPackageName(),
                cloud.requestsTo("/app/cms/app/upgrade/get").get(0).params.get("appSign"));
    }
}
