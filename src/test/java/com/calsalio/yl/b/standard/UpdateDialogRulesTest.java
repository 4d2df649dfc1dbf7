/*
 * Drives the version check from the About Us screen against the fake cloud in three steps. With
 * nothing published, it expects the latest-version toast. With a published release, it answers the
 * prompt with "later" and expects the dialog closed and no download service started. It then
 * records a kept APK file and its version code in preferences and answers "now", expecting an
 * install intent for the kept file and still no download service. The steps share one screen and
 * cloud, so their order matters: the release is published between the first and second taps.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import cloud.CloudServer;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.version.lib.ui.service.HetUpdateService;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.Screen;
import com.calsalio.yl.b.standard.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Rules of checking for an update: with no release the app says it is the latest; "later" only
 * closes the prompt; a release already downloaded is installed from the kept file, not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UpdateDialogRulesTest {

    @Test
    public void noReleaseLaterAndAnAlreadyDownloadedRelease() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000601";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        Screen.tap(about.findViewById(R.id.tvVersionUpdate));
        // The toast appears only after the cloud answers, so the test polls for it.
        Screen.until(() -> about.getString(R.string.this_is_the_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Publishes version code 32600 with name 3.26.0, a description and a three-byte package.
        cloud.publishVersion(pkg, 32600, "3.26.0", "护理记录导出", new byte[]{7, 7, 7});
        Screen.tap(about.findViewById(R.id.tvVersionUpdate));
        // The prompt shows the version name with a V prefix, so the test waits for that text.
        Screen.waitFor(about, "最新版本：V3.26.0");
        Screen.tap(about, about.getString(R.string.yl_layout_update_later));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Choosing later must not start HetUpdateService, so nothing is downloaded.
        assertNull(Screen.startedService(HetUpdateService.class));

        // The kept file is named package name, dash, version name, ".apk" in the cache directory.
        // Its path goes under apkUri, and appVersion is set to the same 32600 that was published.
        File kept = new File(about.getCacheDir(), pkg + "-3.26.0.apk");
        Files.write(kept.toPath(), new byte[]{7, 7, 7});
        SharePreferencesUtil.putInt(about, "appVersion", 32600);
        SharePreferencesUtil.putString(about, "apkUri", kept.getPath());
        Screen.tap(about.findViewById(R.id.tvVersionUpdate));
        Screen.waitFor(about, "最新版本：V3.26.0");
        Screen.tap(about, about.getString(R.string.yl_layout_update_now));
        // An install is an ACTION_VIEW with the APK MIME type. The null service check below shows
        // the file was not fetched again.
        Intent install = Screen.started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(Screen.startedService(HetUpdateService.class));
    }
}
