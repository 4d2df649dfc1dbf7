package testsupport;

import android.app.Application;

import cloud.CloudServer;

import com.calsalio.basic.AppDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts the cloud stand-in and points the app's host setting at it, as the app's start does. */
public final class Cloud {
    public static final String APP_ID = "31298";
    public static final String APP_SECRET = "5d1cbd84a6f14f2e8d02c1d0a7b3e9f6";

    private Cloud() {
    }

    public static CloudServer start() throws Exception {
        CloudServer cloud = new CloudServer(APP_SECRET);
        String host = cloud.start();
        AppDelegate.setAppId(APP_ID);
        AppDelegate.setAppSecret(APP_SECRET);
        AppDelegate.setHost(host);
        return cloud;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (answers come back on the main thread). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
}
