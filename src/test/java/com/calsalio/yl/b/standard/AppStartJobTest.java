/*
 * Checks in one test the state that application startup leaves behind: cloud environment and
 * hosts, the database and a user row, SDK services, product configs, theme and routes. It then
 * starts the local cloud and signs in, and checks the headers on one of the app's own requests. It
 * also checks the rewritten request of the version SDK, where a same-version release must end in
 * the failure callback. The last check is that the launcher intent opens the splash screen. The
 * environment checks run before AppCloud.start, so they see only what startup set.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cloud.CloudServer;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalio.basic.AppSqliteDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.HetThemeManager;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.library.bind.ui.IBindUIService;
import com.calsalio.library.hfive.IHeTHFiveSDK;
import com.calsalio.library.version.IVersionSDK;
import com.calsalio.sdk.HService;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.b.standard.activity.SplashActivity;
import com.calsalio.yl.b.standard.activity.TakingPicturesActivity;
import com.calsalio.yl.b.standard.utils.CloudEnvManager;
import com.calsalio.yl.base.api.BaseApi;
import com.calsalio.yl.base.constant.HttpUrl;
import com.calsalio.yl.login.model.NewUserInfoBean;
import com.meltezo.bioland.impl.BiolandProductConfigImpl;
import com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl;
import com.meltezo.common.ClinkSDK;
import com.meltezo.common.manager.BindProductManager;
import com.meltezo.yolanda.YolandaProductConfigImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A1: what MyApplication.onCreate (created by Robolectric from the manifest) leaves in place, then the
 * launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AppStartJobTest {

    @Test
    public void onCreateSetsUpTheAppThenTheLauncherIsTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // cloud environment of a debug build with nothing saved: the test cloud, saved as "debug"
        assertEquals(CloudEnvManager.CloudEnv.TEST, CloudEnvManager.INSTANCE.getCloudEnv());
        // With nothing saved, a debug build lands on TEST, whose API host is https, whose H5 host
        // is http and whose hostType is 2.
        assertEquals("https://sandbox.example", AppGlobalHost.getHost());
        assertEquals("http://sandbox.example", HttpUrl.Companion.getH5_SERVER_HOST());
        assertEquals(2, AppConstant.hostType);
        // Startup writes the chosen key back, so a later launch restores the same environment.
        assertEquals("debug", SharePreferencesUtil.getString(app, "CloudEnv"));

        // database with the user tables, at the version the app sums
        assertEquals(AppSqliteDelegate.DB_VERSION + 9 + 4, ActiveAndroid.getDatabase().getVersion());
        // The version check expects DB_VERSION plus 9 and 4 (if DB_VERSION were 1, the database
        // would report 14). Saving and reading back this row proves the user table really exists
        // at that version.
        NewUserInfoBean row = new NewUserInfoBean();
        row.setUserId("77");
        row.save();
        // executeSingle returns the first row, and the fresh database holds only this one, so its
        // id must be "77".
        assertEquals("77", new Select().from(NewUserInfoBean.class).<NewUserInfoBean>executeSingle().getUserId());

        // lifecycles: bind UI, H5 (app sign of the common package) and version SDKs registered their services
        assertNotNull(HService.getService(IBindUIService.class));
        assertNotNull(HService.getService(IHeTHFiveSDK.class));
        assertNotNull(HService.getService(IVersionSDK.class));

        // Clink and its products
        assertTrue(ClinkSDK.getInstance().isDisableClinkBleApi());
        // Each product id must map to a particular config class; only the class and the two
        // per-product flags are checked.
        assertTrue(BindProductManager.getInstance().getProduct(7063) instanceof BloLightProductConfigImpl);
        assertTrue(BindProductManager.getInstance().getProduct(7214) instanceof BloLightProductConfigImpl);
        assertTrue(BloLightProductConfigImpl.isUploadDataOnStopCommand(7214));
        assertTrue(BindProductManager.getInstance().getProduct(11282) instanceof BiolandProductConfigImpl);
        assertTrue(BindProductManager.getInstance().getProduct(11257) instanceof BiolandProductConfigImpl);
        assertTrue(BindProductManager.getInstance().getProduct(12349) instanceof YolandaProductConfigImpl);
        assertTrue(ClinkSDK.getInstance().isSkipSaveToClink(12349));

        // theme and routes
        assertEquals(R.style.Theme_B_Standard, HetThemeManager.getInstance().getTheme());
        Postcard main = ARouter.getInstance().build("/standard/activity/MainActivity");
        LogisticsCenter.completion(main);
        assertEquals(MainActivity.class, main.getDestination());
        Postcard photo = ARouter.getInstance().build("/standard/activity/TakingPicturesActivity");
        LogisticsCenter.completion(photo);
        assertEquals(TakingPicturesActivity.class, photo.getDestination());

        // headers and the path rewrite, on calls to the cloud (switched to the stand-in)
        CloudServer cloud = AppCloud.start();
        AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);
        String token = SharePreferencesUtil.getString(app, "loginToken");
        // A one-slot array lets the lambdas, which may capture only effectively final locals, hand
        // back either the result or the error. The wait ends on whichever arrives first.
        Object[] done = {null};
        BaseApi.Companion.getInstance().get("/v1/saas/senior/core/org/getOrgDetail",
                Collections.singletonMap("orgId", String.valueOf(AppCloud.org())), String.class)
                .subscribe(s -> done[0] = s, e -> done[0] = e);
        AppCloud.until(() -> done[0] != null);
        // An error also ends the wait, and then this check fails because the slot holds the error
        // instead of the org text.
        assertTrue(String.valueOf(done[0]).contains("郑州市"));
        // Index 1 skips a request to the same path made earlier, so the headers checked belong to
        // this test's own call.
        CloudServer.Request own = cloud.requestsTo("/core/org/getOrgDetail").get(1);
        assertEquals(token, own.headers.get("authorization"));
        assertEquals("4", own.headers.get("sysid"));
        assertTrue(own.headers.get("user-agent").length() > 0);
        assertTrue(own.headers.containsKey("cookie"));

        // a release of the installed version (the manifest's 32400) is no update
        cloud.publishVersion(app.getPackageName(), 32400, "3.24.0", "", new byte[]{1});
        // The slot is cleared so the wait below cannot end on the previous call's result.
        done[0] = null;
        HService.getService(IVersionSDK.class).checkLatestVersionInfo(app, new com.calsalio.library.version.VersionListener<Object>() {
            @Override
            public void hasNewVersion(Object bean) {
                done[0] = bean;
            }

            @Override
            public void checkAppVersionFailure(int code, String msg) {
                done[0] = code;
            }
        });
        AppCloud.until(() -> done[0] != null);
        // The failure callback must fire with code -1234, because the published release has the
        // installed version code.
        assertEquals(-1234, done[0]);
        CloudServer.Request sdk = cloud.requestsTo("/app/cms/app/upgrade/get").get(0);
        // The SDK's path reaches the cloud as a POST, with the original path and httpMethod "1" in
        // the parameters: the rewrite that AppRulesTest checks directly.
        assertEquals("/v1/app/cms/app/upgrade/get", sdk.params.get("path"));
        assertEquals("1", sdk.params.get("httpMethod"));
        assertEquals("POST", sdk.method);
        assertEquals(app.getPackageName(), sdk.params.get("appSign"));

        // the launcher
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launching through the package manager's launch intent, rather than naming a class,
        // checks the manifest's launcher entry.
        assertEquals(SplashActivity.class, AppCloud.open(launcher).getClass());
    }
}
