/*
 * Records, through a Robolectric shadow of the system WebView, every URL an H5 page loads, and
 * gives tests helpers built on that record plus ways to reach a page's views and files. loadUrl
 * appends to one static list shared by every shadowed web view; loaded, replies, got and answer
 * read snapshots of it, and until drives the main looper while a test waits for the list to
 * change. Tests call reset before opening a page, because the list outlives each test. x5, system,
 * js and finishLoading walk from an activity to the X5 view, its inner system view, its bridge
 * objects and its chrome client; localPage, device, pack and open build what a page activity is
 * started with.
 */
package com.calsalio.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.bean.H5PackParamBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import testsupport.Cloud;

/**
 * The H5 page as a test sees it: the system web view inside the X5 stand-in, with every URL it is
 * asked to load kept in order (the page itself, and each "javascript:webInterface.f(args)" the
 * SDK evaluates back into it). Test classes use it as a shadow: @Config(shadows = H5Page.class).
 */
@Implements(android.webkit.WebView.class)
public class H5Page extends ShadowWebView {

    /**
     * Static, so every web view in the JVM writes to the same record; copy-on-write, so readers
     * iterate a fixed snapshot while other threads keep adding, with no
     * ConcurrentModificationException.
     */
    private static final List<String> LOADED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Recorded before delegating, so the URL is kept in order even if the parent's handling
        // throws, and the parent still keeps its own last-loaded state.
        LOADED.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    public static void reset() {
        // Without this, URLs from an earlier test stay in the list and can satisfy a later test's
        // wait.
        LOADED.clear();
    }

    /** The URLs loaded, in order. */
    public static List<String> loaded() {
        // A copy, so callers can stream or index it while the page keeps loading.
        return new ArrayList<>(LOADED);
    }

    /** What the SDK called on the page's webInterface object, as "f(args)", in order. */
    public static List<String> replies() {
        List<String> calls = new ArrayList<>();
        for (String url : LOADED) {
            if (url.startsWith("javascript:webInterface.")) {
                // Only the prefix is cut, e.g. "javascript:webInterface.viewAppear(null)" becomes
                // "viewAppear(null)"; page loads such as file: URLs are left out.
                calls.add(url.substring("javascript:webInterface.".length()));
            }
        }
        return calls;
    }

    /** Whether the page got the call exactly (e.g. success("0","s1")). */
    public static boolean got(String call) {
        return replies().contains(call);
    }

    /**
     * The first argument of the page's function called back with callbackId as its last argument
     * (the SDK passes each argument as a JSON value), or null while there is none.
     */
    public static String answer(String function, String callbackId) {
        for (String call : replies()) {
            if (call.startsWith(function + "(")) {
                // For "success(\"0\",\"s1\")" the text between "success(" and the final character
                // is "\"0\",\"s1\"", which is wrapped in brackets and parsed as ["0","s1"]; a call
                // whose arguments are not valid JSON makes this throw.
                JsonArray args = JsonParser.parseString("[" + call.substring(function.length() + 1, call.length() - 1) + "]")
                        .getAsJsonArray();
                JsonElement last = args.get(args.size() - 1);
                // A JSON null last argument is skipped, not compared; the first matching call
                // wins, so a later reply with the same id is never returned.
                if (!last.isJsonNull() && callbackId.equals(last.getAsString())) {
                    // With ["0","s1"] and id "s1" this returns "0"; a JSON null first argument
                    // comes back as the text "null", unlike the Java null that means no reply yet.
                    return args.get(0).isJsonNull() ? "null" : args.get(0).getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock moving on with the wall clock (as BlePeer.until does), until
     * the condition holds; tells what the page got when it times out.
     */
    public static void until(java.util.function.BooleanSupplier condition) {
        // The 20-second deadline is real time, not the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the page got " + loaded());
            }
            // Each pass runs queued main-thread work and moves the looper clock on 10 ms so
            // delayed posts fall due; the 5 ms sleep gives background threads time to post.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The X5 web view of a page activity (the SDK adds it to the content view). */
    public static com.tencent.smtt.sdk.WebView x5(Activity activity) {
        // Searches the whole window from the decor view, depth first, and takes the first X5 view
        // found.
        com.tencent.smtt.sdk.WebView found = find(activity.getWindow().getDecorView());
        if (found == null) {
            throw new AssertionError("no web view in " + activity);
        }
        return found;
    }

    private static com.tencent.smtt.sdk.WebView find(View view) {
        if (view instanceof com.tencent.smtt.sdk.WebView) {
            return (com.tencent.smtt.sdk.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.tencent.smtt.sdk.WebView w = find(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    public static android.webkit.WebView system(com.tencent.smtt.sdk.WebView x5) {
        // Relies on the system web view being the X5 view's first child; any other view there
        // makes the cast throw.
        return (android.webkit.WebView) x5.getChildAt(0);
    }

    /** The object the page's JS reaches as window[name]. */
    @SuppressWarnings("unchecked")
    public static <T> T js(Activity activity, String name) {
        // Reads the interface objects registered on the inner system view's shadow, so a test can
        // call them as the page's script would.
        return (T) shadowOf(system(x5(activity))).getJavascriptInterface(name);
    }

    /** The page has finished loading: the web engine reports progress 100 to the SDK's client. */
    public static void finishLoading(Activity activity) {
        android.webkit.WebView web = system(x5(activity));
        // Calls the chrome client the SDK set on the inner view directly, as the engine would on
        // full progress; the SDK must already have set one.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    /** A page of the device's plug-in in the app's files; returns its URL. */
    public static String localPage(String folder, String html) {
        // Lands at files/h5/<folder>/page/index.html in the app's storage; an earlier page in the
        // same folder is overwritten.
        File page = new File(Cloud.app().getFilesDir(), "h5/" + folder + "/page/index.html");
        page.getParentFile().mkdirs();
        try {
            Files.write(page.toPath(), html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // A file: URI, the form the page activities receive as their open URL.
        return Uri.fromFile(page).toString();
    }

    /**
     * The activity the app just started (through its start method), created with that intent and
     * brought to the screen.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Takes the next intent off the app's started-activity queue, so each call consumes one
        // start and a second page needs its own start call first.
        Intent intent = shadowOf(Cloud.app()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        // setup runs create, start, resume and visible, so the SDK's web view exists when this
        // returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A device as the cloud lists it. */
    public static DeviceBean<?, ?> device(Map<String, Object> fields) {
        // Round-trips the map through Gson's JSON so the bean's fields are filled by name, as from
        // a cloud response.
        return GsonUtil.getInstance().toObject(GsonUtil.getInstance().toJson(fields), DeviceBean.class);
    }

    /** The pack a device list hands a control page: the device and its local page. */
    @SuppressWarnings("unchecked")
    public static H5PackParamBean pack(DeviceBean<?, ?> device, String url) {
        H5PackParamBean pack = new H5PackParamBean();
        // The cast only satisfies the setter's generic type; url may be null, in which case
        // H5RulesTest expects the page to load its own downloaded folder.
        pack.setDeviceBean((DeviceBean<Object, Object>) device);
        pack.setH5OpenUrl(url);
        return pack;
    }
}
