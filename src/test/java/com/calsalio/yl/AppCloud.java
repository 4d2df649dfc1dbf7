/*
 * Runs one shared CloudServer that holds an org and a staff member, repoints the app's hosts and
 * HTTP clients at it, and stores a login session the way the app keeps one. start must be called
 * first, because signIn and call read the server's address from the static field it sets. The
 * remaining methods drive Robolectric: until pumps the main looper while answers arrive,
 * nextStarted and open follow started activities, and texts and print read what a screen shows.
 */
package com.calsalio.yl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cloud.AppRoutes;
import cloud.CloudServer;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.yl.b.standard.constant.AppConstant;
import com.calsalio.yl.base.api.BaseApi;
import com.calsalio.yl.base.constant.GlobalConstant;
import com.calsalio.yl.base.constant.HttpUrl;
import com.calsalio.yl.login.manager.HetUserManager;
import com.calsalio.yl.login.model.NewUserInfoBean;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's start against the cloud stand-in: a stand-in holding a care org and a staff member, the
 * app's environment switched to it as SwitchActivity does (CloudEnvManager's hosts, then the client
 * rebuild), and the screens read and followed as a user sees them.
 */
public final class AppCloud {
    public static final String ACCOUNT = "13800001234";
    public static final String PASSWORD = "care2024ok";
    public static final String NAME = "王护理";

    /**
     * Shared by every test in the JVM; set by the first start and never replaced.
     */
    private static CloudServer cloud;
    /**
     * The id returned when the org was added; read by org() and Screen.staff.
     */
    private static int org;

    private AppCloud() {
    }

    /** One stand-in per test JVM, holding the org and the staff member; each call clears the request log. */
    public static synchronized CloudServer start() throws Exception {
        // The server, org and staff are created only on the first call, so later tests find the
        // same account already there.
        if (cloud == null) {
            cloud = new CloudServer(AppConstant.APP_SECRET);
            cloud.start();
            org = AppRoutes.addOrg(cloud, "幸福里养老院", "郑州市", "金水区");
            AppRoutes.addStaff(cloud, ACCOUNT, PASSWORD, NAME, org);
        }
        // Clearing the log leaves requestsTo with only this test's requests.
        cloud.requests.clear();
        // The app is repointed on every call, since each test may run on a fresh Application.
        useCloud(cloud.getAddress());
        return cloud;
    }

    /** The org of the staff member. */
    public static int org() {
        return org;
    }

    /**
     * A session kept from an earlier login of the account (what LoginActivity stores): the token the
     * stand-in's login gave, and the user with the org's cities.
     */
    public static NewUserInfoBean signIn(String account, String password) throws Exception {
        // The password is sent as its lowercase MD5 hex, not as plain text.
        Map<?, ?> login = call("/v1/saas/senior/core/login", null,
                "{\"username\":\"" + account + "\",\"password\":\"" + md5(password) + "\"}");
        String token = String.valueOf(login.get("token"));
        Gson gson = new Gson();
        // Round-tripping the reply's data map through Gson turns it into a NewUserInfoBean.
        NewUserInfoBean user = gson.fromJson(gson.toJson(call("/v1/saas/senior/core/user/getByLoginUser", token, null)),
                NewUserInfoBean.class);
        // The two city names are filled in from the detail of the user's org.
        Map<?, ?> org = call("/v1/saas/senior/core/org/getOrgDetail?orgId=" + user.getOrgId(), token, null);
        user.setOrgCityName((String) org.get("orgCityName"));
        user.setServiceCityName((String) org.get("serviceCityName"));
        AuthModel<Object> auth = new AuthModel<>();
        auth.setAccessToken(token);
        // The token is stored in three places: TokenManager, the "loginToken" preference and,
        // together with the user, HetUserManager.
        TokenManager.getInstance().setAuthModel(auth);
        SharePreferencesUtil.putString(RuntimeEnvironment.getApplication(), "loginToken", token);
        HetUserManager.getInstance().setUserModel(user);
        return user;
    }

    /** The data of a stand-in answer (GET, or POST of the JSON body). */
    private static Map<?, ?> call(String path, String token, String json) throws Exception {
        // Needs start to have run, because cloud is null before it.
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.getAddress() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("authorization", token);
        }
        if (json != null) {
            // setDoOutput makes HttpURLConnection send a POST; without a body, the request stays a
            // GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            Map<?, ?> reply = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
            // A nonzero code fails the test with the path and the whole reply; an HTTP error
            // status makes getInputStream throw instead.
            if (((Number) reply.get("code")).intValue() != 0) {
                throw new AssertionError(path + ": " + reply);
            }
            return (Map<?, ?>) reply.get("data");
        }
    }

    public static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, masked to an unsigned value (for
        // example 0x0A gives "0a"), for 32 characters in all.
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Points the app at the address as CloudEnvManager.setCloudEnv points it at an environment (the
     * H5 host, AppDelegate.setHost, GlobalConstant.h5PathUrl), then rebuilds the clients as
     * SwitchActivity does after a switch.
     */
    public static void useCloud(String address) {
        HttpUrl.Companion.setH5_SERVER_HOST(address);
        AppDelegate.setHost(address);
        // Read back only after setH5_SERVER_HOST, so the path URL takes the new address.
        GlobalConstant.INSTANCE.setH5PathUrl(HttpUrl.Companion.getH5_SERVER_HOST());
        // Only an existing builder is rebuilt on the new host; BaseApi.release follows in every
        // case.
        if (RetrofitManager.getBuilder() != null) {
            RetrofitManager.getBuilder().baseUrl(AppGlobalHost.getHost()).build();
        }
        BaseApi.release();
    }

    /** Runs the main looper (answers and posts come back on it) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // Fifteen-second deadline; each round runs the ready main-looper work, then sleeps 10 ms
        // so network threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app starts (waiting for it), or fails. */
    public static Intent nextStarted() {
        Intent[] next = {null};
        // The assignment sits inside the condition so that the intent ending the wait is kept,
        // because getNextStartedActivity consumes it.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen the intent starts, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must name it explicitly.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume; idling afterwards runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The texts the screen shows (an empty field shows its hint in brackets), dialogs on top last. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Dialogs come after the activity's texts, in the order ShadowDialog reports them;
        // dismissed ones are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        // Pages beside the current one of a pager are laid out beside the screen.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // For example, with a 1080-wide root, a 1080-wide page at x = 1080 or at x = -1080 is off
        // screen and skipped; zero-width views always pass this check.
        if (v.getWidth() > 0 && (at[0] >= v.getRootView().getWidth() || at[0] + v.getWidth() <= 0)) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                texts.add("[" + ((EditText) v).getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen: its activity and visible texts. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String t : texts(activity)) {
            // Line breaks become " / " so that each text prints on one line.
            System.out.println("   " + t.replace("\n", " / "));
        }
    }
}
