/*
 * Keeps one CloudServer for the whole test run and points the app's id, secret and host at it. It
 * also offers helpers that subscribe to an RxJava call and run the main looper until the answer
 * arrives or a condition holds. start has to run before any app call that uses those settings.
 */
package testsupport;

import android.app.Application;

import cloud.CloudServer;

import com.calsalio.basic.AppDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Observable;

/** Starts the cloud stand-in and points the app's host setting at it, as the app's start does. */
public final class Cloud {
    public static final String APP_ID = "31298";
    public static final String APP_SECRET = "5d1735e25ea70bb38a4c59402cbe4aff";

    private Cloud() {
    }

    /**
     * Created by the first start and kept for the rest of the JVM's life; start is synchronized so
     * that concurrent callers share a single server.
     */
    private static CloudServer cloud;

    /**
     * One stand-in for the whole run: the app's HTTP clients are built once for the host set, as in
     * the app. Each test starts with an empty request log.
     */
    public static synchronized CloudServer start() throws Exception {
        if (cloud == null) {
            cloud = new CloudServer(APP_SECRET);
            cloud.start();
        }
        // The request log is cleared on every start, even when the server is reused.
        cloud.requests.clear();
        AppDelegate.setAppId(APP_ID);
        AppDelegate.setAppSecret(APP_SECRET);
        AppDelegate.setHost(cloud.getAddress());
        return cloud;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Subscribes and waits (as until does) for the call's answer; its error fails the test. */
    public static <T> T await(Observable<T> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        // Item and error go into the same slot, so the first item or error ends the wait; a call
        // that completes without emitting anything times out after 30 s.
        call.subscribe(got::set, got::set);
        until(() -> got.get() != null);
        // An error is rethrown as an AssertionError; anything else is cast to T without a check.
        if (got.get() instanceof Throwable) {
            throw new AssertionError((Throwable) got.get());
        }
        @SuppressWarnings("unchecked")
        T t = (T) got.get();
        return t;
    }

    /** Runs the main looper until the condition holds (answers come back on the main thread). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Unlike BlePeer.until, this does not move the looper clock on by a fixed step each
            // round, and it sleeps 10 ms between rounds.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
