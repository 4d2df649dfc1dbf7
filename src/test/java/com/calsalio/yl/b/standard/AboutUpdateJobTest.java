/*
 * Runs the about screen's update check against a local cloud server. A staff account is signed in
 * and a newer release with a generated apk body is published for this package. A tap triggers the
 * check, and the test confirms that the dialog shows the release and that the request carries the
 * package as appSign. The download service is then run by hand with the intent the screen
 * produced, and the stored version code and apk file must match the published ones.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * A12: about us -> check for update: the cloud's newer release shows in the update dialog with its
 * notes; update now starts HetUpdateService, which downloads the release's apk from the cloud and
 * keeps it for installing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AboutUpdateJobTest {

    @Test
    public void newerReleaseIsOfferedAndDownloaded() throws Exception {
        CloudServer cloud = AppCloud.start();
        String account = "13900000012";
        Screen.staff(cloud, account);
        Screen.signIn(account);
        // The apk is 300 KiB of a repeating pattern: i * 31 cut to a byte, so i = 9 gives 279,
        // stored as 23. A truncated or reordered download therefore fails the byte comparison at
        // the end.
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        cloud.publishVersion(pkg, 32500, "3.25.0", "修复已知问题\n新增排班日历", apk);

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Screen.tap(about.findViewById(R.id.tvVersionUpdate));
        Screen.waitFor(about, "最新版本：V3.25.0");
        Screen.waitFor(about, "新增排班日历");
        assertEquals(pkg, cloud.requestsTo("/app/cms/app/upgrade/get").get(0).params.get("appSign"));

        Screen.tap(about, about.getString(R.string.yl_layout_update_now));
        // The tap only records the service start, because Robolectric does not run started
        // services; the captured intent is used to build and start it by hand.
        Intent download = Screen.startedService(HetUpdateService.class);
        assertNotNull(download);
        Robolectric.buildService(HetUpdateService.class, download).create().startCommand(0, 1);
        Screen.until(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(32500, SharePreferencesUtil.getInt(about, "appVersion"));
        // apkUri holds a plain file path, which is read back whole and compared with the published
        // bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(SharePreferencesUtil.getString(about, "apkUri")).toPath()));
    }
}
