/*
 * Drives the app's launch path under Robolectric against a CloudServer from AppCloud. It grants
 * the staff account two menus and publishes a newer version. It then opens each activity that the
 * previous one started and checks its class. The login step fills the fields and clicks through
 * the shadow views, and the main screen is checked only after a wait for its dialog and text.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cloud.AppRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.MyApplication;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.b.standard.activity.SplashActivity;
import com.calsalio.yl.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the cloud stand-in with a care org and a staff member, the app (MyApplication
 * from the manifest) switched to it, then the launcher screen and each screen it opens, printed and
 * followed as a user goes: splash, login (account, password, privacy tick, login), main (with the
 * prompt for the newer version the cloud's admin published).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class Launch {

    @Test
    public void start() throws Exception {
        CloudServer cloud = AppCloud.start();
        // Both grants happen before the launcher opens, so they are in place when the account logs
        // in.
        AppRoutes.grantMenu(cloud, AppCloud.ACCOUNT, null, "M001084", "首页", null);
        AppRoutes.grantMenu(cloud, AppCloud.ACCOUNT, null, "M001082", "工作台", null);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Version code 32500 with a three-byte package, published under the app's own package
        // name.
        cloud.publishVersion(pkg, 32500, "3.25.0", "排班日历\n修复已知问题", new byte[]{1, 2, 3});
        System.out.println("cloud stand-in at " + cloud.getAddress() + "; staff account " + AppCloud.ACCOUNT
                + " / " + AppCloud.PASSWORD);

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity splash = AppCloud.open(launcher);
        AppCloud.print(splash);
        assertEquals(SplashActivity.class, splash.getClass());

        // nextStarted returns the intent the previous screen started, so each open follows the
        // app's own navigation rather than a chosen activity.
        Activity login = AppCloud.open(AppCloud.nextStarted());
        AppCloud.print(login);
        assertEquals(LoginActivity.class, login.getClass());

        ((EditText) login.findViewById(com.calsalio.yl.login.R.id.etLoginAccount)).setText(AppCloud.ACCOUNT);
        ((EditText) login.findViewById(com.calsalio.yl.login.R.id.etLoginPassword)).setText(AppCloud.PASSWORD);
        // checkedPerformClick fails if the view cannot be clicked, so a hidden or disabled tick
        // box or button shows up here.
        shadowOf((View) login.findViewById(com.calsalio.yl.login.R.id.ivPrivacyPolicy)).checkedPerformClick();
        shadowOf((View) login.findViewById(com.calsalio.yl.login.R.id.tvLogin)).checkedPerformClick();
        System.out.println("-- typed account and password, ticked the privacy agreement, tapped login");

        Activity main = AppCloud.open(AppCloud.nextStarted());
        // until waits for both a showing dialog and the no-data text on the main screen before
        // printing.
        AppCloud.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppCloud.texts(main).contains(main.getString(com.calsalio.yl.b.standard.R.string.yl_layout_no_data)));
        AppCloud.print(main);
        assertEquals(MainActivity.class, main.getClass());
    }
}
