/*
 * Runs one signed-in session of the main screen against the in-process cloud and checks four
 * behaviours in order: tab titles taken from the menu tree, the version update dialog, the push
 * alias and the H5 deep link. Menus and a newer version are published before sign-in, so the first
 * load of MainActivity already sees them. The ActivityController is kept so that later steps can
 * deliver new intents to the same activity. Started activities are read through the Robolectric
 * application shadow.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cloud.AppRoutes;
import cloud.CloudServer;

import cn.jpush.android.api.LocalPushServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.b.standard.view.VersionUpdateDialog;
import com.calsalio.yl.base.activity.CommonH5Activity;
import com.calsalio.yl.login.model.NewUserInfoBean;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A6: the main screen of a signed-in staff member: tabs from the granted menu codes, the prompt for
 * a newer published version, the push alias of the user, and the zhbs://test/h5?url= deep link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MainScreenJobTest {

    @Test
    public void tabsUpdatePromptPushAliasAndDeepLink() throws Exception {
        CloudServer cloud = AppCloud.start();
        // Home is granted at the root, while workbench sits under a service-management parent, so
        // the tab rule has to look below the top level.
        AppRoutes.grantMenu(cloud, AppCloud.ACCOUNT, null, "M001084", "首页", null);
        AppRoutes.grantMenu(cloud, AppCloud.ACCOUNT, null, "M002000", "服务管理", null);
        AppRoutes.grantMenu(cloud, AppCloud.ACCOUNT, "M002000", "M001082", "工作台", null);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Publishes version name 3.25.0 with a two-line release note; the dialog is expected to
        // offer it as newer than the running app.
        cloud.publishVersion(pkg, 32500, "3.25.0", "排班日历\n修复已知问题", new byte[]{1, 2, 3});
        // The returned user supplies the id that serves as the push alias below.
        NewUserInfoBean user = AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // tabs: data and mine always, home and workbench (granted, the latter nested) in front
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Polls until the menu has been requested and the bar holds four tabs: the two granted
        // ones plus the two fixed ones.
        AppCloud.until(() -> !cloud.requestsTo("/core/tenantMenu/getByLoginUser").isEmpty() && tabs.getTabCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are read from the text view inside each tab's custom view.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tvHomeTab)).getText().toString());
        }
        assertEquals(List.of("首页", "工作台", "数据", "我的"), titles);

        // the newer version published for the app is offered
        AppCloud.until(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The version name appears prefixed with V, and the first line of the release notes is
        // shown.
        assertTrue(AppCloud.texts(main).contains("最新版本：V3.25.0"));
        assertTrue(AppCloud.texts(main).contains("排班日历"));
        // The upgrade check identifies the app by its package name, sent as appSign.
        assertEquals(pkg, cloud.requestsTo("/app/cms/app/upgrade/get").get(0).params.get("appSign"));

        // pushes to the user's alias reach this device
        assertTrue(LocalPushServer.sendMessage(user.getUserId(), "提醒", "交班", null));
        assertFalse(LocalPushServer.sendMessage("someone-else", "提醒", "交班", null));

        // a deep link to a page of the H5 host opens it in the H5 container; one to another host does not
        String page = cloud.getAddress() + "/app/saasService/#/lifeCareDetail?id=7";
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zhbs://test/h5?url=" + page)));
        // The deep link is expected to start exactly one activity, the H5 container, carrying the
        // target page unchanged as webUrl.
        Intent opened = AppCloud.nextStarted();
        assertEquals(CommonH5Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("webUrl"));
        // A link whose url points to another host starts nothing, so the next started activity is
        // null.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zhbs://test/h5?url=https://elsewhere.example/x")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
