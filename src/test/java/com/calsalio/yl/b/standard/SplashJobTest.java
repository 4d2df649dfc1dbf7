/*
 * Runs the splash screen twice against a started fake cloud that has a root workbench menu
 * granted. The first run has no stored user: it must open login only after at least a second, and
 * its menu request, sent with an empty authorization header, must leave no menu stored. The second
 * run comes after signing in: it must open main and keep the granted menu. Each run waits for the
 * splash to finish and polls for the request or the stored menu instead of checking straight after
 * setup.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cloud.AppRoutes;
import cloud.CloudServer;

import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.activity.MainActivity;
import com.calsalio.yl.b.standard.activity.SplashActivity;
import com.calsalio.yl.b.standard.model.PermissionsMenuBean;
import com.calsalio.yl.b.standard.utils.AppUtils;
import com.calsalio.yl.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A2: the splash asks for the tenant menu and after 1 s opens login when no user is stored; once a
 * session is stored, the next splash keeps the menu and opens main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SplashJobTest {

    @Test
    public void loginWithoutStoredUserThenMainWithOne() throws Exception {
        CloudServer cloud = AppCloud.start();
        // The parent is null, so M001082 is a root entry. The second run expects it back as the
        // first kept menu.
        AppRoutes.grantMenu(cloud, AppCloud.ACCOUNT, null, "M001082", "工作台", null);

        // no stored user: login after a second; the menu request has no session, nothing is kept
        long start = System.currentTimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppCloud.nextStarted();
        // The time is taken before setup and after nextStarted returns, so this holds only if the
        // splash delays the next screen by at least 1000 ms.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        AppCloud.until(splash::isFinishing);
        AppCloud.until(() -> !cloud.requestsTo("/core/tenantMenu/getByLoginUser").isEmpty());
        // The header must be present but empty; any token, or no request at all, fails here.
        assertEquals("", cloud.requestsTo("/core/tenantMenu/getByLoginUser").get(0).headers.get("authorization"));
        // The menu answer to a request without a session must not be stored, so the kept list
        // stays null.
        assertNull(AppUtils.INSTANCE.getMenuList(RuntimeEnvironment.getApplication()));

        // a stored session: main after a second, and the granted menu is kept
        AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);
        // A new splash instance; the first one was already finishing.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next = AppCloud.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppCloud.until(splash::isFinishing);
        // The menu is stored after the splash starts main, so the test polls before reading it.
        AppCloud.until(() -> AppUtils.INSTANCE.getMenuList(RuntimeEnvironment.getApplication()) != null);
        List<PermissionsMenuBean> menus = AppUtils.INSTANCE.getMenuList(RuntimeEnvironment.getApplication());
        assertEquals("M001082", menus.get(0).getMenuCode());
    }
}
