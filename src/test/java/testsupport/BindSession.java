/*
 * Sets up the bind SDK for a test and gives access to it. start() brings up the cloud, creates and
 * logs in a fresh account, and registers and creates the bind UI life cycle, so sdk() then finds
 * IBindSDK. product() and moduleFor() build the bind input from the cloud's product record.
 * until() advances the main looper while the SDK's threads run.
 */
package testsupport;

import cloud.CloudServer;

import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.sdk.LibraryService;
import com.dev.bind.ui.HeTBindUILifeCycle;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;


/**
 * The bind SDK as the app starts it: the cloud stand-in, a fitter logged in, and the bind UI life
 * cycle registered and created through HLifeCycleManager as MyApplication does (it registers the bind
 * SDK and, through HeTDevBindSDK, the bind modules).
 */
public final class BindSession {
    /**
     * Counts accounts across the whole run, so every start() gets a new name even in the same JVM.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();
    /**
     * The router the tests' AP devices take as the right one; a config with other credentials is
     * not joined.
     */
    public static final String ROUTER = "Home-5F";
    public static final String ROUTER_PASSWORD = "kitchen-88";

    private BindSession() {
    }

    /** Each call logs in a new fitter, so the cloud's device list holds only this test's binds. */
    public static CloudServer start() throws Exception {
        CloudServer cloud = Cloud.start();
        String account = "fitter" + ACCOUNTS.incrementAndGet();
        // The account has to exist in the cloud before the login below.
        cloud.addAccount(account, "fit-pass-7", "Wang Fang");
        // AppDelegate is set up before the login call, which runs against this application.
        AppDelegate.init(Cloud.app());
        ApiResult<AuthModel> login = Cloud.await(new LoginApi().login("", account, "fit-pass-7"));
        // The login's auth model goes into TokenManager, so later API calls run as this account.
        TokenManager.getInstance().setAuthModel(login.getData());
        // Registering must come before onCreate; onCreate then creates what was registered.
        HLifeCycleManager.getInstance().register(HeTBindUILifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        return cloud;
    }

    @SuppressWarnings("unchecked")
    public static IBindSDK<ModuleBean, ?> sdk() {
        // Returns the IBindSDK registered as a library service; the unchecked cast fixes the
        // module type to ModuleBean.
        return LibraryService.getService(IBindSDK.class);
    }

    /** The product as the bind screens get it from the cloud catalogue. */
    public static DevProductBean product(int productId) {
        // Waits for the cloud's answer and returns its data for the product id, given as a string
        // with no code.
        return Cloud.await(BindHttpApi.getInstance().getProductByIdOrCode(String.valueOf(productId), null)).getData();
    }

    /** The ModuleBean ScanAndBindActivity.startScan builds from the product and the router typed in. */
    @SuppressWarnings("unchecked")
    public static ModuleBean moduleFor(DevProductBean p, String ssid, String password) {
        ModuleBean data = new ModuleBean(p);
        data.setProductId(p.getProductId());
        data.setModuleId(p.getModuleId());
        data.setRadioCastName(p.getRadioCastName());
        data.setDevType(p.getDeviceTypeId());
        data.setDevSubType(p.getDeviceSubtypeId());
        data.setHostType(AppConstant.hostType);
        data.setAppId(AppConstant.APPID);
        data.setAppSecret(AppConstant.APP_SECRET);
        data.setArgs(p.getObject());
        // A null SSID leaves the module with no router Wi-Fi, and then the password is not used.
        data.setRouterWiFi(ssid == null ? null : new WiFiBean(ssid, password));
        return data;
    }

    /**
     * Runs the main looper, its clock moving 10 ms a round, until the condition holds; the bind
     * SDK's own threads run in real time meanwhile.
     */
    public static void until(BooleanSupplier condition) {
        // Gives up after 40 seconds of wall-clock time, however far the looper's clock has moved.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the main looper's clock 10 ms per round and runs what is due. The 3 ms real
            // sleep then gives the SDK's own threads time to run between checks.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
