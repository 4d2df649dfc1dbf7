/*
 * Opens the login screen with a signed-in session and double-taps to reach the switch screen, then
 * uses its controls in order. Checking gray stores the flag and adds GrayInterceptor to the shared
 * client. Unchecking makes the client's calls carry the gray header as 0. Picking PRE sets the
 * enum, the hosts and the saved key, clears the token and user model, and starts login. The
 * session set up at the start is what the final nulls prove was cleared.
 */
package com.calsalio.yl.b.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cloud.CloudServer;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.yl.AppCloud;
import com.calsalio.yl.b.standard.activity.SwitchActivity;
import com.calsalio.yl.b.standard.utils.CloudEnvManager;
import com.calsalio.yl.b.standard.utils.GrayInterceptor;
import com.calsalio.yl.base.constant.HttpUrl;
import com.calsalio.yl.login.activity.LoginActivity;
import com.calsalio.yl.login.manager.HetUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * A5: in a debug build a double tap on the login screen opens the environment switch; the gray flag is
 * kept and its header interceptor added; choosing an environment points the app at it, logs out and opens login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class EnvSwitchJobTest {

    @Test
    public void doubleTapOpensTheSwitchWhereGrayAndTheEnvironmentAreChosen() throws Exception {
        CloudServer cloud = AppCloud.start();
        AppCloud.signIn(AppCloud.ACCOUNT, AppCloud.PASSWORD);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The gesture goes to the account field's parent, the view that reacts to the double tap.
        doubleTap((View) login.findViewById(com.calsalio.yl.login.R.id.etLoginAccount).getParent());

        Activity page = AppCloud.open(AppCloud.nextStarted());
        assertEquals(SwitchActivity.class, page.getClass());
        assertTrue(AppCloud.texts(page).contains("环境切换"));
        RadioGroup envs = page.findViewById(R.id.rgNetwork);
        // The first option starts out checked.
        assertTrue(((RadioButton) envs.getChildAt(0)).isChecked());

        // gray: kept, and the gray header joins the client's calls
        CheckBox gray = page.findViewById(R.id.cb_gray);
        // checkedPerformClick fails the test unless the box is shown and enabled, so this also
        // proves the box can be used.
        shadowOf(gray).checkedPerformClick();
        assertTrue(SharePreferencesUtil.getBoolean(RuntimeEnvironment.getApplication(), "isGray"));
        boolean added = false;
        for (Interceptor i : OkHttpManager.getClient().interceptors()) {
            added |= i instanceof GrayInterceptor;
        }
        assertTrue(added);

        // unchecked again: the client's calls carry the gray header as 0
        shadowOf(gray).checkedPerformClick();
        // A plain call to a path only this test uses, made through the shared client so the cloud
        // records the header the interceptor added.
        OkHttpManager.getClient().newCall(new Request.Builder().url(cloud.getAddress() + "/v1/gray").build()).execute().close();
        assertEquals("0", cloud.requestsTo("/v1/gray").get(0).headers.get("x-senior-gray"));

        // another environment: hosts switched, the session ended, login opened
        shadowOf((View) page.findViewById(R.id.rbPre)).checkedPerformClick();
        // Clicking the option applies the environment at once, with no confirm step.
        assertEquals(CloudEnvManager.CloudEnv.PRE, CloudEnvManager.INSTANCE.getCloudEnv());
        assertEquals("https://stage.example", AppGlobalHost.getHost());
        assertEquals("https://stage.example", HttpUrl.Companion.getH5_SERVER_HOST());
        assertEquals("pre", SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(), "CloudEnv"));
        assertEquals(LoginActivity.class.getName(), AppCloud.nextStarted().getComponent().getClassName());
        // Logging out removes the stored token and the in-memory user model.
        assertNull(SharePreferencesUtil.getString(RuntimeEnvironment.getApplication(), "loginToken"));
        assertNull(HetUserManager.getInstance().getUserModel());
    }

    /** Two taps in quick succession on the view, as a finger gives them. */
    private static void doubleTap(View v) {
        // Event times are offsets from now, all at point (100,100). Each tap lasts 50 ms, and the
        // second begins 150 ms after the first, inside the platform's double-tap window.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
