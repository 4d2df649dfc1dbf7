/*
 * Records what a Clink device page's script receives and lets a test act as that script, by
 * shadowing the system WebView under Robolectric. Every load goes into one static list that all
 * instances share. calls and showed read the SDK's calls to page functions from that list.
 * finishLoading and send find the web view by walking the activity's view tree. The list outlives
 * each test, so reset must run between tests.
 */
package com.meltezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Clink device page's H5 side as a test sees it (used as a shadow: @Config(shadows =
 * ClinkPage.class)): every URL the system web view inside the X5 stand-in is asked to load, which
 * includes each "javascript:webInterface.f(args)" the SDK calls on the page, and the bridge object
 * the page's script reaches as window.bindJavaScript.
 */
@Implements(android.webkit.WebView.class)
public class ClinkPage extends ShadowWebView {

    /**
     * Copy-on-write so the readers below can iterate while a load is recorded, without a
     * ConcurrentModificationException.
     */
    private static final List<String> LOADED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Recorded first, then passed on so ShadowWebView still keeps its own record of the load.
        LOADED.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    public static void reset() {
        LOADED.clear();
    }

    /** The URLs loaded, in order. */
    public static List<String> loaded() {
        return new ArrayList<>(LOADED);
    }

    /** The data the page got through webInterface.f(...), as the argument text, in order. */
    public static List<String> calls(String function) {
        List<String> args = new ArrayList<>();
        String prefix = "javascript:webInterface." + function + "(";
        for (String url : LOADED) {
            if (url.startsWith(prefix)) {
                // Drops the prefix and the last character, the closing parenthesis:
                // "javascript:webInterface.f({\"a\":1})" yields {\"a\":1}.
                args.add(url.substring(prefix.length(), url.length() - 1));
            }
        }
        return args;
    }

    /** Whether any run data the page got contains the text (JSON quotes unescaped). */
    public static boolean showed(String text) {
        for (String run : calls("updataRunData")) {
            // The data arrives as escaped JSON text, so backslashes are removed to let a test look
            // for "\"key\":1" as plain JSON.
            if (run.replace("\\", "").contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The page loaded (progress 100): the SDK's chrome client hears it, as from the web engine. */
    public static void finishLoading(Activity activity) {
        android.webkit.WebView web = system(activity);
        // Progress 100 is what the SDK's chrome client takes as the page being loaded;
        // ClinkSession.started calls this for every device page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    /** The page's script calls bindJavaScript.send(data, success, fail). */
    public static void send(Activity activity, String data, String successId, String failId) {
        // The bridge is looked up by the name the page uses and, being known here only as Object,
        // invoked reflectively; a missing method fails the test.
        Object bridge = shadowOf(system(activity)).getJavascriptInterface("bindJavaScript");
        try {
            bridge.getClass().getMethod("send", String.class, String.class, String.class).invoke(bridge, data, successId, failId);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static android.webkit.WebView system(Activity activity) {
        com.tencent.smtt.sdk.WebView x5 = find(activity.getWindow().getDecorView());
        if (x5 == null) {
            throw new AssertionError("no web view in " + activity);
        }
        // The X5 view must hold the system web view as its first child, the view this shadow
        // records.
        return (android.webkit.WebView) x5.getChildAt(0);
    }

    /**
     * Depth first in child order; returns the first X5 web view found, or null if there is none.
     */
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
}
