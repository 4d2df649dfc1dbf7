/*
 * Acts as a user on the app's screens: it finds shown TextViews by their exact text, clicks the
 * nearest clickable view, and waits for answers by pumping the main looper with an advancing
 * clock. It also follows started activities and services. The staff and sign-in helpers build on
 * AppCloud, which must already have started the CloudServer, and fresh drops the cached HTTP
 * clients so a new Application's token is used. mapStaysHere and the Located shadow keep the map
 * SDK off the network and give it a fixed location.
 */
package com.calsalio.yl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.AppRoutes;
import cloud.CloudServer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.yl.base.api.BaseApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What a user does on a screen of the app: find a shown text, tap it, follow what it opens. */
public final class Screen {

    private Screen() {
    }

    /** A staff member of the test org, whose password is "pw" + account. */
    public static void staff(CloudServer cloud, String account) throws Exception {
        // The account needs at least four characters, because the name is built from its last
        // four; the password follows the "pw" + account rule that signIn repeats.
        AppRoutes.addStaff(cloud, account, "pw" + account, "护工" + account.substring(account.length() - 4), AppCloud.org());
    }

    /** The staff member's session, stored as an earlier login leaves it. */
    public static void signIn(String account) throws Exception {
        // Clients are dropped first, so requests after this sign-in carry its token.
        fresh();
        AppCloud.signIn(account, "pw" + account);
    }

    /**
     * The app's HTTP clients as this start of the app builds them: Robolectric makes a new
     * Application for each test of a class, but the SDK's client singletons would keep the first
     * one's header interceptor (its preferences and so its login token).
     */
    public static void fresh() {
        RetrofitManager.release();
        BaseApi.release();
    }

    /** Fields of a record as the cloud keeps it: name, value, name, value, ... */
    public static Map<String, Object> fields(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Names sit at even indices with their values after them; an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its first position but takes
        // its last value.
        for (int i = 0; i < nameValues.length; i += 2) {
            m.put((String) nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    /**
     * Runs the main looper, its clock going on with the real one (animations, delayed posts), until
     * the condition holds; answers from the cloud come back on it.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Unlike AppCloud.until, this advances the looper's clock by 10 ms each round, so
            // delayed posts and animations come due.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen (or a dialog on it) shows the text, scrolled to or not. */
    public static void waitFor(Activity activity, String text) {
        try {
            until(() -> texts(activity).contains(text));
        } catch (AssertionError e) {
            // The message lists what the screen did show, so a failed wait can be read.
            throw new AssertionError("no \"" + text + "\" on " + texts(activity), e);
        }
    }

    /** The texts of the screen and the dialogs shown on it, scrolled to or not. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /**
     * Unlike AppCloud's collect, this keeps pages that are off screen and adds no hints for empty
     * fields.
     */
    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown text (the nearest view holding it that takes taps). */
    public static void tap(Activity activity, String text) {
        // The activity is searched first, and dialogs only while nothing has been found, so a text
        // that appears in both resolves to the activity's view.
        View found = find(activity.getWindow().getDecorView(), text);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (found == null && d.isShowing()) {
                found = find(d.getWindow().getDecorView(), text);
            }
        }
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on " + texts(activity));
        }
        View v = found;
        // Climbs to the first clickable ancestor, so a label inside a clickable row taps the row;
        // if no ancestor is clickable, the topmost view gets the click.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // checkedPerformClick fails the test rather than clicking a view that is not shown or not
        // enabled.
        shadowOf(v).checkedPerformClick();
        settle();
    }

    /** Lets what a tap starts (page changes, animations) run for a moment. */
    public static void settle() {
        // Advances the main looper's clock by 500 ms and runs whatever falls due in that span.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Taps the view. */
    public static void tap(View view) {
        shadowOf(view).checkedPerformClick();
        settle();
    }

    /** The screen the app started last (waiting for it), opened, checked to be the expected one. */
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent[] started = {null};
        until(() -> (started[0] = started()) != null);
        Intent next = started[0];
        // An intent without an explicit component, or one for another class, fails with what was
        // actually started.
        if (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next + ", not " + type.getSimpleName());
        }
        return AppCloud.open(next);
    }

    /** The services the app asked the system to start run, as the system runs them. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        // Drains every queued start, giving each service onCreate and then onStartCommand with
        // flags 0 and start id 1; starts queued during the loop are run too.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A start of the service the app asked the system for (the starts so far are looked through), or null. */
    public static Intent startedService(Class<?> type) {
        Intent found = null;
        // Consumes all queued starts, even those of other services, and returns the last match; a
        // later call sees only starts made since this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    /** The next activity started, or null when there is none. */
    public static Intent started() {
        // Does not wait, and consumes what it returns, so each started intent is returned once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // contentEquals compares the whole text, so partial matches are never found; the search is
        // depth-first and takes the first match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The map SDK kept on this machine, as the splash leaves it (privacy consent recorded): its own
     * hosts go to a closed local port; a test that opens a screen which locates also shadows
     * AMapLocationClient with Located.
     */
    public static void mapStaysHere() {
        for (String scheme : new String[]{"http", "https"}) {
            // Routes the JVM's HTTP and HTTPS traffic through a local proxy port so that the map
            // SDK's calls stay on this machine; these properties apply to the whole JVM.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        AMapLocationClient.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        AMapLocationClient.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
    }

    /** The map SDK's location client: it answers the ward's address and coordinates at once. */
    @Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
    public static class Located {
        /**
         * Set by the app before it starts locating; the post in startLocation reads it when the
         * looper runs.
         */
        private AMapLocationListener listener;

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void startLocation() {
            AMapLocation fix = new AMapLocation("gps");
            fix.setAddress("河南省郑州市金水区幸福路8号");
            fix.setLatitude(34.7466);
            fix.setLongitude(113.6253);
            // Posted rather than called directly, so the location arrives on the main looper after
            // startLocation returns.
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(fix));
        }

        @Implementation
        protected void stopLocation() {
        }
    }
}
